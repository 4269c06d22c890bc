package com.tordavel.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.fragment.FlashTalkFragment;
import com.tordavel.app.fragment.GrabChatFragment;
import com.tordavel.app.fragment.HomeFragment;
import com.tordavel.app.fragment.MailboxFragment;
import com.tordavel.app.fragment.PersonFragment;
import com.tordavel.app.view.VoiceDialogActionView;
import com.tordavel.app.dialog.BeautySelectionDialog;
import com.tordavel.app.dialog.GrabChatPopupwindow;
import com.tordavel.app.option.Counter;
import com.tordavel.app.presenter.ChatPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.StatusBarUtil2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Hosts five bottom tabs whose fragments are created on first use and then only hidden or shown,
 * so each keeps its state while another tab is selected.
 */
public class MainActivity extends BaseActivity implements VoiceDialogActionView, EasyPermissions.RationaleCallbacks {

    private ChatPresenter callPresenter;
    private TextView homeTab;
    private TextView mailboxTab;
    private TextView personTab;
    private TextView flashTalkTab;
    private TextView grabChatTab;
    private RelativeLayout grabChatLayout;
    private TextView unreadCountView;
    private HomeFragment homeFragment;
    private PersonFragment personFragment;
    private MailboxFragment mailboxFragment;
    private FlashTalkFragment flashTalkFragment;
    private GrabChatFragment grabChatFragment;
    private GrabChatPopupwindow grabChatPopup;
    private ImageLoader imageLoader;
    private ImageView avatarView;
    private TextView levelView;
    private TextView nicknameView;
    private TextView contentView;
    private RelativeLayout inviteVoiceLayout;
    protected final int requestCodeAudio = 2001;
    private long lastBackPressTime = 0;
    private int selectedTabId = R.id.tv_home;
    private boolean pendingFlag = false;

