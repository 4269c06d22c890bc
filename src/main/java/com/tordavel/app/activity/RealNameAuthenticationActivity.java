/*
 * Collects two images for identity verification, a hand-held ID photo and a second ID image, and
 * submits both paths to the presenter. Each image slot opens the picture selector with its own
 * request code, and onActivityResult stores the picked path in the matching field and refreshes
 * the submit button's selected state. When the xcode is fjxyjy, a different layout and different
 * missing-image prompts are used. The result of the presenter's loadIdCard arrives in showIdCard,
 * which stores it and may show a status dialog whose confirm handler reads that stored result.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.util.Const;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.TipDialog;
import com.tordavel.app.presenter.IdCardAuthPresenter;
import com.tordavel.app.view.IdCardView;

import java.util.List;

public class RealNameAuthenticationActivity extends BaseActivity implements IdCardView {

    private ImageView holdIdentityImage;
    private ImageView avatarImage;
    private String holdIdentityPath;
    private String avatarPath;
    private IdCardAuthPresenter presenter;
    private UploadIdCard idCardInfo;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.tv_commit_authentication) {
                // Both branches check the same two paths in the same order and differ only in
                // their prompts. For fjxyjy, a missing hold path shows the avatar prompt and a
                // missing second path shows the national prompt; otherwise they show the
                // hold-identity and avatar prompts.
                if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
                    if (TextUtils.isEmpty(holdIdentityPath)) {
                        showToast(R.string.please_select_identity_authentication_avatar);
                        return;
                    } else if (TextUtils.isEmpty(avatarPath)) {
                        showToast(R.string.please_select_identity_authentication_national);
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(holdIdentityPath)) {
                        showToast(R.string.please_select_hold_identity_authentication_avatar);
                        return;
                    } else if (TextUtils.isEmpty(avatarPath)) {
                        showToast(R.string.please_select_identity_authentication_avatar);
                        return;
                    }
                }
                // The submit is skipped when DoubleUtils.isFastDoubleClick() returns true; it is guarded so repeated taps do
                // not start a second upload.
                if (!DoubleUtils.isFastDoubleClick()) {
                    // The progress indicator is shown before the upload starts, and both stored
                    // paths are passed as they are.
                    showProgress(R.string.loading, true, true);
                    presenter.submitIdCard(holdIdentityPath, avatarPath);
                }
            } else if (v.getId() == R.id.rl_hold_identity_authentication || v.getId() == R.id.iv_hold_identity_authentication) {
                // Request code 6 fills the hand-held slot and 7 fills the second slot;
                // onActivityResult branches on the same two numbers.
                startImagePicker(6);
            } else if (v.getId() == R.id.rl_identity_authentication_avatar || v.getId() == R.id.iv_identity_authentication_avatar) {
                startImagePicker(7);
            }
        }
    };
    private TipDialog.OnTipConfirmListener dialogListener = new TipDialog.OnTipConfirmListener() {
        @Override
        public void onConfirm() {
            // Only statuses 0 and 1 end the screen with a result; for status 2 the dialog just
            // closes, so the user can pick new images.
            if (idCardInfo.getAuth() == 0 || idCardInfo.getAuth() == 1) {
                MLog.i(Const.ANSEN, "上传身份证成功");
                setResult();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // presenter is read before super.onCreateContent, so getPresenter must already have
        // created it when this method runs.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            setContentView(R.layout.activity_real_name_authentication_fjxyjy);
        } else {
            setContentView(R.layout.activity_real_name_authentication);
        }
        super.onCreateContent(savedInstanceState);
        holdIdentityImage = (ImageView) findViewById(R.id.iv_hold_identity_authentication);
        avatarImage = (ImageView) findViewById(R.id.iv_identity_authentication_avatar);
        // The current card status is requested on open and shown through showIdCard.
        presenter.loadIdCard();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.real_name_authentication);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        holdIdentityImage.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        findViewById(R.id.tv_commit_authentication).setOnClickListener(clickListener);
        findViewById(R.id.rl_hold_identity_authentication).setOnClickListener(clickListener);
        findViewById(R.id.rl_identity_authentication_avatar).setOnClickListener(clickListener);
    }


    // opens the picture selector; the chosen image comes back in onActivityResult with this request code
    private void startImagePicker(int type) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .openClickSound(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .circleDimmedLayer(false)
                .forResult(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            // With maxSelectNum set to 1 the loop runs once; if several items came back, the last
            // one would win.
            for (LocalMedia media : result) {
                holdIdentityImage.setImageURI(Uri.parse(media.getPath()));
                holdIdentityPath = media.getPath();
            }
        } else if (requestCode == 7) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : result) {
                avatarImage.setImageURI(Uri.parse(media.getPath()));
                avatarPath = media.getPath();
            }
        }
        // Runs after every result, including other request codes, so the button state always
        // reflects both stored paths.
        updateCommitState();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateCommitState() {
        // The selected state only marks readiness; the click handler checks both paths again on
        // its own.
        if (!TextUtils.isEmpty(holdIdentityPath) && !TextUtils.isEmpty(avatarPath)) {
            findViewById(R.id.tv_commit_authentication).setSelected(true);
        } else {
            findViewById(R.id.tv_commit_authentication).setSelected(false);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new IdCardAuthPresenter(this);
        }
        return presenter;
    }

    @Override
    public void showIdCard(UploadIdCard idCard) {
        // Stored first, because the dialog's confirm listener reads idCardInfo later.
        idCardInfo = idCard;
        // Statuses 0 and 1 show the description with a got-it button and status 2 shows it with a
        // recertify button; any other status shows nothing and leaves the form open.
        if (idCard.getAuth() == 0 || idCard.getAuth() == 1) {
            TipDialog dialog = new TipDialog(this, idCard.getDescription(), getString(R.string.got_it));
            dialog.setConfirmListener(dialogListener);
            dialog.show();
        } else if (idCard.getAuth() == 2) {
            TipDialog dialog = new TipDialog(this, idCard.getDescription(), getString(R.string.recertification));
            dialog.setConfirmListener(dialogListener);
            dialog.show();
        }
    }
}
