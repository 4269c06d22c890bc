/*
 * Shows the missed-call list from a CallRecordPresenter in a swipeable, pull-to-refresh list. The
 * presenter holds the records. The activity passes refresh, load-more and swipe-delete to it and
 * reacts to its view callbacks: updateEmptyState toggles the empty view and redraws,
 * requestDataFinish stops both refresh indicators, and showRecord opens the sender's detail page.
 * showMenu stores a row position and asks for the audio permission, and the sender's history for
 * that stored position is opened only after the grant.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.app.presenter.BasePresenter;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.tordavel.app.R;
import com.tordavel.app.adapter.MissedCallAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.view.IndexedView;
import com.tordavel.app.presenter.CallRecordPresenter;

import java.util.List;

public class MissedCallActivity extends BaseActivity implements IndexedView {

    /**
     * Created lazily in getPresenter. onCreateContent hands it to the adapter and calls refresh on
     * it, so it must already exist by then.
     */
    private CallRecordPresenter missedCallPresenter;
    private PullRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private MissedCallAdapter adapter;
    /**
     * Row chosen in showMenu, kept until the asynchronous permission grant arrives in
     * onPermissionsGranted.
     */
    private int pendingPosition;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.view_top_left) {
                finish();
            }
        }
    };
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The adapter position is read before closeMenu. Menu index 0 is the delete item, the
            // only item swipeMenuCreator adds to each row.
            int position = menuBridge.getAdapterPosition();
            menuBridge.closeMenu();
            if (menuBridge.getPosition() == 0) {
                missedCallPresenter.deleteRecord(position);
            }
        }
    };

    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,
                                           int viewType) {
            // Each row gets one right-hand delete button, dp_70 wide and as tall as the row.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()).setBackground(R.color.delete_color)
                    .setText(R.string.delete).
                            setTextColor(getResources().getColor(R.color.white_normal)).
                            setWidth(width).
                            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);

        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            missedCallPresenter.refresh();
        }

        @Override
        public void onLoading() {
            missedCallPresenter.loadMore();
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        if (null == missedCallPresenter) {
            missedCallPresenter = new CallRecordPresenter(this);
        }
        return missedCallPresenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_record);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recyclerview);
        // With no item animator, the full notifyDataSetChanged in updateEmptyState redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置监听器。
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        adapter = new MissedCallAdapter(this, missedCallPresenter);
        recyclerView.setAdapter(adapter);
        // Loads the first page as soon as the list is wired up.
        missedCallPresenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.missed_call);
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
        // Pull-down triggers refresh and pull-up triggers loadMore, and requestDataFinish ends
        // both indicators.
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the empty view but keeps its layout space.
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMenu(int position) {
        pendingPosition = position;
        // A tap that counts as a fast double click is dropped, though pendingPosition has already
        // been overwritten.
        if (!DoubleUtils.isFastDoubleClick()) {
            requestAudioPermission();
            return;
        }
    }

    public boolean requestAudioPermission() {
        // Uses request code 200. showMenu ignores the boolean result, and the granted path
        // continues in onPermissionsGranted.
        return requestPermissions(200, new String[]{Manifest.permission
                .RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Uses the last position stored by showMenu, whatever the request code, and opens the
        // history for that record's sender id.
        missedCallPresenter.openHistory(missedCallPresenter.getRecord(pendingPosition).getSender().getId());
    }

    @Override
    public void showRecord(int position) {
        goTo(UserDetailActivity.class, missedCallPresenter.getRecord(position).getSender().getId());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped because the same callback ends either a refresh or a
        // load-more.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }
}
