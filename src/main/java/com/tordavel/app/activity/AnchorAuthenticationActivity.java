/*
 * Shows the anchor-certification checklist for the current user and submits the application once
 * every step is met. onCreateContent binds the status labels and calls refreshViews, which reads
 * the User held by UserInfoPresenter2 and fills each label. addViewAction wires the rows and the
 * submit button to one click listener; tapping a row opens the matching editor only while that
 * step is unfinished. onActivityResult updates labels when an editor returns RESULT_OK. Submit
 * re-checks five conditions in order and shows a toast for the first one that fails before calling
 * presenter.submit. When anchor_auth is 0, a dialog appears whose confirm button closes the
 * screen.
 */
package com.tordavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.app.util.Const;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.TipDialog;
import com.tordavel.app.presenter.UserInfoPresenter2;
import com.tordavel.app.view.SimpleView;

/**
 * 主播数据认证
 */
public class AnchorAuthenticationActivity extends BaseActivity implements SimpleView {

    private TextView bindPhoneText;
    private TextView perfectInfoText;
    private TextView albumNumberText;
    private TextView identityAuthText;
    private TextView videoAuthText;
    private TextView submitAuditText;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_authentication);
        super.onCreateContent(savedInstanceState);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        perfectInfoText = (TextView) findViewById(R.id.tv_perfect_information);
        albumNumberText = (TextView) findViewById(R.id.tv_album_number);
        identityAuthText = (TextView) findViewById(R.id.tv_identity_authentication);
        videoAuthText = (TextView) findViewById(R.id.tv_video_authentication);
        submitAuditText = (TextView) findViewById(R.id.tv_submit_audit);
        // The submit button is selected from the start, so its look does not track whether the
        // conditions are met; they are checked only on click.
        submitAuditText.setSelected(true);
        // This relies on getPresenter having already created the presenter, because refreshViews
        // uses it without a null check.
        refreshViews();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.anchor_authentication);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_submit_audit).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_phone).setOnClickListener(clickListener);
        findViewById(R.id.rl_perfect_information).setOnClickListener(clickListener);
        findViewById(R.id.rl_upload_album).setOnClickListener(clickListener);
        findViewById(R.id.rl_identity_authentication).setOnClickListener(clickListener);
        findViewById(R.id.rl_video_authentication).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The user is read from the presenter on every click, so each check sees the latest
            // data the presenter holds.
            User user = presenter.getUser();
            if (v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.tv_submit_audit) {
                // Checks run in checklist order and stop at the first failure, so only one toast
                // appears, naming the earliest missing step. For example, a user with a bound
                // phone, a complete profile and 3 album photos gets the album-minimum toast and
                // never reaches the ID or video checks.
                if (TextUtils.isEmpty(user.getAuthed_mobile())) {
                    showToast(R.string.please_bind_phone);
                    return;
                }
                if (!user.isIs_profile_complete()) {
                    showToast(R.string.please_perfect_information);
                    return;
                }
                if (user.getRealAlbumNumber() < 4) {
                    showToast(R.string.audit_success_album_min_four);
                    return;
                }
                // ID and video auth must equal exactly 1 here; any other value, including 0 or 2,
                // blocks submission.
                if (user.getIdcard_auth() != 1) {
                    showToast(R.string.please_complete_idcard);
                    return;
                }
                if (user.getVideo_auth() != 1) {
                    showToast(R.string.please_complete_video);
                    return;
                }
                presenter.submit();
            } else if (v.getId() == R.id.rl_bind_phone) {
                // Each row opens its editor only while that step is incomplete; once the step is
                // done, taps on the row do nothing.
                if (TextUtils.isEmpty(user.getAuthed_mobile())) {
                    goToForResult(BindPhoneActivity.class, 5);
                }
            } else if (v.getId() == R.id.rl_perfect_information) {
                if (!user.isIs_profile_complete()) {
                    goToForResult(EditUserInfoActivity.class, 4);
                }
            } else if (v.getId() == R.id.rl_upload_album) {
                if (user.getRealAlbumNumber() < 4) {
                    // The album screen is opened without a result request, so onActivityResult
                    // never refreshes the album count when it closes.
                    goTo(MyAlbumActivity.class);
                }
            } else if (v.getId() == R.id.rl_identity_authentication) {
                // Only states -1 and 2 reopen real-name verification. refreshViews shows -1 as
                // incomplete and any other state through getIdcard_auth_text.
                if (user.getIdcard_auth() == -1
                        || user.getIdcard_auth() == 2) {
                    goToForResult(RealNameAuthenticationActivity.class, 17);
                }
            } else if (v.getId() == R.id.rl_video_authentication) {
                if (user.getVideo_auth() == -1
                        || user.getVideo_auth() == 2) {
                    goToForResult(VideoAuthenticationActivity.class, 12);
                }
            }
        }
    };

    /**
     * Confirming the tip dialog closes the screen. refreshViews uses it when anchor_auth is 0, and
     * onAccountDeleted uses it as well.
     */
    private TipDialog.OnTipConfirmListener dialogListener = new TipDialog.OnTipConfirmListener() {

        @Override
        public void onConfirm() {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored, leaving the labels as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                // Video (request 12) and phone (request 5) results change one label directly
                // instead of re-reading the user, while requests 17 and 4 re-run refreshViews.
                videoAuthText.setText(R.string.in_review);
            } else if (requestCode == 5) {
                bindPhoneText.setText(R.string.already_bind);
            } else if (requestCode == 17) {
                MLog.i(Const.ANSEN, "111 上传身份证成功");
                // refreshViews also re-checks anchor_auth, so the under-review dialog can appear
                // again at this point.
                refreshViews();
            } else if (requestCode == 4) {
                refreshViews();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void refreshViews() {
        User user = presenter.getUser();
        if (TextUtils.isEmpty(user.getAuthed_mobile())) {
            bindPhoneText.setText(R.string.un_bind);
        } else {
            bindPhoneText.setText(R.string.already_bind);
        }
        // Four photos is the same threshold used by the submit check and the album row; at 4 or
        // more the warning icon is hidden.
        if (user.getRealAlbumNumber() >= 4) {
            findViewById(R.id.iv_album_warning).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_album_warning).setVisibility(View.VISIBLE);
        }
        // Builds markup with the current count in red, followed by the maximum. For example, 3
        // photos with a maximum of 8 renders as 3/8 with the 3 in red.
        String albumText = "<font color ='red'>" + user.getRealAlbumNumber() + "</font>/" + user.getMax_album_num();
        albumNumberText.setText(Html.fromHtml(albumText));
        MLog.i(Const.ANSEN, "2222 上传身份证成功 状态:" + user.getIdcard_auth());
        if (user.getIdcard_auth() == -1) {
            identityAuthText.setText(R.string.un_complete);
        } else {
            identityAuthText.setText(user.getIdcard_auth_text());
        }
        if (user.isIs_profile_complete()) {
            perfectInfoText.setText(R.string.already_complete);
        } else {
            perfectInfoText.setText(R.string.un_complete);
        }
        if (user.getVideo_auth() == -1) {
            videoAuthText.setText(R.string.un_complete);
        } else {
            videoAuthText.setText(user.getVideo_auth_text());
        }
        //已经提交过了
        if (user.getAnchor_auth() == 0) {
            TipDialog dialog = new TipDialog(this,
                    getString(R.string.your_data_already_commit_auditing),
                    getString(R.string.got_it));
            dialog.setConfirmListener(dialogListener);
            dialog.show();
        }
    }

    @Override
    public void onAccountDeleted() {
        // Shows the same under-review dialog as refreshViews, and the screen closes on confirm.
        TipDialog dialog = new TipDialog(this,
                getString(R.string.your_data_already_commit_auditing),
                getString(R.string.got_it));
        dialog.setConfirmListener(dialogListener);
        dialog.show();
    }

    @Override
    protected BasePresenter getPresenter() {
        // The presenter is created lazily, so repeated calls return the same instance held in the
        // field below.
        if (presenter == null) {
            presenter = new UserInfoPresenter2(this);
        }
        return presenter;
    }

    private UserInfoPresenter2 presenter;

}
