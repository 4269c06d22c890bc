/*
 * Lets the user pick or record one short video, shows its first frame, and submits its local path
 * to the presenter for review. videoPath is the shared state, and an empty value means no video is
 * chosen. The delete tap, the picker result and the submit callback keep videoPath in step with
 * the delete, play and upload views and with the commit button's selected state.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.luck.picture.lib.PictureVideoPlayActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.VideoAuthPresenter;
import com.tordavel.app.view.SimpleActionView;

import java.util.List;

public class VideoAuthenticationActivity extends BaseActivity implements SimpleActionView {

    private ImageLoader imageLoader;
    private VideoAuthPresenter presenter;
    private ImageView coverView;
    private String videoPath;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_authentication);
        super.onCreateContent(savedInstanceState);
        coverView = (ImageView) findViewById(R.id.iv_video_first_frame);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.upload_video);
        findViewById(R.id.tv_commit_auditing).setOnClickListener(clickListener);
        findViewById(R.id.rl_upload_video).setOnClickListener(clickListener);
        findViewById(R.id.iv_delete).setOnClickListener(clickListener);
        findViewById(R.id.iv_play_video).setOnClickListener(clickListener);
    }

    /**
     * Submit is refused with a toast while videoPath is empty. Delete restores the empty upload
     * state by hiding the cover, play and delete views and clearing videoPath.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.tv_commit_auditing) {
                if (TextUtils.isEmpty(videoPath)) {
                    showToast(R.string.please_select_video);
                    return;
                }
                presenter.uploadVideo(videoPath);
            } else if (id == R.id.rl_upload_video) {
                selectVideo();
            } else if (id == R.id.iv_delete) {
                findViewById(R.id.tv_upload_video).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_play_video).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_commit_auditing).setSelected(false);
                coverView.setVisibility(View.INVISIBLE);
                videoPath = "";
            } else if (id == R.id.iv_play_video) {
                if (!TextUtils.isEmpty(videoPath)) {
                    playVideo(videoPath);
                }
            }
        }
    };

    // 打开选择器，结果通过请求码 188 在 onActivityResult 中返回
    private void selectVideo() {
        // Asks the picker for exactly one video of 5 to 30 seconds, with camera recording capped
        // at 30 seconds and no crop or compression.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewVideo(true)
                .isCamera(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .openClickSound(true)
                .videoMaxSecond(30)
                .videoMinSecond(5)
                .recordVideoSecond(30)
                .forResult(188);
    }

    /**
     * For request 188, each returned item shows the selected-video views and overwrites videoPath,
     * so the last item wins. The cover image is loaded from the video path itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_upload_video).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_play_video).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_commit_auditing).setSelected(true);
                videoPath = media.getPath();
                imageLoader.displayImage(videoPath, coverView);
            }
        }
        // Every result is passed on to the base class after it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the chosen path and deselects the commit button before calling setResult(), so the
     * screen is back in its no-video state.
     */
    @Override
    public void onVideoAuthSubmitted() {
        videoPath = "";
        findViewById(R.id.tv_commit_auditing).setSelected(false);
        setResult();
    }

    /**
     * Opens the picker library's player on the local file, passing the path in the "video_path"
     * extra.
     */
    private void playVideo(String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        Intent intent = new Intent();
        intent.setClass(this, PictureVideoPlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Creates the presenter and an ImageLoader built with -1 on the first call; later calls reuse
     * them.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new VideoAuthPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }
}
