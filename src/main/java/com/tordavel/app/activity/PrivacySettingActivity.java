/*
 * Shows the privacy switches for hiding sent gifts, hiding the user from a ranking and hiding from
 * video, each seeded from the presenter's current user. Each switch passes its new state straight
 * to the matching presenter update method, so the screen keeps no privacy state of its own. The
 * layout depends on the user's sex: sex 1 removes the video row and its divider, and any other
 * value keeps them and relabels the gift and ranking rows with the received-gift and charm-list
 * wording.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.PrivacySettingPresenter;
import com.tordavel.app.view.PlainView;

public class PrivacySettingActivity extends BaseActivity implements PlainView {

    private TextView hideGiftText;
    private TextView noShowRankText;
    private SwitchButton hideGiftSwitch;
    private SwitchButton noShowRankSwitch;
    private SwitchButton noShowVideoSwitch;
    private PrivacySettingPresenter presenter;

    /**
     * Each toggle sends the new checked value to the presenter at once, with no local check,
     * confirmation or rollback.
     */
    private CompoundButton.OnCheckedChangeListener noShowVideoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.updateHiddenVideo(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener hideGiftListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.updateHiddenGift(isChecked);
        }
    };
    private CompoundButton.OnCheckedChangeListener noShowRankListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.updateHiddenRank(isChecked);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the top-left view finishes the screen; any other view that shares this listener
            // is ignored.
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_setting);
        super.onCreateContent(savedInstanceState);
        hideGiftText = (TextView) findViewById(R.id.tv_hide_already_send_gift);
        noShowRankText = (TextView) findViewById(R.id.tv_no_show_rich_list);
        hideGiftSwitch = (SwitchButton) findViewById(R.id.sb_hide_already_send_gift);
        noShowRankSwitch = (SwitchButton) findViewById(R.id.sb_no_show_rich_list);
        noShowVideoSwitch = (SwitchButton) findViewById(R.id.sb_no_show_video);
        // Listeners are attached only in addViewAction, so seeding the switches here does not call
        // the presenter as long as that attachment happens afterwards.
        hideGiftSwitch.setChecked(presenter.getUser().isHidden_gift());
        noShowRankSwitch.setChecked(presenter.getUser().isHidden_rank());
        noShowVideoSwitch.setChecked(presenter.getUser().isHidden_dialog_video());
        // For sex 1 the video row and its divider line are removed entirely; for any other value
        // both rows stay and the gift and ranking labels are replaced.
        if (presenter.getUser().getSex() == 1) {
            findViewById(R.id.rl_view_line).setVisibility(View.GONE);
            findViewById(R.id.rl_no_show_video).setVisibility(View.GONE);
        } else {
            hideGiftText.setText(R.string.hide_already_receive_gift);
            noShowRankText.setText(R.string.no_show_charm_list);
        }
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
        setTitle(R.string.privacy_setting);
        hideGiftSwitch.setOnCheckedChangeListener(hideGiftListener);
        noShowRankSwitch.setOnCheckedChangeListener(noShowRankListener);
        noShowVideoSwitch.setOnCheckedChangeListener(noShowVideoListener);
    }

    @Override
    protected BasePresenter getPresenter() {
        // The presenter is created once and cached, so the listeners and onCreateContent all work
        // with the same instance.
        if (presenter == null) {
            presenter = new PrivacySettingPresenter(this);
        }
        return presenter;
    }


}
