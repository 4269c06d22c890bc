/*
 * Full-width dialog for searching users by keyword, with a FollowListPresenter holding the results
 * the adapter shows. The keyboard's done or next action and a pull down both run presenter.search
 * with the trimmed input, and pulling up at the end calls loadMoreUsers. Results come back through
 * updateEmptyState and onFollowChanged. Opening a result or toggling its follow is gated on the
 * current user: sex 0 needs user_type 1, otherwise a dialog offers anchor authentication, and any
 * other sex needs VIP, otherwise a VIP tip is shown. onCreateView relies on getPresenter having
 * created the presenter.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.dialog.PermissionConfirmDialog;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseDialogFragment;
import com.app.util.MLog;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.activity.AnchorAuthenticationActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.adapter.UserSearchAdapter;
import com.tordavel.app.presenter.FollowListPresenter;
import com.tordavel.app.view.IndexedStatusView2;

public class SearchUserFragment extends BaseDialogFragment implements IndexedStatusView2 {
    private FollowListPresenter presenter;
    private View contentView;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserSearchAdapter adapter;
    private LinearLayout emptyLayout;
    private EditText searchInput;

    /**
     * Close empties both the input and the result list in place, then updates the empty state at
     * once without a request. Cancel dismisses the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                searchInput.setText("");
                presenter.getUsers().clear();
                updateEmptyState(presenter.getUsers().isEmpty());
            } else if (id == R.id.tv_cancel) {
                dismiss();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            MLog.i("applog", "actionId:" + actionId);
            // Only the done and next actions search, and blank or whitespace-only input is
            // ignored. Returning false leaves the event unconsumed, so the editor's default action
            // still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                String keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.search(keyword);
                }
            }
            return false;
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no keyword there is nothing to query, so requestDataFinish is called directly
            // to stop the refresh indicator.
            String keyword = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                presenter.search(keyword);
            } else {
                requestDataFinish();
            }
        }

        @Override
        public void onLoading() {
            presenter.loadMoreUsers();
        }
    };
    /**
     * Confirming the authentication prompt opens AnchorAuthenticationActivity.
     */
    private PermissionConfirmDialog.ConfirmListener dialogListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            openActivity(AnchorAuthenticationActivity.class);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No base-class root view is registered; every view is found through
        // rootView.findViewById.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_user, null);
        searchInput = (EditText) rootView.findViewById(R.id.et_key);
        rootView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        searchInput.setOnEditorActionListener(editorActionListener);

        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.prl);
        refreshLayout.setOnRefreshListener(refreshListener);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView = rootView.findViewById(R.id.ll_content);
        // The adapter takes the presenter, so the presenter must already exist when the view is
        // built.
        adapter = new UserSearchAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Static factory that returns a new instance without arguments.
     */
    public static SearchUserFragment stopPolling() {
        SearchUserFragment fragment = new SearchUserFragment();
        return fragment;
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        // INVISIBLE keeps the empty layout's space. The adapter is notified in both branches.
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowChanged(int index) {
        // Only the row at the given index is rebound, for example after its follow state changes.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void showChat(int index) {
        // The no-argument getUser() decides access, and getUser(index) supplies the id to open.
        // Sex 0 with user_type 1, or any other sex with VIP, opens UserDetailActivity.
        User user = presenter.getUser();
        if(user.getSex() == 0){
            if(presenter.getUser().getUser_type() == 1){
                openActivityWithString(UserDetailActivity.class, presenter.getUser(index).getId());
            }else {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                dialog.setListener(dialogListener);
                dialog.show();
            }
        }else {
            if(user.isVip()){
                openActivityWithString(UserDetailActivity.class, presenter.getUser(index).getId());
            }else {
                AppController.getMainApiImpl().showVipTip(getString(R.string.search_user_vip_function_now_start), "");
            }
        }
    }

    @Override
    public void showProfile(int index) {
        // Same gate as showChat, but passing it toggles the follow state of the row at index.
        if(presenter.getUser().getSex() == 0){
            if(presenter.getUser().getUser_type() == 1){
                presenter.toggleFollow(index);
            }else {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog(getActivity(), getString(R.string.need_complete_anchor_authentication));
                dialog.setListener(dialogListener);
                dialog.show();
            }
        }else {
            if(presenter.getUser().isVip()){
                presenter.toggleFollow(index);
            }else {
                AppController.getMainApiImpl().showVipTip(getString(R.string.search_user_vip_function_now_start), "");
            }
        }
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are stopped whichever request ended.
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal dialog style with a light theme and no title bar.
        setStyle(STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, when the dialog window exists, to widen it to the full display width
        // while keeping its current height attribute.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public BasePresenter getPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (presenter == null) {
            presenter = new FollowListPresenter(this);
        }

        return presenter;
    }
}
