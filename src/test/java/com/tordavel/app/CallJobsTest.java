/*
 * Drives the app's voice call flows end to end under Robolectric, each test against a freshly
 * installed app. Every test builds its own AppHost, whose loopback backend stub the app talks to.
 * The app's user is logged in through the real phone login screen. The other member is played by
 * Peer, which posts form requests straight to the same stub server. The tests then pump the main
 * looper through waitFor, tap and host.settle until dialogs, toasts, screens and the server's
 * dialog records match what is expected. The state shared between helpers is host, the peers' open
 * sockets, and me and asAnchor, which login reads; tearDown ends any open call, drains late
 * callbacks, closes the sockets and only then stops the host.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADrawable;
import android.widget.Toast;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.PhoneLoginActivity;
import com.tordavel.app.dialog.VoiceChatDialog;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.tordavel.app.activity.AnchorEvaluateActivity;
import com.tordavel.app.activity.CallRecordActivity;
import com.tordavel.app.activity.MissedCallActivity;
import com.tordavel.app.dialog.FlashMatchFailDialog;
import com.tordavel.app.dialog.FlashTalkMatchDialog;
import com.tordavel.app.dialog.VoiceWaitDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.tordavel.app.fragment.GrabChatFragment;

import io.agora.rtc.RtcEngine;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner makes a new instance for each test method, so every test gets its own AppHost and a
 * fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Built with the instance, before any test step, so the stub server is up and the app's
     * statics are reset before the first tap.
     */
    private final AppHost host = new AppHost();

    /**
     * Collects every push socket a Peer opens; tearDown closes each one and waits for it, before
     * host.stop shuts the server.
     */
    private final List<WebSocketClient> sockets = new ArrayList<>();

    {
        // Boolean.getBoolean reads the system property log, so running with -Dlog=true sends
        // Robolectric's log to standard out and turns on the app's debug logging; without it both
        // stay off.
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.app.util.MLog.debug = true;
        }
    }

    @After
    public void tearDown() throws Exception {
        // A call still open is hung up, and the engine's last callbacks land in this test.
        if (callDialog() != null) {
            callDialog().stopPolling();
        }
        // The drain lasts a fixed 2.5 s rather than waiting on a condition: the looper is idled in
        // 100 ms steps with short real sleeps, so callbacks the engine and network threads post
        // after the hang-up still run in this test and not in the next.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // The sockets are closed before host.stop, so each close completes while the server is
        // still running.
        for (WebSocketClient ws : sockets) {
            ws.closeBlocking();
        }
        host.stop();
    }

    /** The other side of a call: a member using the API over HTTP. */
    class Peer {
        /**
         * The server's stored record for this member, as seedUser returns it; the tests set its
         * fields (userType, diamond, dialogPrice) directly to arrange prices and balances.
         */
        final Store.Account account;
        /**
         * Sent as the first form field of every post; it is empty for the activation request
         * itself, which is the request that supplies it.
         */
        String sid = "";

        /**
         * The order matters: the account is seeded first, the device activation then yields the
         * sid that the next two posts carry, and the SMS token together with the code the server
         * last sent to this mobile completes the login.
         */
        Peer(String mobile, String nickname, int sex) {
            account = host.server.seedUser(mobile, nickname, sex, "22");
            sid = post("/api/devices/active", "imei", mobile).getString("sid");
            String token = post("/api/users/send_auth_code", "mobile", mobile, "sms_type", "login").getString("sms_token");
            post("/api/users/mobile_login", "mobile", mobile, "sms_token", token, "auth_code", host.server.lastSmsCode(mobile));
        }

        /**
         * Builds a form body from sid plus key/value pairs taken two at a time from kv: post("/x",
         * "a", "1 2") sends sid=<sid>&a=1+2. Any failure, including an odd-length kv that runs
         * past the array, comes out as IllegalStateException.
         */
        JSONObject post(String path, String... kv) {
            try {
                StringBuilder body = new StringBuilder("sid=" + sid);
                for (int i = 0; i < kv.length; i += 2) {
                    // Only the values go through URLEncoder; the keys are appended as given.
                    body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // HttpURLConnection.getInputStream throws for an error status (400 and up), so
                // such an answer fails the test through the catch below.
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bo.write(buf, 0, n);
                    }
                }
                // The whole body is parsed as one JSON object; callers read fields such as sid,
                // sms_token or ws_client_url from it.
                return JSON.parseObject(new String(bo.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The API and the server's lookups take ids as decimal strings.
         */
        String id() {
            return String.valueOf(account.id);
        }

        /** Opens the member's push socket, as its own app would: the server then counts it online. */
        void online() throws Exception {
            // The socket address comes from the /api/ws answer for this member's sid. The handlers
            // are empty because the test only needs the connection to be open.
            WebSocketClient ws = new WebSocketClient(new URI(post("/api/ws").getString("ws_client_url"))) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            // connectBlocking waits for the handshake and returns false on failure, so a socket
            // that does not open fails the test here.
            assertTrue(ws.connectBlocking());
            sockets.add(ws);
        }
    }

    /** Logs the app's user in with the SMS code, as on the phone login screen; returns the main screen. */
    private Store.Account me;
    /**
     * Read by login to choose the seeded user's type. Only loginAnchor sets it, and nothing resets
     * it within a test.
     */
    private boolean asAnchor;

    /**
     * The launcher screen is started first so the app's startup runs, then the phone login screen
     * is opened on top and driven field by field. The last settle follows the screens the app
     * starts, and the top screen must end as MainActivity.
     */
    private Activity login(String mobile, String nickname, int sex) {
        me = host.server.seedUser(mobile, nickname, sex, "25");
        // Billing is counted down from this balance: at the anchor's 10 a minute it reads 90 after
        // the first minute.
        me.diamond = 100;
        me.userType = asAnchor ? 1 : 0;
        host.launch();
        Activity a = host.start(new Intent(host.app, PhoneLoginActivity.class));
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_send_verification_code).performClick();
        // This settle comes between the two taps so the code request reaches the server before
        // lastSmsCode is read for this mobile.
        host.settle();
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(host.server.lastSmsCode(mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        Activity main = host.settle();
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** The user's page of the peer, and a tap on its voice call button. */
    private Activity callFromProfile(Peer peer) {
        // The user page takes the peer's id in the str extra.
        Activity page = host.start(new Intent(host.app, UserDetailActivity.class).putExtra("str", peer.id()));
        tap(page.findViewById(R.id.rl_voice_call));
        host.settle();
        // The dialog may show only after later looper and network work, so it is polled for up to
        // 10 s instead of being checked right after settle.
        waitFor("the call dialog", () -> callDialog() != null, 10);
        return page;
    }

    /** The call dialog on the screen, or null. */
    private VoiceChatDialog callDialog() {
        // Walks every dialog ever shown and keeps the last one that is a VoiceChatDialog still
        // showing, so an earlier dismissed call dialog is passed over and the newest live one is
        // returned.
        VoiceChatDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown = d instanceof VoiceChatDialog && d.isShowing() ? (VoiceChatDialog) d : shown;
        }
        return shown;
    }

    /** The text of the latest toast, also of one with its own layout (the dialogs' toasts). */
    private static String toast() {
        // When the latest toast has a custom view holding txt_toast_message, the text is read from
        // that view; otherwise the shadow's recorded toast text is returned.
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.txt_toast_message) != null) {
            return ((TextView) t.getView().findViewById(R.id.txt_toast_message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fails the test at this step with a NullPointerException if the dialog has no such view, or a
     * ClassCastException if the view is not a TextView.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and the other threads: network, push socket, engine, timer) until cond holds. */
    private void waitFor(String what, BooleanSupplier cond, int seconds) {
        // The deadline is checked only while cond is false, so a condition that already holds
        // returns at once after one final idle.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round advances the main looper's clock by 100 ms, then sleeps 30 ms of real
            // time so the network, socket, engine and timer threads can post their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever the final round posted, so views changed by the same answer
        // are up to date before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state string of the server's latest dialog record for this peer; the tests compare it
     * with call, accept, reject, cancel, close and timeout.
     */
    private String state(Peer peer) {
        return host.server.lastDialog(peer.id()).getString("state");
    }

    /** An anchor at 10 diamonds a minute, and the app's user (a man with 100 diamonds) on the main screen. */
    private Peer anchorAndLogin() {
        // The anchor is seeded and logged in over HTTP before the app's user. Its type and price
        // are then set on the stored account directly.
        Peer anchor = new Peer("13900000002", "Lily", 0);
        anchor.account.userType = 1;
        // The price the billing test depends on: 100 diamonds fall to 90 after the first minute,
        // and 5 is under one minute's cost.
        anchor.account.dialogPrice = 10;
        login("13900000001", "Tom", 1);
        return anchor;
    }

    /** The anchor answers, the call connects, both sides are in the channel. */
    private VoiceChatDialog connect(Peer anchor) {
        // The no-op hook is for tests that only need the call connected.
        return connect(anchor, () -> { });
    }

    /** As connect, with a look at the dialog as soon as the anchor has answered. */
    private VoiceChatDialog connect(Peer anchor, Runnable answered) {
        waitFor("the call dialog", () -> callDialog() != null, 10);
        VoiceChatDialog d = callDialog();
        // Counts the channel_status reports made before the answer so later waits can tell new
        // reports from old ones. With 3 already made, more than 3 means the channel was joined and
        // more than 4 means the other side is in.
        int reports = host.server.requests("/api/dialogs/channel_status");
        anchor.post("/api/dialogs/response", "id", host.server.lastDialog(anchor.id()).getString("id"), "response_type", "accept");
        // The hook runs right after the accept and before the first wait, so it can watch the
        // first moments of the connecting call.
        answered.run();
        waitFor("the channel joined", () -> host.server.requests("/api/dialogs/channel_status") > reports, 10);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_function).getVisibility());
        // Raises the anchor's arrival in the channel by the anchor's account id; the call must
        // report true before the second report is awaited.
        assertTrue(RtcEngine.remoteUserEvent(anchor.account.id, true));
        waitFor("the other side in", () -> host.server.requests("/api/dialogs/channel_status") > reports + 1, 10);
        return d;
    }

    /** A tap as a person makes it, not within the double-tap guard of the one before. */
    private void tap(View v) {
        // The looper clock is moved a full second first, so the app's double-tap guard, which
        // compares click times, does not drop this click. The idle afterwards runs what the click
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The voice call button on a user's page places the call; the caller waits in the call dialog. */
    @Test
    public void placeCallFromProfile() {
        Peer anchor = anchorAndLogin();
        callFromProfile(anchor);
        VoiceChatDialog d = callDialog();
        assertEquals("Lily", text(d, R.id.tv_nickname));
        assertEquals("等待对方接听…", text(d, R.id.tv_call_state));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_hang_up).getVisibility());
        // Nobody has answered yet, so the anchor's latest dialog on the server is still in the
        // call state.
        assertEquals("call", state(anchor));
    }

    /** From a chat's phone icon, refused: the other side busy (toast), the balance short (recharge prompt with the server's reason). */
    @Test
    public void placeCallRefusedWhenBusyOrBalanceShort() {
        Peer anchor = anchorAndLogin();
        Peer other = new Peer("13900000003", "Jack", 1);
        other.account.diamond = 100;
        // Another member's open call to the anchor makes the anchor busy on the server, so the
        // app's call from the chat is refused with the busy toast and no call dialog.
        other.post("/api/dialogs/call", "receiver_id", anchor.id());
        Activity chat = host.start(new Intent(host.app, P2PChatActivity.class).putExtra("str", anchor.id()));
        tap(chat.findViewById(R.id.iv_call));
        host.settle();
        assertEquals("对方正在通话中，请稍后再试", toast());
        assertNull(callDialog());

        // The other call is cancelled to free the anchor. The user's balance is then cut to 5,
        // below one minute's 10, so the second tap gets the recharge prompt carrying the server's
        // reason.
        other.post("/api/dialogs/cancel", "id", host.server.lastDialog(anchor.id()).getString("id"));
        me.diamond = 5;
        tap(chat.findViewById(R.id.iv_call));
        host.settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("钻石余额不足，与TA通话需要10钻石/分钟"));
        assertEquals("cancel", state(anchor));
    }

    /** An incoming call opens the callee's dialog; reject ends it on the server, answer connects it. */
    @Test
    public void receiveCallRejectAndAnswer() {
        login("13900000001", "Tom", 1);
        Peer caller = new Peer("13900000003", "Jack", 1);
        // me.id + "" turns the account's id into the string the API takes.
        caller.post("/api/dialogs/call", "receiver_id", me.id + "");
        waitFor("the incoming call", () -> callDialog() != null, 10);
        VoiceChatDialog d = callDialog();
        assertEquals("邀请你语音通话", text(d, R.id.tv_call_state));
        assertEquals("Jack", text(d, R.id.tv_wait_nickname));
        // Refusing must dismiss the dialog and record reject on the caller's latest dialog.
        tap(d.findViewById(R.id.tv_refuse));
        host.settle();
        assertFalse(d.isShowing());
        assertEquals("reject", state(caller));

        caller.post("/api/dialogs/call", "receiver_id", me.id + "");
        // The wait also compares against d, so it is satisfied only by a new dialog instance and
        // never by the one just refused.
        waitFor("the second call", () -> callDialog() != null && callDialog() != d, 10);
        VoiceChatDialog d2 = callDialog();
        tap(d2.findViewById(R.id.tv_answer));
        // Both parts must hold together: the server has recorded the accept and the dialog shows
        // its in-call controls; the answer button is then gone.
        waitFor("the call connected", () -> "accept".equals(state(caller))
                && d2.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE, 10);
        assertEquals(View.GONE, d2.findViewById(R.id.tv_answer).getVisibility());
    }

    /**
     * Connected, the caller is charged, the guide tip shows, mute and speaker work only once the
     * other side is in; when a billing tick finds the balance spent, the call ends and the rating screen follows.
     */
    @Test
    public void callIsBilledEndsWhenBalanceSpentThenRated() {
        Peer anchor = anchorAndLogin();
        callFromProfile(anchor);
        VoiceChatDialog d = callDialog();
        // Mute tapped before the call connects does nothing but toast.
        tap(d.findViewById(R.id.iv_mute));
        assertEquals("接通后才能操作", toast());
        // The guide tip is checked from the answered hook while the call is still connecting; it
        // passes when the view is visible or its image already holds an SVGA drawable.
        connect(anchor, () -> waitFor("the guide tip", () -> d.findViewById(R.id.svga_tip).getVisibility() == View.VISIBLE
                || ((ImageView) d.findViewById(R.id.svga_tip)).getDrawable() instanceof SVGADrawable, 10));
        // At 10 a minute the 100-diamond balance reads 90 once the first minute is charged.
        waitFor("the first minute billed", () -> host.server.user(me.id + "").diamond == 90, 10);
        tap(d.findViewById(R.id.iv_speaker));
        assertTrue(d.findViewById(R.id.iv_speaker).isSelected());
        tap(d.findViewById(R.id.iv_mute));
        assertTrue(d.findViewById(R.id.iv_mute).isSelected());
        // At least one report request, a billing tick, must have reached the server before the
        // balance is changed.
        waitFor("a billing tick", () -> host.server.requests("/api/dialogs/report") >= 1, 10);

        // The balance drops below one minute's price and the dialog record is aged by 60 before
        // the next tick. That tick must then close the dialog in the app and record close on the
        // server.
        me.diamond = 5;
        host.server.ageDialog(host.server.lastDialog(me.id + "").getString("id"), 60);
        waitFor("the call ended by a tick", () -> !d.isShowing(), 10);
        assertEquals("close", state(anchor));
        // settle follows the screen the app opens after the call, which must be the rating screen.
        Activity rate = host.settle();
        assertEquals(AnchorEvaluateActivity.class, rate.getClass());
        waitFor("the rating form", () -> ((RecyclerView) rate.findViewById(R.id.recyclerview)).getAdapter() != null, 10);
        // The amount shown is the one minute billed, 10, followed by the app's diamonds label.
        assertEquals("10" + rate.getString(R.string.diamonds), ((TextView) rate.findViewById(R.id.tv_consume_diamonds)).getText().toString());
        // A commit without a rating only toasts. After a rating of 4 and a comment, the server's
        // dialog record holds both the star count and the text.
        rate.findViewById(R.id.tv_commit).performClick();
        assertEquals("请先评分", toast());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.et_content)).setText("nice talk");
        rate.findViewById(R.id.tv_commit).performClick();
        host.settle();
        assertEquals("评价成功", toast());
        assertEquals(4, host.server.lastDialog(me.id + "").getIntValue("star"));
        assertEquals("nice talk", host.server.lastDialog(me.id + "").getString("comment"));
    }

    /** The caller cancels before an answer; connected, the other side hangs up, or I do. */
    @Test
    public void hangUpOnEitherSide() {
        Peer anchor = anchorAndLogin();
        callFromProfile(anchor);
        // Hanging up before any answer cancels the call on the server and leaves no call dialog.
        tap(callDialog().findViewById(R.id.tv_hang_up));
        host.settle();
        assertNull(callDialog());
        assertEquals("cancel", state(anchor));

        // After the cancel the user's page is still on top, so the same voice call button places
        // the second call.
        tap(host.current().findViewById(R.id.rl_voice_call));
        host.settle();
        VoiceChatDialog d = connect(anchor);
        // This time the anchor closes from its side; the app's dialog must dismiss and the rating
        // screen must follow.
        anchor.post("/api/dialogs/close", "id", host.server.lastDialog(anchor.id()).getString("id"));
        waitFor("my dialog closed", () -> !d.isShowing(), 10);
        assertEquals(AnchorEvaluateActivity.class, host.settle().getClass());
        // The rating screen is finished, and settle removes it so the user's page is back on top
        // for the third call.
        host.current().finish();
        host.settle();

        tap(host.current().findViewById(R.id.rl_voice_call));
        host.settle();
        VoiceChatDialog d2 = connect(anchor);
        // With overlay drawing allowed, narrowing the call adds a floating bubble to the window
        // manager; the last view it holds is that bubble.
        ShadowSettings.setCanDrawOverlays(true);
        tap(d2.findViewById(R.id.iv_dialog_narrow));
        assertFalse(d2.isShowing());
        List<View> floating = ((ShadowWindowManagerImpl) Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View bubble = floating.get(floating.size() - 1);
        assertTrue(bubble.findViewById(R.id.svga) != null);
        // Tapping the bubble brings back a call dialog, still showing its connected controls and
        // still accepted on the server.
        tap(bubble);
        d2 = callDialog();
        assertEquals(View.VISIBLE, d2.findViewById(R.id.ll_function).getVisibility());
        assertEquals("accept", state(anchor));
        // The close button in the dialog ends the call from this side and records close.
        tap(d2.findViewById(R.id.iv_dialog_close));
        host.settle();
        assertFalse(d2.isShowing());
        assertEquals("close", state(anchor));
    }

    /** The anchor's side: "语聊" in the hi menu invites the online users; one accepts and the call opens. */
    @Test
    public void anchorInvitesGroupAndUserAccepts() throws Exception {
        // The user is seeded, funded and online before the anchor logs in, so the invitation finds
        // exactly one online receiver.
        Peer user = new Peer("13900000003", "Jack", 1);
        user.account.diamond = 100;
        user.online();
        Activity main = loginAnchor();
        tap(main.findViewById(R.id.rl_hi));
        tap(main.findViewById(R.id.iv_group_voice));
        host.settle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof VoiceWaitDialog);
        // The wait dialog's receiver count is that single online user.
        assertEquals("1", text(wait, R.id.tv_receiver_num).trim());
        assertEquals("call", state(user));

        // The user's accept over HTTP must close the wait dialog and open the call dialog with the
        // user's nickname.
        user.post("/api/dialogs/response", "id", host.server.lastDialog(user.id()).getString("id"), "response_type", "accept");
        waitFor("the call dialog", () -> callDialog() != null, 10);
        assertFalse(wait.isShowing());
        assertEquals("Jack", text(callDialog(), R.id.tv_nickname));
        assertEquals("accept", state(user));
    }

    /** The invitation's other ends: with nobody online the server's reason is shown; an invitation nobody takes closes on its timeout. */
    @Test
    public void anchorInvitationRefusedOrTimesOut() throws Exception {
        // The user is seeded but not yet online for the first try, so the server has nobody to
        // invite and its reason is shown as a toast.
        Peer user = new Peer("13900000003", "Jack", 1);
        Activity main = loginAnchor();
        tap(main.findViewById(R.id.rl_hi));
        tap(main.findViewById(R.id.iv_group_voice));
        host.settle();
        assertEquals("当前没有在线用户，请稍后再试", toast());

        // Once the user is online, the second try opens the wait dialog. Expiring the dialog on
        // the server ends the invitation without the two-minute wait.
        user.online();
        tap(main.findViewById(R.id.iv_group_voice));
        host.settle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof VoiceWaitDialog);
        assertEquals("2分钟内无人接听将自动取消邀请", text(wait, R.id.tv_invitation_two_minutes_no_receive_cancel));
        host.server.expireDialog(host.server.lastDialog(user.id()).getString("id"));
        waitFor("the wait dialog closed", () -> !wait.isShowing(), 10);
        assertEquals("邀请已过期", toast());
        assertNull(callDialog());
    }

    /** The man's side: an anchor's invitation shows the bar on the main screen; accepting it opens the call. */
    @Test
    public void invitationBarAcceptOpensCall() {
        Peer anchor = anchorAndLogin();
        Activity main = host.current();
        // The anchor's invite names no receiver; the bar must still reach the app's main screen
        // and show the anchor's nickname.
        anchor.post("/api/dialogs/invite");
        waitFor("the invitation bar", () -> main.findViewById(R.id.rl_invitation_male_voice).getVisibility() == View.VISIBLE, 10);
        assertEquals("Lily", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        tap(main.findViewById(R.id.tv_accept));
        waitFor("the call accepted", () -> "accept".equals(state(anchor)), 10);
        waitFor("the call dialog", () -> callDialog() != null
                && callDialog().findViewById(R.id.ll_function).getVisibility() == View.VISIBLE, 10);
        // Accepting also hides the invitation bar on the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.rl_invitation_male_voice).getVisibility());
    }

    /** On the flash talk tab a man starts a random match; an anchor grabs it and the call opens. */
    @Test
    public void flashTalkMatchesAnAnchor() throws Exception {
        Peer anchor = new Peer("13900000002", "Lily", 0);
        anchor.account.userType = 1;
        // The anchor is online before the login, so the flash talk tab counts one available
        // anchor.
        anchor.online();
        Activity main = login("13900000001", "Tom", 1);
        tap(main.findViewById(R.id.tv_flash_talk));
        host.settle();
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_current_number)).getText().toString());
        tap(main.findViewById(R.id.tv_start_flash));
        host.settle();
        Dialog match = ShadowDialog.getLatestDialog();
        assertTrue(match instanceof FlashTalkMatchDialog);
        assertTrue(match.isShowing());

        // The anchor accepts the match's dialog over HTTP, taking the random match.
        anchor.post("/api/dialogs/response", "id", host.server.lastDialog(anchor.id()).getString("id"), "response_type", "accept");
        waitFor("the call dialog", () -> callDialog() != null, 10);
        assertEquals("accept", state(anchor));
    }

    /** A random match that fails: no anchor grabs the match before its timeout; the match closes and the fail dialog tells why. */
    @Test
    public void flashTalkWithoutMatchShowsFailDialog() {
        Activity main = login("13900000001", "Tom", 1);
        tap(main.findViewById(R.id.tv_flash_talk));
        host.settle();
        tap(main.findViewById(R.id.tv_start_flash));
        host.settle();
        Dialog match = ShadowDialog.getLatestDialog();
        assertTrue(match instanceof FlashTalkMatchDialog);
        // Expiring the match's dialog ends it at once. The app must close the match dialog, show
        // the fail dialog, and leave the server record in the timeout state.
        host.server.expireDialog(host.server.lastDialog(me.id + "").getString("id"));
        waitFor("the fail dialog", () -> ShadowDialog.getLatestDialog() instanceof FlashMatchFailDialog, 10);
        assertFalse(match.isShowing());
        assertEquals("暂时没有匹配到合适的主播，请稍后再试", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        assertEquals("timeout", host.server.lastDialog(me.id + "").getString("state"));
    }

    /** Missed calls list the caller; a tap calls back (from=history), the swipe menu deletes the entry. */
    @Test
    public void missedCallsCallBackAndDelete() {
        Peer anchor = anchorAndLogin();
        // An incoming call from the anchor that is refused leaves one entry in the missed calls
        // list.
        anchor.post("/api/dialogs/call", "receiver_id", me.id + "");
        waitFor("the incoming call", () -> callDialog() != null, 10);
        tap(callDialog().findViewById(R.id.tv_refuse));
        host.settle();

        Activity main = host.current();
        // MainActivity stays at the bottom of the started screens, so its mailbox views can be
        // tapped again later in the test.
        tap(main.findViewById(R.id.tv_mailbox));
        tap(main.findViewById(R.id.rl_missed_call));
        Activity missed = host.settle();
        assertEquals(MissedCallActivity.class, missed.getClass());
        RecyclerView list = missed.findViewById(R.id.recyclerview);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 1, 10);
        assertTrue(AppHost.texts(list).contains("Lily"));
        // Tapping the entry calls the anchor back; the server records a new call and the call
        // dialog shows the anchor's nickname.
        tap(list.getChildAt(0));
        host.settle();
        assertEquals("Lily", text(callDialog(), R.id.tv_nickname));
        assertEquals("call", state(anchor));
        tap(callDialog().findViewById(R.id.tv_hang_up));
        host.settle();

        // The missed calls screen is started anew after the hang-up, and its reloaded list must
        // still hold the one entry.
        host.start(new Intent(host.app, MissedCallActivity.class));
        RecyclerView list2 = host.current().findViewById(R.id.recyclerview);
        waitFor("the list", () -> list2.getAdapter().getItemCount() == 1, 10);
        ((SwipeMenuRecyclerView) list2).smoothOpenRightMenu(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list2.draw(new Canvas(Bitmap.createBitmap(list2.getWidth(), list2.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(clickableWithText(list2.getChildAt(0), "删除"));
        host.settle();
        // Deleting the only entry empties the adapter and shows the empty view.
        assertEquals(0, list2.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.ll_empty).getVisibility());

        tap(main.findViewById(R.id.rl_call_record));
        Activity history = host.settle();
        assertEquals(CallRecordActivity.class, history.getClass());
        RecyclerView calls = history.findViewById(R.id.recyclerview);
        // Both the adapter count and the laid-out child count must reach 1, so getChildAt(0) below
        // is a real row.
        waitFor("the call history", () -> calls.getAdapter().getItemCount() == 1 && calls.getChildCount() == 1, 10);
        assertTrue(AppHost.texts(calls.getChildAt(0)).contains("Lily"));
        // A tap on a history row opens the caller's user page.
        tap(calls.getChildAt(0));
        assertEquals(UserDetailActivity.class, host.settle().getClass());
    }

    /** An anchor on the grab chat tab gets a man's flash request pushed into the list and grabs it. */
    @Test
    public void grabChatTakesAFlashRequest() {
        // The man only needs an account; his flash_call request is pushed into the anchor's grab
        // list.
        Peer man = new Peer("13900000003", "Jack", 1);
        Activity main = loginAnchor();
        tap(main.findViewById(R.id.tv_grab_chat));
        host.settle();
        GrabChatFragment tab = null;
        // Keeps the last GrabChatFragment among the activity's fragments; if there is none, tab
        // stays null and the next line throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            tab = f instanceof GrabChatFragment ? (GrabChatFragment) f : tab;
        }
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
        man.post("/api/dialogs/flash_call");
        waitFor("the request in the list", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10);
        assertEquals("Jack", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        // Grabbing records accept on the server, opens the connected call and removes the request
        // from the list.
        tap(list.getChildAt(0).findViewById(R.id.tv_rob));
        waitFor("the call accepted", () -> "accept".equals(state(man)), 10);
        waitFor("the call connected", () -> callDialog() != null
                && callDialog().findViewById(R.id.ll_function).getVisibility() == View.VISIBLE, 10);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Searches depth first for the first TextView whose text equals the given one, then climbs
     * from it to its nearest clickable ancestor, or itself, so the tap reaches the view holding
     * the listener; returns null when no text matches.
     */
    private static View clickableWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View p = v;
            while (!p.isClickable()) {
                p = (View) p.getParent();
            }
            return p;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's user as an anchor (user_type 1). */
    private Activity loginAnchor() {
        // asAnchor is set before login reads it, so the seeded account gets userType 1 and stays
        // so for the rest of the test.
        asAnchor = true;
        return login("13900000001", "Rose", 0);
    }
}
