/*
 * Shows one user's feed in a vertical list and opens the player or an image preview for an item. A
 * UserFeedPresenter is built with this fragment as its AlbumPreviewView, and the adapter is given
 * the same presenter. createPresenter must therefore run before onCreateView, because the adapter
 * is built from the presenter field. searchKeyword switches the presenter to another user id and
 * reloads. The view callbacks toggle the empty label and refresh the adapter, open
 * FullScreenPlayActivity with a presenter feed, or pass album images to the PictureSelector
 * preview.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Album;
import com.app.ui.BaseNetView;
import com.luck.picture.lib.entity.LocalMedia;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.MyDynamicAdapter;
import com.tordavel.app.activity.FullScreenPlayActivity;
import com.tordavel.app.presenter.UserFeedPresenter;
import com.tordavel.app.view.AlbumPreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title: 动态
 */
public class UserDynamicFragment extends BaseNetView implements AlbumPreviewView {

    /**
     * Set only in onCreateView, so updateEmptyView must not be called before the view exists.
     */
    private MyDynamicAdapter adapter;
    private UserFeedPresenter presenter;
    private RecyclerView recyclerView;

    @Override
    protected BasePresenter createPresenter() {
        // Created lazily, so repeated calls return the one instance that the adapter also uses.
        if (presenter == null) presenter = new UserFeedPresenter(this);
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_dynamic, null);
        setRootView(layoutView);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        // A null animator means notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new MyDynamicAdapter(getActivity(), presenter));
        return layoutView;
    }

    @Override
    protected void initData() {
    }


    public void searchKeyword(String str) {
        // Leaves the presenter untouched while the fragment is detached or has no context.
        if (!this.isAdded() || getContext() == null)
            return;
        // The id is set before the reload is requested.
        presenter.setUserId(str);
        presenter.reloadFeeds();
    }

    @Override
    public void updateEmptyView(boolean showEmpty) {
        if (showEmpty) {
            findView(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the label but keeps its layout space.
            findView(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        // Runs in both branches, so the list is redrawn whether or not it is empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openPlayer(int index) {
        // Passes the presenter's feed at this list index as the form for the player screen.
        openActivityWithForm(FullScreenPlayActivity.class, presenter.getFeed(index));
    }

    @Override
    public void previewImages(List<Album> albumList, int position) {
        // 转换为图片库的媒体列表后打开预览
        List<LocalMedia> selectMedia = new ArrayList<>();
        // Builds one LocalMedia per Album, in order, so position indexes both lists; position 2
        // previews the third album's image_url. An empty album list gives an empty preview list.
        for (int i = 0; i < albumList.size(); i++) {
            LocalMedia media = new LocalMedia();
            media.setMimeType(com.luck.picture.lib.config.PictureMimeType.ofImage());
            // Each entry is typed as a JPEG image, whatever its URL ends in.
            media.setPictureType("image/jpeg");
            media.setPath(albumList.get(i).getImage_url());
            selectMedia.add(media);
        }
        com.luck.picture.lib.PictureSelector.create(this).externalPicturePreview(position, selectMedia);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.reloadFeeds();
        }

        @Override
        public void onLoading() {
            presenter.loadMoreFeeds();
        }
    };
}
