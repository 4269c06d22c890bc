/*
 * Runs a report screen for a target whose id arrives as the screen parameter. The user picks a
 * reason, may add an explanation and images, and chooses whether to pull the target onto the black
 * list at the same time. ReportPresenter owns the media list, which is shared by the grid adapter,
 * the count label, the image selector result and the preview. Each change to that list is followed
 * by onImagesChanged so the grid and the count stay in step. The submit button sends the trimmed
 * text and the switch state as 1 or 0.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.adapter.MediaAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ReportPresenter;
import com.tordavel.app.view.IndexedActionView;

import java.util.Iterator;

public class ReportActivity extends BaseActivity implements IndexedActionView {
	private ReportPresenter presenter;
	private RadioGroup reasonGroup;
	private EditText explainEdit;
	private TextView imageCountText;
	private RecyclerView imageRecyclerView;
	private MediaAdapter imageAdapter;
	private SwitchButton pullBlackSwitch;

    /**
     * Maps each radio id to the reason id string the presenter sends. Advertisement is "1", cheat
     * is "2", other is "3" and pornography/violence is "4". Any other id leaves the reason
     * unchanged, and if the user never checks a button, setReasonId is not called from here.
     */
    private RadioGroup.OnCheckedChangeListener reasonListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_dissemination_pornography_violence) {
                presenter.setReasonId("4");
            } else if (checkedId == R.id.rb_advertisement) {
                presenter.setReasonId("1");
            } else if (checkedId == R.id.rb_cheat) {
                presenter.setReasonId("2");
            } else if (checkedId == R.id.rb_other_report_type) {
                presenter.setReasonId("3");
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        super.onCreateContent(savedInstanceState);
        // presenter is already used here, so getPresenter must have run before onCreateContent.
        String arg = getParamStr();
        presenter.setTargetId(arg);

        reasonGroup = (RadioGroup) findViewById(R.id.rg_report_reason);
        explainEdit = (EditText) findViewById(R.id.et_explain);
        imageCountText = (TextView) findViewById(R.id.tv_report_image_number);
        // This must come after imageCountText is assigned, because showImageCount writes to it. It
        // shows "0张/" followed by the presenter's max count.
        showImageCount(0);
        imageRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(ReportActivity.this, 4, GridLayoutManager.VERTICAL, false));
        imageAdapter = new MediaAdapter(this, presenter);
        imageRecyclerView.setAdapter(imageAdapter);
        pullBlackSwitch = (SwitchButton) findViewById(R.id.sb_meanwhile_pull_black);
        // The switch starts on without firing its change listener, so a submit with no changes
        // sends 1.
        pullBlackSwitch.setCheckedNoEvent(true);
        // Unlike the registration form, the report button is marked selected from the start, and
        // no input gates its appearance.
        findViewById(R.id.tv_report).setSelected(true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.view_top_left) {
                ReportActivity.this.finish();
            } else if (i == R.id.tv_report) {
                String content = explainEdit.getText().toString().trim();
                // The explanation may be empty. No local check is done here, and validation is
                // left to submitReport.
                presenter.submitReport(content, pullBlackSwitch.isChecked() ? 1 : 0);
            }
        }
    };

    @Override
    protected void addViewAction() {
        setTitle(R.string.report);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_report).setOnClickListener(clickListener);
        reasonGroup.setOnCheckedChangeListener(reasonListener);
    }

    /**
     * A position equal to the list size is the slot after the last image, and it opens the
     * selector. Any other position previews that image. For example, with two images, position 2
     * opens the gallery and positions 0 and 1 open a preview.
     */
    @Override
    public void showImagePreview(int position) {
        if (position == presenter.getMediaList().size()) {
            openImageSelector();
        } else {
            PictureSelector.create(this).externalPicturePreview(position, presenter.getMediaList());
        }
    }

    @Override
    public void onImageRemoved(int position) {
    }

    /**
     * Redraws the whole grid and refreshes the count label from the presenter's list.
     */
    @Override
    public void onImagesChanged(boolean isLocal) {
        imageAdapter.notifyDataSetChanged();
        showImageCount(presenter.getMediaList().size());
    }

    @Override
    public void onReportSubmitted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportActivity.this.finish();
            }
        }, 200);   //延迟0.2秒再关闭界面
    }

    /**
     * 弹出图片选择专门
     */
    private void openImageSelector() {
        // The number of images the gallery may return is the max count minus the images already
        // held. With a max count of 3 and one image present, at most 2 more can be chosen. The
        // request code 15 must match the case in onActivityResult.
        int i = presenter.getMaxCount() - presenter.getMediaList().size();
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(i)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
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
                .forResult(15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early, so the list and the views stay unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 15:
                // 图片选择结果回调
                Iterator<LocalMedia> iterator = PictureSelector.obtainMultipleResult(data).iterator();
                while (iterator.hasNext()) {
                    LocalMedia media = iterator.next();
                    presenter.getMediaList().add(media);
                }
                presenter.setMaxImages(3);
                break;
        }
        // This runs for any OK result, whatever the request code. The argument is true when the
        // list is empty.
        onImagesChanged(presenter.getMediaList().isEmpty());
    }

    /**
     * Formats the label as the count, "张/", and the max. For example, 2 images with a max of 3
     * shows "2张/3".
     */
    public void showImageCount(final int count){
        imageCountText.setText(count + "张/" + presenter.getMaxCount());
    }

    @Override
    protected BasePresenter getPresenter() {
        // Creates the ReportPresenter on the first call and returns that same instance afterwards.
        if (presenter == null) {
            presenter = new ReportPresenter(this);
        }
        return presenter;
    }

}
