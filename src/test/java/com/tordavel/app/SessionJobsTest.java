/*
 * Robolectric tests that drive the app end to end against a stub backend held by an `AppHost`.
 * Each test launches screens, clicks views and hands the app Getui-style transparent messages. It
 * then checks the runtime singletons, dialogs, toasts, notifications and the state the server
 * recorded. Shared helpers log a seeded member in through the phone-code screen and pump the main
 * looper until a screen or condition appears. They also simulate leaving and returning to the app
 * by pausing and stopping the started activity controllers. The host is created per test instance
 * and stopped after each test.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.dialog.PermissionConfirmDialog;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tordavel.app.activity.AboutMeActivity;
import com.tordavel.app.activity.LauncherActivity;
import com.tordavel.app.activity.LoginActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.dialog.AccountOfflineDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, review-mode flag, push registration, foreground/background, websocket, app update, push notifications, account offline. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * JUnit builds a new instance of this class for every test method, so each test gets its own
     * host; its `server`, `app` and `started` fields are what the helpers and tests work through.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, so the host is always stopped.
        host.stop();
    }

    /** From the app's start, through the phone login screen with the code the server sent, as a seeded member. */
    private Activity login(String mobile, int sex) {
        // The display name is "会员" plus the number from index 9 on, so "13900000001" becomes
        // "会员01"; the sex argument is passed through unchanged.
        host.server.seedUser(mobile, "会员" + mobile.substring(9), sex, "25");
        host.launch();
        // Opens the phone-login form from the login screen's entry view; `settle` then returns the
        // screen now on top, which the next lines treat as the form.
        settleOn(LoginActivity.class).findViewById(R.id.rl_phone_login).performClick();
        Activity a = host.settle();
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        View send = a.findViewById(R.id.tv_send_verification_code);
        send.performClick();
        // The disabled send button is taken as proof that the code request went out; the code is
        // read from the server only after this, since reading it earlier could find none yet.
        await("code sent, countdown on", () -> !send.isEnabled());
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(host.server.lastSmsCode(mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        return settleOn(MainActivity.class);
    }

    /** Settles until this screen is on top (a cold JVM can be slower than the host's quiet window); fails after 15 s. */
    private Activity settleOn(Class<? extends Activity> screen) {
        // Keeps settling until the given class is on top or 15 s of wall time pass; if the
        // deadline passes first, the `assertEquals` below fails and names both classes.
        long end = System.currentTimeMillis() + 15000;
        Activity a = host.settle();
        while (a.getClass() != screen && System.currentTimeMillis() < end) {
            a = host.settle();
        }
        assertEquals(screen, a.getClass());
        return a;
    }

    /**
     * Only meaningful after `login`, since it reads the signed-in id from the runtime singleton.
     */
    private static String me() {
        return RuntimeData.getInstance().getUserId();
    }

    /** Runs the main looper and the network until the condition holds (at most 10 s). */
    private void await(String what, BooleanSupplier condition) {
        // The deadline is checked before each round, so a condition that already holds returns at
        // once without touching the looper; otherwise each round advances the main looper's clock
        // by 100 ms and sleeps 30 ms of real time so network threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The push network hands the app a transparent message, as Getui does. */
    private void push(String json) {
        // Delivery must report success, and then services and the looper are run so the app's
        // handling of the message shows up as notifications or dialogs before the caller asserts.
        assertTrue(PushManager.deliverMessage(new GTTransmitMessage(json.getBytes(StandardCharsets.UTF_8))));
        host.runServices();
        host.settle();
    }

    /** The user leaves the app (home key): every started screen stops. */
    private void leaveApp() {
        // Destroyed screens are skipped because their controllers can't be paused again; all
        // others are paused and then stopped, as pressing home would do.
        for (ActivityController<? extends Activity> c : host.started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop();
            }
        }
        host.settle();
    }

    private void returnToApp() {
        // Only the most recently started controller is restarted and resumed, on the assumption
        // that it is the screen the user left on top.
        host.started.get(host.started.size() - 1).start().resume();
        host.settle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Casts without checking, so the id must name a `TextView` inside that dialog.
     */
    private static TextView text(Dialog d, int id) {
        return (TextView) d.findViewById(id);
    }

    /** A screen that finishes with one of its dialogs showing closes the dialog with it. */
    @Test
    public void finishingScreenDismissesItsShowingDialog() {
        // The dialog is shown and the screen is finished with no settling between, so the
        // dismissal has to happen as part of `finish` itself.
        host.launch();
        Activity login = settleOn(LoginActivity.class);
        PermissionConfirmDialog dialog = new PermissionConfirmDialog(login, "content");
        dialog.show();
        login.finish();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loggedInUserIsLaunchedStraightToMain() {
        // Logging in first leaves saved state behind, which the relaunch below must use to skip
        // the login screen.
        login("13900000001", 1);
        // the app is started again in a new process: its runtime state is read back from what it saved
        com.app.controller.AppController.getMainApi().initConfig(host.app, RuntimeData.getInstance().getAppConfig(), new RuntimeData());
        host.launch();
        settleOn(MainActivity.class);
        assertTrue(RuntimeData.getInstance().getLoginStatus());
    }

    // 1: without storage and phone permissions the launcher explains them, asks the system, and goes on once granted
    @Test
    public void missingPermissionsAreExplainedThenAsked() {
        // Both permissions are denied before launch, so the launcher stops at its explanation
        // dialog and activation (`isAct`) stays false until the user taps to continue.
        shadowOf(host.app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        Activity a = host.launch();
        assertEquals(LauncherActivity.class, a.getClass());
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertFalse(RuntimeData.getInstance().isAct());

        explain.findViewById(R.id.tv_open_start).performClick();
        settleOn(LoginActivity.class);
        assertTrue(RuntimeData.getInstance().isAct());
    }

    // 1: with no network and no saved user the launcher says so and starts once the network is back
    @Test
    public void noNetworkAtLaunchWaitsForNetwork() {
        // The current network info is kept so it can be restored later; each change is followed by
        // a connectivity broadcast so the app hears about it.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        host.launch();
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message must be the app's `net_unable` string, and activation must not start while
        // offline.
        assertEquals(host.app.getString(R.string.net_unable), shadowOf(d).getMessage().toString());
        assertFalse(RuntimeData.getInstance().isAct());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        host.app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settleOn(LoginActivity.class);
        assertTrue(RuntimeData.getInstance().isAct());
    }

    // 1: activation fails while the server can't be reached; retry after it is back
    @Test
    public void failedActivationShowsRetryDialog() {
        // With the server stopped before launch, activation fails and the launcher's retry dialog
        // appears asynchronously, hence the `await`.
        host.server.stop();
        Activity a = host.launch();
        assertEquals(LauncherActivity.class, a.getClass());
        await("retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("请检查网络后点击重试", shadowOf(d).getMessage().toString());
        assertEquals("重试", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(RuntimeData.getInstance().isAct());

        // A fresh backend is started on the port from the old server's base URL, so the address
        // the app already uses reaches it again; `finally` stops it even if the retry assertions
        // fail.
        BackendServer back = BackendServer.start(java.net.URI.create(host.server.baseUrl()).getPort());
        try {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settleOn(LoginActivity.class);
            assertTrue(RuntimeData.getInstance().isAct());
        } finally {
            back.stop();
        }
    }

    @Test
    public void reviewVersionFlagHidesAnchorEntries() {
        Activity main = login("13900000002", 2);
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        // Before the flag is set, the "me" tab shows the anchor-authentication entry.
        assertFalse(BaseRuntimeData.getInstance().isAuthVersion());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_anchor_authentication).getVisibility());

        // After review version 1 is set, starting a new `MainActivity` is enough for the app to
        // hold the flag, and the same entry is then gone.
        host.server.setReviewVersion(1);
        main = host.start(new android.content.Intent(host.app, MainActivity.class));
        assertTrue(BaseRuntimeData.getInstance().isAuthVersion());
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_anchor_authentication).getVisibility());
    }

    @Test
    public void pushClientIdIsReportedAtLogin() {
        // Services run before login so that a push client id exists; login must then send that id
        // as the user's `pushToken`.
        host.runServices();
        String cid = RuntimeData.getInstance().getCid();
        assertFalse(cid == null || cid.isEmpty());
        login("13900000003", 1);
        assertEquals(cid, host.server.user(me()).pushToken);
    }

    @Test
    public void backgroundAndForegroundAreReportedAndNotificationsCleared() {
        login("13900000004", 1);
        host.runServices();
        // The server's `clientStatus` reads 1 while the app is in the foreground and 0 after
        // `leaveApp`.
        assertEquals(1, host.server.user(me()).clientStatus);
        leaveApp();
        assertTrue(RuntimeData.getInstance().isBack());
        assertEquals(0, host.server.user(me()).clientStatus);
        // A chat push while in the background yields exactly one notification; returning to the
        // app must clear it, along with every other notification.
        push("{\"model\":\"chat\",\"title\":\"莉莉\",\"body\":\"在吗\",\"client_url\":\"app://chats/send?receiver_id=1\"}");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        returnToApp();
        assertFalse(RuntimeData.getInstance().isBack());
        assertEquals(1, host.server.user(me()).clientStatus);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void websocketStaysConnectedReconnectsAndRenewsOnStatus403() {
        login("13900000005", 1);
        // The first connect asks `/api/ws` once for the socket address.
        await("socket open", () -> host.server.online(me()));
        assertEquals(1, host.server.requests("/api/ws"));

        // A plain drop (`false`) must reconnect on the same address, so the request count stays 1.
        host.server.dropSockets(me(), false);
        await("socket dropped", () -> !host.server.online(me()));
        await("socket reopened", () -> host.server.online(me()));
        assertEquals(1, host.server.requests("/api/ws"));

        // Dropping with `true` must make the app ask `/api/ws` again before reconnecting, bringing
        // the count to 2.
        host.server.dropSockets(me(), true);
        await("new socket URL asked", () -> host.server.requests("/api/ws") == 2);
        await("socket reopened", () -> host.server.online(me()));
    }

    @Test
    public void updateFromMeTabShowsDialogAndDownloadsWithProgress() {
        // The 300,000-byte package body repeats the byte pattern 0 to 255, cast from the loop
        // index.
        byte[] apk = new byte[300000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Version 2 is not forced (`false`), and its `\r\n` in the notes must appear in the dialog
        // as a plain newline.
        host.server.addSoftVersion(2, "2.0.0", "修复已知问题\r\n新增礼物", false, apk);
        Activity main = login("13900000006", 1);
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        // A newer version on the server must already show the red dot on the "me" tab before the
        // user opens the update dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_red_point).getVisibility());

        main.findViewById(R.id.rl_version_upgrade).performClick();
        host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("版本：2.0.0", text(d, R.id.tv_version).getText().toString());
        assertEquals("发现新版本2.0.0", text(d, R.id.txt_update_tip_title).getText().toString());
        assertEquals("修复已知问题\n新增礼物", text(d, R.id.txt_update_tip_feature).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_update_tip_ignore).getVisibility());

        d.findViewById(R.id.btn_update_tip_update).performClick();
        Dialog down = ShadowDialog.getLatestDialog();
        // Tapping update opens a second, separate dialog for the download, and the test waits on
        // it until the install button appears.
        assertTrue(down != d && down.isShowing());
        await("download finished", () -> down.findViewById(R.id.btn_update_down_install).getVisibility() == View.VISIBLE);
        assertEquals("V2.0.0下载完成", text(down, R.id.txt_update_down_title).getText().toString());
        assertEquals(100, ((android.widget.ProgressBar) down.findViewById(R.id.pgb_update_down)).getProgress());
        // the finished download opens the installer on the saved APK
        Intent install = shadowOf(host.app).getNextStartedActivity();
        // The started intent must carry the Android package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // 6: from About, a forced update has no "ignore"; with nothing newer, "already newest"
    @Test
    public void updateCheckFromAboutForcedOrAlreadyNewest() {
        login("13900000007", 1);
        Activity about = host.start(new android.content.Intent(host.app, AboutMeActivity.class));
        // With no newer version, About shows no red dot, and checking only toasts "already
        // newest".
        assertEquals(View.INVISIBLE, about.findViewById(R.id.view_red_point).getVisibility());
        about.findViewById(R.id.rl_version_name).performClick();
        host.settle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // A forced version 3 is added with a 10-byte body; its dialog must hide the ignore button.
        host.server.addSoftVersion(3, "3.0.0", "必须更新", true, new byte[10]);
        about.findViewById(R.id.rl_version_name).performClick();
        host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("版本：3.0.0", text(d, R.id.tv_version).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.btn_update_tip_ignore).getVisibility());
    }

    @Test
    public void pushInBackgroundBecomesNotificationThatOpensItsLink() throws Exception {
        login("13900000008", 1);
        host.runServices();
        // The seeded user's server id becomes the `receiver_id` in the push link, so opening the
        // link leads to that user's chat.
        String lily = String.valueOf(host.server.seedUser("13900000018", "莉莉", 2, "22").id);
        String msg = "{\"model\":\"chat\",\"title\":\"莉莉\",\"body\":\"你好呀\",\"client_url\":\"app://chats/send?receiver_id=" + lily + "\"}";
        push(msg);
        // The same push produces no notification while the app is in the foreground.
        assertEquals("in the foreground no notification", 0, shadowOf(notifications()).getAllNotifications().size());

        leaveApp();
        push(msg);
        // Index 0 is the chat notification, because nothing else has been posted since the app
        // went to the background.
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("莉莉", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你好呀", n.extras.getString(Notification.EXTRA_TEXT));

        // a call pushed while away becomes a notification of its own, under the dialog's id
        push("{\"model\":\"dialog\",\"client_url\":\"app://main\",\"dialogs\":[{\"id\":\"77\",\"action\":\"call\","
                + "\"mode\":\"full\",\"title\":\"语音来电\",\"body\":\"莉莉邀请你语音通话\"}]}");
        // The call adds a second notification, keyed by the number in the dialog's id field, 77.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("莉莉邀请你语音通话", shadowOf(notifications()).getNotification(77).extras.getString(Notification.EXTRA_TEXT));

        returnToApp();
        // Sending the chat notification's content intent after returning must open the chat screen
        // titled with the sender's name.
        n.contentIntent.send();
        Activity chat = settleOn(P2PChatActivity.class);
        assertEquals("莉莉", ((TextView) chat.findViewById(R.id.txt_top_center)).getText().toString());
    }

    @Test
    public void loggedInElsewhereShowsOfflineDialogOnceThenLogin() {
        login("13900000009", 1);
        host.runServices();
        String offline = "{\"model\":\"status\",\"title\":\"下线通知\",\"body\":\"您的账号已在其他设备登录\","
                + "\"client_url\":\"app://users/logout\",\"sid\":\"s-offline\"}";
        // The same offline push, with the same sid, is delivered twice; across every dialog ever
        // shown, only one `AccountOfflineDialog` may appear.
        push(offline);
        push(offline);
        int shown = 0;
        Dialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            if (x instanceof AccountOfflineDialog) {
                shown++;
                d = x;
            }
        }
        assertEquals(1, shown);
        assertEquals("您的账号已在其他设备登录", text(d, R.id.tv_body).getText().toString());
        // The offline message must clear the login status and store the message's sid.
        assertFalse(RuntimeData.getInstance().getLoginStatus());
        assertEquals("s-offline", RuntimeData.getInstance().getSid());

        // The dialog's login button must lead to the login screen.
        d.findViewById(R.id.tv_go_login).performClick();
        settleOn(LoginActivity.class);
    }
}
