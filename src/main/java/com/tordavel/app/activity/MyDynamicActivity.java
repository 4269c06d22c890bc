/*
 * Lists the user's posts in a pull-to-refresh list backed by DynamicPresenter and DynamicAdapter.
 * Pull and load-more gestures are forwarded to the presenter, and requestDataFinish stops both
 * indicators once a request ends. The presenter calls back through the AlbumView methods to
 * preview images, ask for deletion, drop an item or open a post. A post is deleted in three steps:
 * showDeleteDialog stores its index in `position`, the confirm listener sends the delete, and
 * removeItem drops that index from the list. The add button starts AddDynamicActivity for request
 * 16, and a successful return reloads the list.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.dialog.PermissionConfirmDialog;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Album;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.DynamicAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.DynamicPresenter;
import com.tordavel.app.view.AlbumView;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements AlbumView {
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private DynamicPresenter presenter;
    private DynamicAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if (vId == R.id.view_top_left) {
                finish();
            } else if (vId == R.id.view_top_right) {
                // Request code 16 is matched in onActivityResult to reload after a post is added.
                goToForResult(AddDynamicActivity.class, 16);
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new DynamicPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_dynamic);
        super.onCreateContent(savedInstanceState);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // With no item animator, changes redraw without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DynamicAdapter(getActivity(), presenter);
        recyclerView.setAdapter(adapter);

        // The first page is loaded through refresh, the same path as a pull gesture.
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.my_dynamic);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setRightPic(R.mipmap.icon_add_dynamic, clickListener);

        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void updateEmptyState(boolean isShow) {
        if (isShow) {
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the empty text but keeps its layout space, unlike GONE.
            findViewById(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAlbums(List<Album> list, int position) {
        // Every image of the post is wrapped as a LocalMedia and the preview opens at the tapped
        // index, e.g. position 2 of 4 starts on the third image.
        List<LocalMedia> selectList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            LocalMedia media = new LocalMedia();

            media.setMimeType(PictureMimeType.ofImage());
            media.setPictureType("image/jpeg");
            media.setPath(list.get(i).getImage_url());

            selectList.add(media);
        }
        PictureSelector.create(this).externalPicturePreview(position, selectList);
    }

    /**
     * Index of the post awaiting deletion, written by showDeleteDialog and read by the confirm
     * listener and removeItem.
     */
    private int position;

    @Override
    public void showDeleteDialog(int position) {
        this.position = position;
        PermissionConfirmDialog permissionConfirmDialog = new PermissionConfirmDialog(this, getString(R.string.confirm_delete_this_dynamic));
        permissionConfirmDialog.setListener(deleteListener);
        permissionConfirmDialog.show();
    }

    private PermissionConfirmDialog.ConfirmListener deleteListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            // Deletion is sent by the post's id, not by its index.
            presenter.deleteDynamic(presenter.getDynamic(position).getId());
        }
    };

    @Override
    public void removeItem() {
        // Removes by the stored index, so it relies on `position` being unchanged since the dialog
        // was shown and on the list not being reloaded in between.
        presenter.getDynamics().remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showComments(int position) {
        goTo(FullScreenPlayActivity.class, presenter.getDynamic(position));
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both completions are called because the finished request may have come from either a
        // pull or a load-more.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from request 16 triggers a reload; a cancelled add leaves the
        // list as it is.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            presenter.refresh();
        }
    }
}
