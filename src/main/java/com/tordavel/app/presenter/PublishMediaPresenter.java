/*
 * Collects picked media, uploads each file and publishes the post with its text and the current
 * city. When media exist, uploadMedia shows progress and uploads them one by one on a new thread.
 * It builds a comma-separated string of uploaded paths, each tagged with the item's height and
 * width, then calls publish with "video" or "image" taken from the first item's type; with no
 * media it publishes text alone. The media list and maxCount are exposed through the
 * MediaListSource getters.
 */
package com.tordavel.app.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Location;
import com.app.util.MLog;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.util.BitmapUtils;
import com.tordavel.app.adapter.MediaListSource;
import com.tordavel.app.view.StatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：发布图文或视频
 */
public class PublishMediaPresenter extends BasePresenter implements MediaListSource {

    private StatusView view;
    private UserApi controller;
    private List<LocalMedia> mediaList;
    //最多可上传几个
    private int maxCount = 6;

    public PublishMediaPresenter(StatusView view) {
        this.view = view;
        mediaList = new ArrayList<>();
        controller = AppController.getUserApi();
    }

    /**
     * 上传文件
     */
    public void uploadMedia(final String content) {
        view.showProgress(R.string.loading, false, true);
        if (getMediaList().size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    // Items whose upload returns an empty path are logged and left out of the
                    // string, so a post can go out with fewer items than were picked, or with
                    // none.
                    for (int i = 0; i < getMediaList().size(); i++) {
                        LocalMedia media = getMedia(i);
                        String path = AppController.getRegionApi().uploadFile(media.getPath());
                        if (TextUtils.isEmpty(path)) {
                            MLog.i("kestrel", "阿里云上传失败");
                        } else {
                            // A video with a zero width or height takes its size from a decoded
                            // frame, so its tag uses the frame's dimensions instead of 0.
                            if (media.getMimeType() == PictureMimeType.ofVideo() && (media.getWidth() ==0 || media.getHeight()==0 )) {
                                Bitmap bitmap = BitmapUtils.getVideoFrame(media.getPath());
                                media.setWidth(bitmap.getWidth());
                                media.setHeight(bitmap.getHeight());
                            }
                            MLog.i("kestrel", "宽度:" +media.getWidth() + " 高度:" + media.getHeight());
                            // Example: path a.jpg with height 1080 and width 720 appends
                            // "a.jpg?1080X720,"; height comes first and every entry keeps its
                            // trailing comma.
                            url = url + path + "?" + media.getHeight() + "X" + media.getWidth() + ",";
                        }
                    }
                    // The type comes from the first picked item, even if that item's own upload
                    // failed.
                    publish(content, url,getMedia(0).getMimeType()==PictureMimeType.ofVideo()?"video":"image");
                }
            }).start();
        } else {
            publish(content, "","");
        }
    }

    /**
     * 发布视频或图文
     */
    public void publish(String content, String mediaUrl,String videoUrl) {
        // The city from getCity goes third, and the type string received as videoUrl goes last.
        controller.submitFeedbackForm(content, mediaUrl,getCity(), videoUrl,new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP response) {
                view.requestDataFinish();
                if (checkResult(response, true)) {
                    if (response.getError() == 0) {
                        view.showToast(response.getError_reason());
                        view.onPublished();
                    } else {
                        view.showToast(response.getError_reason());
                    }
                }
            }
        });
    }

    public void removeMedia(int position) {
        // The type is read before removal, since the same position points at another item
        // afterward.
        if (getMedia(position).getMimeType() == PictureMimeType.ofVideo()){
            // Removing a video puts the limit back to its starting 6; setMaxCount is the only
            // other writer.
            maxCount = 6;
        }
        mediaList.remove(position);
        view.onDataChanged(mediaList.isEmpty());
        view.onMediaRemoved(position);
    }

    public boolean hasVideo(){
        // Scans the whole list. Returns true at the first video and false for an empty list.
        for(int i=0;i<mediaList.size();i++){
            if (mediaList.get(i).getMimeType() == PictureMimeType.ofVideo()){
                return true;
            }
        }
        return false;
    }

    public boolean hasImage(){
        for(int i=0;i<mediaList.size();i++){
            if (mediaList.get(i).getMimeType() == PictureMimeType.ofImage()){
                return true;
            }
        }
        return false;
    }

    public void showMediaAt(int position) {
        view.onMediaItemClick(position);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    public LocalMedia getMedia(int position) {
        return mediaList.get(position);
    }

    public String getCity() {
        Location location = RuntimeData.getInstance().getLocation();
        if (location != null){
            return location.getCity();
        }
        return "";
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
