/*
 * Collects a report about a target: an explanation, a reason id, a report type and a list of
 * selected media, then uploads the media and submits the report. submitReport validates the input
 * and shows progress. On a worker thread it uploads each item with uploadFile and builds a
 * comma-separated string of URLs with size suffixes. sendReport posts that string with targetId
 * and reasonId. getMediaList returns the live images list, so callers that change it change what
 * is uploaded, and removeMedia edits it and notifies the view.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.util.MLog;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.adapter.MediaListSource;
import com.tordavel.app.view.IndexedActionView;

import java.util.ArrayList;
import java.util.List;

public class ReportPresenter extends BasePresenter implements MediaListSource {
    private IndexedActionView view;
    private UserApi controller;

    public ReportPresenter(IndexedActionView view) {
        this.view = view;

        images = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    // 提交举报
    public void submitReport(final String explain, final int reportType) {
        // Checks run in this order and stop at the first failure: explanation, reason, then at
        // least one image.
        if (TextUtils.isEmpty(explain)) {
            view.showToast(R.string.please_write_report_explain);
            return;
        }
        if (TextUtils.isEmpty(reasonId)) {
            view.showToast(R.string.please_select_report_reason);
            return;
        }
        if (images.size() <= 0) {
            view.showToast(R.string.please_select_report_image);
            return;
        }
        view.showProgress(R.string.loading, true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String list_url = "";
                for (int i = 0; i < getMediaList().size(); i++) {
                    LocalMedia image = getImage(i);
                    // 上传图片
                    String url = AppController.getRegionApi().uploadFile(image.getPath());
                    if (TextUtils.isEmpty(url)) {// 上传失败
                        MLog.i("devlog", "阿里云上传失败");
                        // A failed upload is skipped rather than aborting, so the report can go
                        // out with fewer images; if all fail, list_url stays "".
                        continue;
                    }
                    MLog.i("devlog", "宽度:" + image.getWidth() + " 高度:" + image.getHeight());
                    // Each entry is "url?HxW," with getHeight() then getWidth(); the list keeps a trailing comma.
                    // Example: two images give "a?100X200,b?300X400,".
                    list_url += url + "?" + image.getHeight() + "X" + image.getWidth() + ",";
                }

                // Called on the worker thread after every item has been tried.
                sendReport(explain, reportType, list_url);
            }
        }).start();
    }

    private void sendReport(String explain, int reportType, String list_url) {
        // 举报
        controller.submitReport(targetId, reasonId, explain, reportType, list_url, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                view.requestDataFinish();
                // A rejected response returns here after the loading state has already ended.
                if (!checkResponse(obj, true)) {
                    return;
                }
                // Even on success the server's error_reason text is shown as the message before
                // onReportSubmitted.
                if (obj.isErrorNone()) {
                    view.showToast(obj.getError_reason());
                    view.onReportSubmitted();
                } else {
                    view.showToast(obj.getError_reason());
                }
            }
        });
    }

    // 删除图片
    public void removeMedia(int position) {
        // Removing a video raises the cap to 6. Example: with cap 3, removing a video item makes
        // getMaxCount return 6.
        if (getImage(position).getMimeType() == com.luck.picture.lib.config.PictureMimeType.ofVideo()) {
            maxImages = 6;
        }
        // The view is notified after removal; onImagesChanged receives whether the list is now
        // empty.
        images.remove(position);
        view.onImagesChanged(images.isEmpty());
        view.onImageRemoved(position);
    }

    // 预览图片
    public void showMediaAt(int position) {
        view.showImagePreview(position);
    }

    /**
     * Id of the reported target, sent as is; it stays null until setTargetId is called.
     */
    private String targetId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Defaults to "4", so the reason check in submitReport passes unless this is set to null or
     * empty.
     */
    private String reasonId = "4";

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    // 举报照片数量上限
    private int maxImages = 3;

    public int getMaxCount() {
        return maxImages;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    private List<LocalMedia> images;

    public List<LocalMedia> getMediaList() {
        return images;
    }

    public LocalMedia getImage(int position) {
        return images.get(position);
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
