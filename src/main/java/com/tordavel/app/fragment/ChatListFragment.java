/*
 * Shows the chat list screen: a header with system messages, call records and missed calls, a
 * swipe-enabled list of chats, and a top notice banner. ChatListPresenter owns the chat data. The
 * adapter reads from it, and it calls back through the view methods here (showEmpty,
 * onChatRemoved, showTopNotify, requestDataFinish). EventBus registration spans onCreateView to
 * onDestroyView. stopPolling checks notification permission and loads the banner with that result,
 * at creation and on every resume.
 */
package com.tordavel.app.fragment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.dao.bean.ChatListDM;
import com.app.model.protocol.bean.TopNotify;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.app.util.MLog;
import com.fe.promptview.widget.a_2;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.tordavel.app.R;
import com.tordavel.app.activity.CallRecordActivity;
import com.tordavel.app.activity.MissedCallActivity;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.adapter.ChatListAdapter;
import com.tordavel.app.presenter.ChatListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.PopupList;
import com.tordavel.app.view.TopNotifyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatListFragment extends BaseNetView implements TopNotifyView {

    /**
     * Creates the presenter lazily and keeps one instance. onCreateView dereferences presenter
     * directly, so it must exist before the view is built.
     */
    @Override
    protected BasePresenter createPresenter() {
        if(presenter == null) {
            presenter = new ChatListPresenter(this);
        }
        return presenter;
    }

    private ChatListPresenter presenter;

    private SwipeMenuRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private ChatListAdapter adapter;
    private TextView unreadCountView,noticeText;

    private NotificationManager notificationManager;

    /**
     * A single handler for the three header rows and the banner's close button, told apart by view
     * id.
     */
    private View.OnClickListener itemClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i=v.getId();
            if (i==R.id.rl_system_message) {
                // The first chat's unread count is reset locally before the system chat opens, so
                // the header badge hides at once instead of waiting for a reload.
                if (presenter.getFirstChat() != null) {
                    ChatListDM chatListDM = presenter.getFirstChat();
                    if (chatListDM.getUnReadCount() > 0) {
                        chatListDM.resetUnReadCount();
                        unreadCountView.setVisibility(View.INVISIBLE);
                    }
                }
                openActivityWithString(P2PChatActivity.class, "1");
                //系统
            } else if (i==R.id.rl_call_record) {
                openActivity(CallRecordActivity.class);
                //通话记录
            } else if (i==R.id.rl_missed_call) {
                openActivity(MissedCallActivity.class);
                //未接电话
            } else if (i==R.id.iv_close) {
                // Closing the banner restores the divider it replaced and tells the presenter the
                // notice has been read.
                findView(R.id.rl_notice).setVisibility(View.GONE);
                findView(R.id.view_line).setVisibility(View.VISIBLE);
                presenter.readTopNotify();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_list, null);
        setRootView(root);
        // Must be paired with the unregister in onDestroyView, or a recreated view would register
        // this fragment twice.
        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getContext().getSystemService(Service.NOTIFICATION_SERVICE);
        noticeText=(TextView)(findView(R.id.tv_notice));
        refreshLayout = (PullRefreshLayout)findView(R.id.prl);
        refreshLayout.setLoadMoreEnable(false);

        recyclerView = (SwipeMenuRecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);  // 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        //添加头部
        View header = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_list_header, recyclerView, false);
        header.findViewById(R.id.rl_system_message).setOnClickListener(itemClickListener);
        header.findViewById(R.id.rl_call_record).setOnClickListener(itemClickListener);
        header.findViewById(R.id.rl_missed_call).setOnClickListener(itemClickListener);

        // For users with sex 1, the missed-call row and its divider are hidden.
        if (presenter.getUser().getSex()==1){
            header.findViewById(R.id.rl_missed_call).setVisibility(View.GONE);
            header.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        // For the auth-10 version, or when the presenter's XCode equals the fixed code, all
        // call-related rows and the divider are hidden.
        if (presenter.isAuthVersion10()
                 || TextUtils.equals(presenter.getXCode(),"fjxyjy")) {
            header.findViewById(R.id.rl_call_record).setVisibility(View.GONE);
            header.findViewById(R.id.view_line).setVisibility(View.GONE);
            header.findViewById(R.id.rl_missed_call).setVisibility(View.GONE);

        }
        unreadCountView = (TextView) header.findViewById(R.id.tv_unread_count);
        recyclerView.addHeaderView(header);  // 添加Header。

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeItemClickListener);
        // The adapter is given the presenter as its data source, so every notify call below
        // reflects the presenter's current list.
        recyclerView.setAdapter(adapter = new ChatListAdapter(getContext(), presenter));

        refreshEmptyState();

        // Loads the banner state once the header and adapter exist.
        stopPolling();
        return root;

    }

    @Override
    protected void initData() {

        // The refresh listener and close button are wired here rather than in onCreateView.
        // iv_close belongs to the banner in the root view, not to the header.
        refreshLayout.setOnRefreshListener(refreshListener);
        findView(R.id.iv_close).setOnClickListener(itemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.i("dev","onResume 检查通知栏权限");
        // Runs the check again so a notification setting changed outside the app is reflected when
        // the user returns.
        stopPolling();
    }

    /**
     * Despite its name, this method checks whether notifications are allowed and passes the result
     * to loadTopNotify(true or false).
     */
    public void stopPolling(){
        if(getContext()==null){
            return;
        }
        // The app-wide switch alone is not enough on O and later, where a single channel can also
        // be turned off.
        boolean isGranted= NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        boolean isImportant=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, a disabled "channelId1" channel counts as not granted.
            // getNotificationChannel returns null if that channel was never created, and that case
            // is left as granted.
            NotificationChannel channel = notificationManager.getNotificationChannel("channelId1");
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isImportant=false;
            }
        }
        if(isGranted && isImportant){
            presenter.loadTopNotify(true);
        }else {
            presenter.loadTopNotify(false);
        }
    }

    /**
     * The success flag is not used. The empty view and badge are refreshed, then the whole list is
     * redrawn.
     */
    @Override
    public void showEmpty(boolean success) {
        refreshEmptyState();
        adapter.notifyDataSetChanged();
    }

    private void refreshEmptyState() {
        // A null list counts as not empty, so the empty view stays hidden until the presenter has
        // a list.
        if(presenter.getChatList()!=null && presenter.getChatList().isEmpty()) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }

        // The header badge follows getSelectedChat. Example: an unread count of 3 shows "3", while
        // 0 or a missing chat hides the badge.
        ChatListDM chatListDM = presenter.getSelectedChat();
        if(chatListDM==null) {
            unreadCountView.setVisibility(View.INVISIBLE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            if(chatListDM.getUnReadCount()>0){
                unreadCountView.setText(chatListDM.getUnReadCount()+"");
            } else {
                unreadCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        // A chat is marked read locally and only its row is redrawn before the conversation opens
        // with the chat's id as a string.
        ChatListDM chatListDM = presenter.getChat(position);
        if(chatListDM.getUnReadCount()>0) {
            chatListDM.resetUnReadCount();
            adapter.notifyItemChanged(position);
        }
        int userId = presenter.getChat(position).getId();
        openActivityWithString(P2PChatActivity.class, userId+"");

    }

    /**
     * Removes the row, then rebinds from the removed position on. Example: with 5 chats left after
     * removing position 2, the range starts at 2 with a count of 5-2+1 = 4.
     */
    @Override
    public void onChatRemoved(int position, boolean success) {
        refreshEmptyState();

        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, presenter.getChatList().size()-position+1);

    }

    /**
     * The popup is anchored at the horizontal middle and top edge of the tapped view. Example: a
     * view at x 100 with width 200 gives x = 200.
     */
    @Override
    public void onViewClick(View v, int position){
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int x = xy[0]+v.getWidth()/2;
        int y = xy[1];
        new PopupList(getActivity()).show(v, x, y, new PopupList.ItemCallback() {
            @Override
            public boolean shouldShow(View parent, View item, int itemPosition) {
                return true;
            }

            @Override
            public void onItemClick(View parent, int value, int itemPosition, String text) {
                // Deletes only when the reported text is "delete", the first value given to the
                // single menu entry below.
                if (TextUtils.equals(text, "delete")) {
                    presenter.deleteChat(position);
                }
            }

            @Override
            public List<a_2> getMenuItems() {
                List<a_2> textItemList = new ArrayList<a_2>();
                textItemList.add(new a_2("delete", getString(R.string.delete)));
                return textItemList;
            }
        });
    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    private com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator() {
        // Adds no menu items on either side, so swiping shows no menu.
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.swipe.SwipeMenu swipeLeftMenu, com.yanzhenjie.recyclerview.swipe.SwipeMenu swipeRightMenu, int viewType) {
        }
    };



    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener swipeItemClickListener = new com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener() {
        // The adapter position is read before closeMenu. Only the menu entry at index 0 deletes
        // the chat.
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge menuBridge) {
            int position = menuBridge.getAdapterPosition();
            // 任何操作必须先关闭菜单。
            menuBridge.closeMenu();

            if (menuBridge.getPosition() == 0) {
                presenter.deleteChat(position);
            }
        }
    };

    /**
     * 刷新和加载的监听。
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        // Pull-to-refresh reloads from the presenter. onLoading stays empty because load-more is
        // turned off in onCreateView.
        @Override
        public void onRefresh() {
            presenter.reloadChats();
        }

        @Override
        public void onLoading() {
        }
    };


    /**
     * Despite its name, this method clears all chats through the presenter.
     */
    public void startPolling() {
        presenter.clearAllChats();
    }

    /**
     * Only the integer event 24 schedules a refresh. Any other integer is ignored.
     */
    @Subscribe
    public void onEventMainThread(Integer integer) {
        if(integer.intValue() == 24) {
            presenter.scheduleRefresh();
        }
    }

    /**
     * Both indicators are ended, whichever of them started the request.
     */
    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * An empty notice hides the banner and brings back the divider. Otherwise the content is
     * turned into clickable text.
     */
    @Override
    public void showTopNotify(TopNotify notice) {
        MLog.i("dev","ChatListFragment notices");
        if(TextUtils.isEmpty(notice.getContent())){
            findView(R.id.rl_notice).setVisibility(View.GONE);
            findView(R.id.view_line).setVisibility(View.VISIBLE);
            return;
        }
        findView(R.id.rl_notice).setVisibility(View.VISIBLE);
        findView(R.id.view_line).setVisibility(View.GONE);
        noticeText.setText(AppUiUtils.htmlToClickableText(notice.getContent()));
        // Without LinkMovementMethod, the links in the converted text would show but not respond
        // to taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
