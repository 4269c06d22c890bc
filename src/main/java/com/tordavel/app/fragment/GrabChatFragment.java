/*
 * Lists pending voice dialogs from a VoiceDialogListPresenter and lets the user grab one, which
 * needs microphone permission before it is accepted. onCreateView binds the adapter, starts the
 * first load and sizes the header for a transparent status bar. A grab tap stores the chosen
 * dialog in currentDialog and requests RECORD_AUDIO; once granted, the presenter is asked to
 * respond with "accept". When the presenter reports acceptance, the stored dialog is rewritten
 * with the returned token and channel, removed from the list and passed to voiceCall, while
 * closeDialog only drops it. currentDialog is the state that links these steps.
 */
package com.tordavel.app.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.controller.AppController;
import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.tordavel.app.R;
import com.tordavel.app.adapter.GrabListAdapter;
import com.tordavel.app.presenter.VoiceDialogListPresenter;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.VoiceDialogListView;

import java.util.List;

public class GrabChatFragment extends BaseNetView implements VoiceDialogListView {

   private SwipeMenuRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;

    private VoiceDialogListPresenter presenter;
    private VoiceDialog currentDialog;

    private GrabListAdapter adapter;
    private View headerView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_grab_chat, null);
        setRootView(rootView);
        refreshLayout = (PullRefreshLayout) findView(R.id.prl);
        // Only pull-down refresh is used here; onLoading below is empty.
        refreshLayout.setLoadMoreEnable(false);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new GrabListAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);

        // This relies on createPresenter() having already created the presenter; otherwise this call
        // throws.
        presenter.loadDialogs();

        setupStatusBar();

        return rootView;
    }

    @Override
    protected void initData() {
        setTitleText(R.string.grab_chat);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.loadDialogs();
        }

        @Override
        public void onLoading() {

        }
    };

    @Override
    public void refreshDialogs() {
        // The placeholder follows the presenter's list: visible when it holds no dialogs,
        // otherwise INVISIBLE, which still keeps its space in the layout.
        if (presenter.getDialogs().isEmpty()) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGrabClick(int position) {
        // A null dialog for this position ends the tap before any permission request, leaving
        // currentDialog null.
        currentDialog = presenter.getDialog(position);
        if (null == currentDialog) {
            return;
        }
        startPolling();

    }

    public void startPolling() {
        // Request code 200 with the audio rationale; when the user grants it, onPermissionsGranted
        // sends the accept for the stored dialog.
        checkAndRequestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Uses the dialog saved by onGrabClick, so currentDialog must still hold the grabbed
        // dialog when the grant arrives.
        presenter.respondVoiceDialog(currentDialog.getId(), "accept");
    }

    @Override
    public void closeDialog() {
        // Removes the stored dialog from the presenter's own list, then redraws the rows.
        presenter.getDialogs().remove(currentDialog);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogAccepted(VoiceDialog cancelDialog) {
        if (null == currentDialog) {
            return;
        }

        // Turns the grabbed dialog into a call: the action becomes accept, the receiver becomes
        // the original sender, and the token and channel number are copied from the dialog the
        // presenter returned.
        currentDialog.setAction("accept");
        currentDialog.setReceiver(currentDialog.getSender());
        currentDialog.setToken(cancelDialog.getToken());
        currentDialog.setChannel_no(cancelDialog.getChannel_no());

        // Calling refreshDialogs after the removal updates both the empty placeholder and the
        // rows.
        presenter.getDialogs().remove(currentDialog);
        refreshDialogs();

        // The field still references the dialog after its removal from the list, so the call gets
        // the updated fields.
        AppController.getMainApiImpl().voiceCall(currentDialog);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both spinners are closed, although load-more is disabled in onCreateView.
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    public void setupStatusBar() {
        headerView = findView(R.id.fl_head);
        // The header is 44dp plus the status bar height, with top padding equal to that height, so
        // its content sits below the transparent bar; at 3x density with a 72px bar, that gives
        // 132 + 72 = 204px and 72px padding.
        int statusBarHeight = StatusBarUtil2.getStatusBarHeight((Context) getActivity());
        MLog.i("devtag", "setStatusBar statusBarHeight:" + statusBarHeight);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44f) + statusBarHeight);
        headerView.setLayoutParams(param);
        headerView.setPadding(0, statusBarHeight, 0, 0);
        StatusBarUtil2.setTransparentStatusBar(getActivity());
    }

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (null == presenter) {
            presenter = new VoiceDialogListPresenter(this);
        }
        return presenter;
    }

   }
