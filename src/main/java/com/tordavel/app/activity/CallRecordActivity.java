/*
 * Shows the signed-in user's call records in a pull-to-refresh list and opens the other party's
 * profile from a record. CallRecordPresenter2 holds the records and is shared with
 * CallRecordAdapter, so the adapter and the activity read the same data. Pulling down calls
 * refresh and pulling up calls loadMore. The presenter answers through dataChanged, which toggles
 * the empty placeholder and redraws the list, and through requestDataFinish, which stops the
 * refresh indicators. The presenter is created lazily in getPresenter and must exist before
 * onCreateContent builds the adapter.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.tordavel.app.R;
import com.tordavel.app.adapter.CallRecordAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.CallRecordPresenter2;
import com.tordavel.app.view.IndexedView2;

public class CallRecordActivity extends BaseActivity implements IndexedView2 {

    private RecyclerView recyclerView;
    private CallRecordAdapter adapter;
    private CallRecordPresenter2 presenter;
    private PullRefreshLayout refreshLayout;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_record);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same presenter instance, so it must already have been created by
        // getPresenter; a null here would leave the adapter without data.
        adapter = new CallRecordAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // Loads the first page as soon as the list is ready, without waiting for a pull gesture.
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.call_record);
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    private SwipeMenuItemClickListener menuClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
        }
    };

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.delete_color)
                    .setText(R.string.delete)
                    .setTextColor(getResources().getColor(R.color.white_normal))
                    .setWidth(width)
                    .setHeight(-1);
            rightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。
        }
    };

    /**
     * Maps the two gestures to the presenter: a pull down restarts the list from its first page,
     * and a pull up asks for the next page.
     */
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

    /**
     * When show is true the empty placeholder is made visible. INVISIBLE hides it but keeps its
     * layout space, unlike GONE. The whole list is then redrawn, because no item positions are
     * passed in.
     */
    @Override
    public void dataChanged(boolean show) {
        if (show) {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteRecord(int position) {
    }

    /**
     * Opens the profile of the other party in the record. If the current user sent the call, the
     * receiver is chosen; otherwise the sender is. For example, with sender A, receiver B and
     * current user A, B's detail opens; with current user B, A's opens.
     */
    @Override
    public void onCallUser(int position) {
        String senderId = presenter.getRecord(position).getSender().getId();
        String userId = senderId.equals(presenter.getCurrentUser().getId()) ? presenter.getRecord(position).getReceiver().getId() : senderId;
        goTo(UserDetailActivity.class, userId);
    }

    /**
     * Both indicators are stopped because the finished request may have come from either a refresh
     * or a load-more.
     */
    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    @Override
    protected BasePresenter getPresenter() {
        if(presenter == null) {
            presenter = new CallRecordPresenter2(this);
        }
        return presenter;
    }
}