    /**
     * Also creates the image loader here, so it must be called before showCallerInfo or
     * bindUserInfo use imageLoader.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (null == callPresenter) {
            callPresenter = new ChatPresenter(this);
        }
        if (null == imageLoader) {
            imageLoader = new ImageLoader(-1);
        }
        return callPresenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The layout is set before the base class runs, so views the base class looks up already
        // exist.
        super.onCreateContent(savedInstanceState);
        EventBus.getDefault().register(this);
        homeTab = (TextView) findViewById(R.id.tv_home);
        homeTab.setSelected(true);
        homeFragment = new HomeFragment();
        // The home fragment is added directly and homeTab marked selected, matching the initial
        // selectedTabId of tv_home; changing one without the others leaves tabs and content out of
        // step.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, homeFragment).commit();

        flashTalkTab = (TextView) findViewById(R.id.tv_flash_talk);
        grabChatTab = (TextView) findViewById(R.id.tv_grab_chat);
        grabChatLayout = (RelativeLayout) findViewById(R.id.rl_grab_chat);

        mailboxTab = (TextView) findViewById(R.id.tv_mailbox);
        personTab = (TextView) findViewById(R.id.tv_person);
        // A sex value of 0 shows the grab chat tab and hides flash talk; any other value does the
        // reverse, so only one of the two is ever reachable from the bar.
        if (callPresenter.getUser().getSex() == 0) {
            flashTalkTab.setVisibility(View.GONE);
            grabChatLayout.setVisibility(View.VISIBLE);
        } else {
            flashTalkTab.setVisibility(View.VISIBLE);
            grabChatLayout.setVisibility(View.GONE);
        }
        unreadCountView = (TextView) findViewById(R.id.tv_un_read);
        inviteVoiceLayout = (RelativeLayout) findViewById(R.id.rl_invitation_male_voice);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        levelView = (TextView) findViewById(R.id.tv_level);
        callPresenter.requestCid();
        callPresenter.loadAuthVersion();
        updateUnreadCount();
        callPresenter.migrateChatData();
    }

    @Override
    protected void applyThemeForChannel() {
        StatusBarUtil2.setStatusBarDarkFont(this, false);
        StatusBarUtil2.setTransparentStatusBar(this);
    }

    @Override
    protected void addViewAction() {
        homeTab.setOnClickListener(tabClickListener);
        mailboxTab.setOnClickListener(tabClickListener);
        personTab.setOnClickListener(tabClickListener);
        flashTalkTab.setOnClickListener(tabClickListener);
        grabChatTab.setOnClickListener(tabClickListener);
        findViewById(R.id.tv_refuse).setOnClickListener(callActionListener);
        findViewById(R.id.tv_accept).setOnClickListener(callActionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The parameter is read with delete semantics, so a repeated resume does not reopen the
        // same function twice.
        String data = getParamStrDelete();
        callPresenter.openAppFunction(data);
        applyThemeForChannel();
    }

    /**
     * Builds one transaction that hides every existing fragment and then adds or shows the
     * requested one; an unknown id leaves all fragments hidden.
     */
    private void showTab(int tabId) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        hideAllFragments(transaction);
        if (tabId == R.id.tv_home) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.main_container, homeFragment);
            } else {
                // Since hidden fragments get no lifecycle callback, onResume is called by hand to
                // refresh a tab being shown again.
                homeFragment.onResume();
                transaction.show(homeFragment);
            }
        } else if (tabId == R.id.tv_flash_talk) {
            if (flashTalkFragment == null) {
                flashTalkFragment = new FlashTalkFragment();
                transaction.add(R.id.main_container, flashTalkFragment);
            } else {
                transaction.show(flashTalkFragment);
                flashTalkFragment.onResume();
            }
        } else if (tabId == R.id.tv_grab_chat) {
            if (grabChatFragment == null) {
                grabChatFragment = new GrabChatFragment();
                transaction.add(R.id.main_container, grabChatFragment);
            } else {
                transaction.show(grabChatFragment);
                grabChatFragment.setupStatusBar();
            }
            // Entering the grab chat tab dismisses its popup; this runs before selectedTabId is
            // updated, otherwise the early return in showGrabChatPopup would skip the dismiss.
            showGrabChatPopup(false);
        } else if (tabId == R.id.tv_mailbox) {
            if (mailboxFragment == null) {
                mailboxFragment = new MailboxFragment();
                transaction.add(R.id.main_container, mailboxFragment);
            } else {
                mailboxFragment.onResume();
                transaction.show(mailboxFragment);
            }
        } else if (tabId == R.id.tv_person) {
            if (personFragment == null) {
                personFragment = new PersonFragment();
                transaction.add(R.id.main_container, personFragment);
            } else {
                personFragment.onResume();
                transaction.show(personFragment);
            }
        }
        // State loss is allowed so a tab switch after onSaveInstanceState does not throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showGrabChatPopup(boolean isShow) {
        if (selectedTabId == R.id.tv_grab_chat) {
            return;
        }
        MLog.i("applog", "showGrabChat isShow:" + isShow);
        if (isShow) {
            if (grabChatPopup == null) {
                grabChatPopup = new GrabChatPopupwindow(this);
            }
            if (grabChatPopup.isShowing()) {
                return;
            }
            int[] location = new int[2];
            grabChatLayout.getLocationOnScreen(location);
            MLog.i("applog", "x:" + location[0] + " y:" + location[1] + " 控件高度:" + grabChatLayout.getHeight());
            // Places the popup twice the tab height above the tab's top edge, e.g. top y 1800 and
            // height 60 gives y 1680.
            grabChatPopup.showAtLocation(grabChatLayout, Gravity.NO_GRAVITY,
                    0, location[1] - grabChatLayout.getHeight() * 2);
        } else {
            if (grabChatPopup != null && grabChatPopup.isShowing()) {
                grabChatPopup.dismiss();
            }
        }

    }

    @Override
    public void showRadar() {
        BeautySelectionDialog selectionDialog = new BeautySelectionDialog(this);
        selectionDialog.show();
    }

    /**
     * 清除掉所有的选中状态，并选中指定的标签。
     */
    private void updateTabSelection(int tabId) {
        homeTab.setSelected(false);
        mailboxTab.setSelected(false);
        personTab.setSelected(false);
        flashTalkTab.setSelected(false);
        grabChatTab.setSelected(false);
        if (tabId == R.id.tv_home) {
            homeTab.setSelected(true);
        } else if (tabId == R.id.tv_mailbox) {
            mailboxTab.setSelected(true);
        } else if (tabId == R.id.tv_person) {
            personTab.setSelected(true);
        } else if (tabId == R.id.tv_flash_talk) {
            flashTalkTab.setSelected(true);
        } else if (tabId == R.id.tv_grab_chat) {
            grabChatTab.setSelected(true);
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (mailboxFragment != null) {
            transaction.hide(mailboxFragment);
        }
        if (personFragment != null) {
            transaction.hide(personFragment);
        }
        if (flashTalkFragment != null) {
            transaction.hide(flashTalkFragment);
        }
        if (grabChatFragment != null) {
            transaction.hide(grabChatFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 3000 ms; the first shows a hint and records the time, the
        // second logs out and finishes. Returning false in both branches still passes the key on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 3 * 1000) {
                showToast(R.string.press_again_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                callPresenter.getAppController().clearSession();
                finish();
            }
            return false;
        } else {
            return false;
        }
    }

    @Subscribe
    public void onEventMainThread(Integer flag) {
        MLog.i("applog", "MainActivity onEventMainThread flag:" + flag);
        // Flag 4 is deliberately ignored; 3 restarts at login in a fresh task; 7 opens a pending
        // top URL once and clears it so it is not reopened.
        if (flag.intValue() == 4) {
            // 不做处理
        } else if (flag == 3) {
            goTo(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        } else if (flag == 7) {  //返回前台
            MLog.i("applog", "软件在前台 topAppUrl:" + AppController.getMainApiImpl().getTipUrl());
            if (!TextUtils.isEmpty(AppController.getMainApiImpl().getTipUrl())) {
                callPresenter.openAppFunction(AppController.getMainApiImpl().getTipUrl());
                AppController.getMainApiImpl().setTipUrl("");
            }
        } else if (flag == 10) {
            callPresenter.scheduleRefresh();
        } else if (flag == 26) {
            goTo(P2PChatActivity.class, "3");
        }
    }

    @Subscribe
    public void onEventMainThread(Counter counter) {
        int current = counter.getCount();
        // The count is passed to the chat screen as a string.
        goTo(P2PChatActivity.class, "" + current);
    }


    @Override
    public void updateUnreadCount() {
        int unreadCount = callPresenter.getTotalUnreadCount();
        if (unreadCount > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            // Counts above 99 are shown as "99+" to fit the badge; zero or negative hides it.
            if (unreadCount > 99) {
                unreadCountView.setText("99+");
            } else {
                unreadCountView.setText("" + unreadCount);
            }
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog(VoiceDialog dialog) {
        inviteVoiceLayout.setVisibility(View.VISIBLE);
        showCallerInfo(dialog);
    }

    @Override
    public void closeDialog() {
        inviteVoiceLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAcceptedDialog(VoiceDialog dialog) {
        inviteVoiceLayout.setVisibility(View.GONE);
        // Reuses the presenter's current dialog, pointing it back at the original sender and
        // copying the channel number and token from the given dialog.
        callPresenter.getCurrentDialog().setAction("accept");
        callPresenter.getCurrentDialog().setReceiver(callPresenter.getCurrentDialog().getSender());
        callPresenter.getCurrentDialog().setChannel_no(dialog.getChannel_no());
        callPresenter.getCurrentDialog().setToken(dialog.getToken());
        AppController.getMainApiImpl().voiceCall(callPresenter.getCurrentDialog());
    }

    @Override
    public void showFlashes() {
        grabChatTab.performClick();
    }

    private View.OnClickListener callActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_refuse) {
                callPresenter.handleDialogAction(callPresenter.getCurrentDialog().getId(),
                        "reject");
            } else if (viewId == R.id.tv_accept) {
                // Without the audio permission the request is started and the accept continues
                // from onPermissionsGranted with requestCodeAudio; when it is already granted,
                // this handler does nothing further.
                if (!DoubleUtils.isFastDoubleClick()) {
                    requestPermissions(requestCodeAudio, new String[]{Manifest.permission
                            .RECORD_AUDIO}, R.string.rationale_audio);
                    return;
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showCallerInfo(VoiceDialog dialog) {
        User caller = dialog.getSender();
        if (caller != null) {
            imageLoader.displayImage(caller.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource
                    (caller.getSex()));
            nicknameView.setText(caller.getNickname());
            // The level badge is selected for every sex other than 1.
            levelView.setSelected(caller.getSex() != 1);
            levelView.setText("" + caller.getLevel());
            AppUiUtils.setLevelBackground(levelView, caller.getLevel());
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        MLog.i("applog", "onRationaleAccepted");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        MLog.i("applog", "onRationaleDenied");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Code 200 covers storage permission and only logs.
        if (requestCode == requestCodeAudio) {
            callPresenter.handleDialogAction(callPresenter.getCurrentDialog().getId(),
                    "accept");
        } else if (requestCode == 200) {
            MLog.i("applog", "获取sd卡权限成功");
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the already selected tab are ignored, avoiding a redundant transaction.
            if (v.getId() != selectedTabId) {
                updateTabSelection(v.getId());//修改选中标题
                showTab(v.getId());//修改当前选中的fragment
                selectedTabId = v.getId();
                // Polling in the home fragment is started whenever another tab becomes selected
                // while home exists.
                if (selectedTabId != R.id.tv_home && homeFragment != null) {
                    homeFragment.startPolling();
                }
            }
        }
    };

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 188 with RESULT_OK is handled; only the first picked item goes to the home
        // fragment, and an empty result is ignored.
        if (requestCode == 188 && Activity.RESULT_OK == resultCode) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            if (localMedias != null && localMedias.size()>0) {
                if (homeFragment!=null)
                    homeFragment.updateImageText(localMedias.get(0).getPath());
            }
        }
    }
}
