/*
 * Drives the app's chat features end to end under Robolectric. Each test logs a member in through
 * the phone-login screens and creates other members as Peer objects, which call the backend with
 * HTTP form POSTs. It then taps views and checks two things: what the screen shows and what
 * host.server records. AppHost holds the app and the backend, and host.settle() lets the app
 * process pending work and returns an Activity that the tests treat as the one now shown. The
 * field me must hold the logged-in account before a peer sends to it. View helpers search the
 * window's tree recursively, and waitFor polls the main looper until a text appears.
 */
package com.tordavel.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tordavel.app.activity.P2PChatActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.WebActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the Android framework on the JVM, so activities, dialogs, views and the main
 * looper are all driven from the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    /**
     * Account of the member logged in on the app. Peer.send and the host.server.chats lookups use
     * its id, so it is set before any peer sends to it.
     */
    private Store.Account me;

    @After
    public void tearDown() {
        // Stops the host after each test, including failing ones, so nothing it runs outlives the
        // test.
        host.stop();
    }

    /** Logs in through the phone login screen as a seeded member and returns the main screen. */
    private Activity login(String mobile, String nickname, int sex) {
        // The account must exist on the server before the SMS login runs. It is also kept in me
        // for the later assertions.
        me = host.server.seedUser(mobile, nickname, sex, "25");
        return loginSeeded(mobile);
    }

    private Activity loginSeeded(String mobile) {
        // The screens are driven in order: phone-login entry, number, request code, enter code,
        // submit. Each settle lets the click's work finish before the next view is looked up.
        Activity a = host.launch();
        // The phone-login entry opens a new activity, and the finds that follow use the one settle
        // returns.
        a.findViewById(R.id.rl_phone_login).performClick();
        a = host.settle();
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        // Requesting a code makes the server record one for this number. The settle below must run
        // before lastSmsCode reads it back.
        a.findViewById(R.id.tv_send_verification_code).performClick();
        host.settle();
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(host.server.lastSmsCode(mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        // Whatever activity follows the login is returned, and callers treat it as the main
        // screen.
        return host.settle();
    }

    /** A form POST to the backend with this session, as another client would send it. */
    private JSONObject request(String sid, String path, String... kv) {
        try {
            // The sid is always the first field, and kv holds name/value pairs. An odd-length kv
            // throws ArrayIndexOutOfBoundsException on kv[i + 1], wrapped like any failure below.
            StringBuilder body = new StringBuilder("sid=" + sid);
            for (int i = 0; i < kv.length; i += 2) {
                // Only values are URL-encoded; names go in raw. Example: sid "s1" with kv
                // {"user_id","7","content","a b"} gives the body "sid=s1&user_id=7&content=a+b".
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST carrying the body
            // written below.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status, so a failed request ends in the
            // catch rather than in parsing.
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not above zero.
                while ((n = in.read(buf)) > 0) {
                    bo.write(buf, 0, n);
                }
            }
            return JSONObject.parseObject(new String(bo.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Checked exceptions are wrapped so the tests need no throws clause, and the cause
            // stays attached to the failure.
            throw new IllegalStateException(e);
        }
    }

    /** Another member on another phone, talking to the server over HTTP. */
    private class Peer {
        /**
         * The server-side account, seeded directly. Tests change its fields, such as userType or
         * weixin, to set up what the server will answer.
         */
        final Store.Account account;
        /**
         * Starts empty, so the first call below goes out with an empty sid. Each later call uses
         * the sid the server returned last.
         */
        String sid = "";

        Peer(String mobile, String nickname, int sex) {
            account = host.server.seedUser(mobile, nickname, sex, "23");
            // The order is required: device activation returns a first sid, and send_auth_code
            // runs under it and returns an sms_token. mobile_login then needs that token plus the
            // code, and its sid replaces the device one.
            sid = call("/api/devices/active", "imei", mobile).getString("sid");
            String token = call("/api/users/send_auth_code", "mobile", mobile, "sms_type", "login").getString("sms_token");
            sid = call("/api/users/mobile_login", "mobile", mobile, "sms_token", token,
                    "auth_code", host.server.lastSmsCode(mobile)).getString("sid");
        }

        JSONObject call(String path, String... kv) {
            // Every peer request goes through the outer request with this peer's current session.
            return request(sid, path, kv);
        }

        void say(Store.Account to, String text) {
            // say settles after sending so the app can handle whatever the server pushes before
            // the test looks at the screen. send alone leaves that to a later settle or waitFor.
            send(to, text);
            host.settle();
        }

        void send(Store.Account to, String text) {
            // The receiver id goes as a decimal string, and the content type text/normal marks a
            // plain text message.
            JSONObject r = call("/api/chats/create", "user_id", String.valueOf(to.id), "content_type", "text/normal", "content", text);
            // Only error 0 passes. On any other value, the assertion message is the whole reply.
            assertEquals(r.toJSONString(), 0, (int) r.getInteger("error"));
        }
    }

    /** The visible text view showing exactly this text, or null. */
    private static View findText(View root, String text) {
        // A view that is not VISIBLE is skipped with its whole subtree, so text inside hidden
        // containers never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals accepts any CharSequence, styled text included, and needs the full text to
        // match, not a substring.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            // Depth-first in child order, so the first match in layout order is returned.
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Runs the main looper in short steps until the screen shows this text (at most 5 s). */
    private View waitFor(Activity a, String text) {
        // 100 rounds of 50 ms looper time give at most 5 s of simulated time. The real 20 ms sleep
        // each round lets work on other threads make progress between rounds.
        for (int i = 0; i < 100; i++) {
            // idleFor moves the paused main looper's clock forward and runs the tasks that fall
            // due, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View v = findText(a.getWindow().getDecorView(), text);
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops the polling early and falls through to the failure below.
                break;
            }
        }
        // The failure message carries every text on the screen, so a missed wait shows what was
        // there instead.
        throw new AssertionError("not shown: " + text + "\n" + screen(a));
    }

    private String screen(Activity a) {
        // AppHost.texts renders the tree as text. The assertions look for entries of the form "id:
        // text", such as "tv_unread_count: 2".
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /** The row of the conversation list whose nickname is this. */
    private View chatRow(Activity main, String nickname) {
        // name is used without a null check, so a nickname that is not shown ends in a
        // NullPointerException in the loop below.
        View name = findText(main.getWindow().getDecorView(), nickname);
        View row = name;
        // Climbs from the nickname's text view to the direct child of the RecyclerView, which is
        // the row that takes clicks and long clicks.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Messages arrive over the socket, the list shows them with unread counts, a tap opens the chat and reports reading. */
    @Test
    public void receivedMessagesListedWithUnreadCountAndOpenedFromList() {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        // send rather than say: waitFor below does the settling while it polls for the top tip.
        lily.send(me, "你好呀");
        // not on the mailbox tab: the top tip tells of the message
        waitFor(main, "你好呀");
        host.settle();
        lily.say(me, "在吗");
        // The mailbox tab shows the conversation list built from both messages.
        main.findViewById(R.id.tv_mailbox).performClick();
        host.settle();
        String list = screen(main);
        assertTrue(list, list.contains("tv_nickname: 莉莉") && list.contains("tv_content: 在吗"));
        // Two unread messages from one sender, so both counters read 2.
        assertTrue(list, list.contains("tv_unread_count: 2") && list.contains("tv_un_read: 2"));
        // the server's notice for the mailbox shows above the list; closing it tells the server
        assertTrue(list, list.contains("tv_notice: 开通VIP"));
        // firstVisible takes the first visible close icon in tree order, which here belongs to the
        // notice above the list.
        firstVisible(main.getWindow().getDecorView(), R.id.iv_close).performClick();
        host.settle();
        assertTrue(!screen(main).contains("开通VIP"));
        // The notice is read back with the app's own session; after closing, its content comes
        // back empty.
        assertEquals("", request(com.app.model.RuntimeData.getInstance().getSid(), "/api/notices", "location", "box").getString("content"));
        // both frames were acknowledged to the server (the acknowledgements go out on their own threads)
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; host.settle()) {
            boolean delivered = true;
            for (JSONObject c : host.server.chats(lily.account.id, me.id)) {
                // &= keeps delivered true only if every message between the two accounts has the
                // flag.
                delivered &= c.getBooleanValue("delivered");
            }
            if (delivered) {
                break;
            }
        }
        // The chat has not been opened yet, so each message must be delivered but still unread.
        for (JSONObject c : host.server.chats(lily.account.id, me.id)) {
            assertTrue(c.toJSONString(), c.getBooleanValue("delivered") && !c.getBooleanValue("read"));
        }

        // Opening the chat is the step that reports reading, and the loop below checks that every
        // message is now read on the server.
        chatRow(main, "莉莉").performClick();
        Activity chat = host.settle();
        assertEquals(P2PChatActivity.class, chat.getClass());
        String shown = screen(chat);
        assertTrue(shown, shown.contains("莉莉") && shown.contains("你好呀") && shown.contains("在吗"));
        for (JSONObject c : host.server.chats(lily.account.id, me.id)) {
            assertTrue(c.toJSONString(), c.getBooleanValue("read"));
        }
        // while the chat is open, a new message shows in it and is reported read at once
        lily.say(me, "今晚有空吗");
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.recyclerview);
        // Scrolls to the last item so the RecyclerView binds its row and the new text can be found
        // on screen.
        messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(screen(chat), screen(chat).contains("今晚有空吗"));
        // Index 2 is the third message from this sender in the order the test sent them, the one
        // said while the chat was open.
        assertTrue(host.server.chats(lily.account.id, me.id).get(2).getBooleanValue("read"));
        // The app's static unread total is 0 because the open chat reported every message read.
        assertEquals(0, com.app.model.dao.bean.ChatListDM.totalUnReadCount);
    }

    /** A message the server recalls becomes its tip in the open chat and when the chat is reopened; later messages still arrive. */
    @Test
    public void recalledMessageShowsTipAndDeliveryGoesOn() {
        Activity main = login("13800000001", "小明", 1);
        Peer peer = new Peer("13800000003", "晓雯", 2);
        peer.say(me, "第一条");
        main.findViewById(R.id.tv_mailbox).performClick();
        host.settle();
        chatRow(main, "晓雯").performClick();
        Activity chat = host.settle();
        peer.say(me, "说错了");
        waitFor(chat, "说错了");
        // get(1) is the peer's second message. The recall happens on the server, and the open chat
        // must learn of it from there.
        host.server.recallChat(host.server.chats(peer.account.id, me.id).get(1).getString("id"));
        // The recalled message is replaced in the open chat by a tip naming the sender.
        waitFor(chat, "晓雯撤回了一条消息");
        peer.say(me, "还在吗");
        waitFor(chat, "还在吗");
        // Back closes the chat. Reopening it below checks that the recall was kept in the stored
        // history, not only shown once.
        chat.onBackPressed();
        host.settle();
        chatRow(main, "晓雯").performClick();
        chat = host.settle();
        String shown = screen(chat);
        assertTrue(shown, shown.contains("第一条") && shown.contains("晓雯撤回了一条消息") && shown.contains("还在吗"));
        // The recalled text itself must be gone from the reopened history.
        assertTrue(shown, !shown.contains("说错了"));
    }

    /** The chat opens from a user's page, from a link such as a notification's, and from the top tip's reply button. */
    @Test
    public void chatOpensFromUserPageLinkAndTopTip() {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        // The extra "str" carries the partner's user id as a string, and the checks below read the
        // same extra from the chat's intent.
        main.startActivity(new Intent(main, UserDetailActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity page = host.settle();
        page.findViewById(R.id.rl_private_message).performClick();
        Activity chat = host.settle();
        assertEquals(P2PChatActivity.class, chat.getClass());
        assertEquals(String.valueOf(lily.account.id), chat.getIntent().getStringExtra("str"));
        waitFor(chat, "莉莉");
        // Each route is closed and settled before the next one, so the next settle returns the
        // chat it opened.
        chat.finish();
        host.settle();

        com.app.controller.AppController.getMainApiImpl().openUrl("app://chats/send?receiver_id=" + lily.account.id);
        chat = host.settle();
        assertEquals(P2PChatActivity.class, chat.getClass());
        waitFor(chat, "莉莉");
        chat.finish();
        page.finish();
        host.settle();

        // the list of members I follow, on the mailbox's second tab
        request(com.app.model.RuntimeData.getInstance().getSid(), "/api/friends/follow", "user_id", String.valueOf(lily.account.id));
        main.findViewById(R.id.tv_mailbox).performClick();
        host.settle();
        // The tab label may not take clicks itself, so tap passes the click to its nearest
        // clickable ancestor.
        tap(findText(main.getWindow().getDecorView(), "关注"));
        host.settle();
        tap(findText(main.getWindow().getDecorView(), "莉莉"));
        chat = host.settle();
        assertEquals(P2PChatActivity.class, chat.getClass());
        assertEquals(String.valueOf(lily.account.id), chat.getIntent().getStringExtra("str"));
        chat.finish();
        host.settle();
        // Leaving the mailbox for the home tab, so the next message shows as the top tip rather
        // than in the list.
        main.findViewById(R.id.tv_home).performClick();
        host.settle();

        lily.send(me, "快回我");
        // The tip is looked for in the foreground activity's window, found through host.current().
        waitFor(host.current(), "快回我");
        findText(host.current().getWindow().getDecorView(), "立即回复").performClick();
        chat = host.settle();
        assertEquals(P2PChatActivity.class, chat.getClass());
        assertTrue(screen(chat), screen(chat).contains("快回我"));
    }

    /**
     * A text typed in the chat goes to the server and shows as sent, and the offline anchor's assistant
     * answers it with her preset; a refused one is marked and its reason shown.
     */
    @Test
    public void sendTextAndFailedSendMarked() {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        // The peer's account type is set on the seeded account before the assistant preset and
        // switch are set up through the API.
        lily.account.userType = 1;
        lily.call("/api/assistant_messages/create", "content_type", "text/normal", "content", "我在忙，稍后回你");
        lily.call("/api/users/update_properties", "chat_assistant", "1");
        host.server.moderate(String.valueOf(lily.account.id));
        main.startActivity(new Intent(main, P2PChatActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity chat = host.settle();
        ((EditText) chat.findViewById(R.id.et_content)).setText("你好，认识一下");
        chat.findViewById(R.id.iv_send).performClick();
        host.settle();
        // A send that succeeds clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
        assertTrue(screen(chat), screen(chat).contains("你好，认识一下"));
        List<JSONObject> sent = host.server.chats(me.id, lily.account.id);
        assertEquals(1, sent.size());
        // The stored content is itself a JSON string, so it is parsed a second time to read the
        // text inside.
        assertEquals("你好，认识一下", JSONObject.parseObject(sent.get(0).getString("content")).getString("content"));
        // No visible resend icon means the message is not marked as failed.
        assertEquals(0, visibleCount(chat, R.id.iv_resend));
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.recyclerview);
        messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(screen(chat), screen(chat).contains("我在忙，稍后回你"));
        // The first entry of the conversation cache shows the assistant's reply as the latest
        // content.
        assertEquals("我在忙，稍后回你", com.app.model.dao.bean.ChatListDM.cache().get(0).getContent());

        // After the block, the server refuses the next send and its reason comes back as a toast.
        lily.call("/api/friends/black", "user_id", String.valueOf(me.id));
        ((EditText) chat.findViewById(R.id.et_content)).setText("还在吗");
        chat.findViewById(R.id.iv_send).performClick();
        host.settle();
        assertEquals("对方已将你拉黑，消息无法送达", toast());
        // Still one stored message, so the refused one never joined the server's list. Its row now
        // shows the resend icon.
        assertEquals(1, host.server.chats(me.id, lily.account.id).size());
        assertEquals(1, visibleCount(chat, R.id.iv_resend));

        // once unblocked, a tap on the failed message sends it again
        lily.call("/api/friends/unblack", "user_id", String.valueOf(me.id));
        // Tapping the resend icon sends the failed message again, and this time the server stores
        // it.
        firstVisible(chat.getWindow().getDecorView(), R.id.iv_resend).performClick();
        host.settle();
        assertEquals(2, host.server.chats(me.id, lily.account.id).size());
        assertEquals(0, visibleCount(chat, R.id.iv_resend));
    }

    private static int visibleCount(Activity a, int id) {
        // Counts only views that are themselves visible and sit under visible parents, since
        // collect prunes hidden subtrees.
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, out);
        return out.size();
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE stops the descent, so its children are never counted even if
        // they are visible themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The view is checked before its children, so results come in pre-order and firstVisible
        // takes the outermost first.
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** A long-pressed conversation is deleted here and on the server; "clear all" after confirming wipes the rest. */
    @Test
    public void deleteOneConversationThenClearAll() {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        Peer mia = new Peer("13800000003", "米娅", 2);
        lily.say(me, "你好呀");
        mia.say(me, "嗨");
        main.findViewById(R.id.tv_mailbox).performClick();
        host.settle();
        assertTrue(screen(main).contains("莉莉") && screen(main).contains("米娅"));

        // A long click on the row opens a PopupWindow, and Robolectric keeps the latest one on the
        // application's shadow.
        chatRow(main, "莉莉").performLongClick();
        android.widget.PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        findText(menu.getContentView(), "删除").performClick();
        host.settle();
        assertTrue(screen(main), !screen(main).contains("莉莉") && screen(main).contains("米娅"));
        // Deletion is per member: my id joins deleted_by for that conversation, and the other
        // conversation's list stays empty.
        assertTrue(host.server.chats(lily.account.id, me.id).get(0).getJSONArray("deleted_by").contains(me.id));
        assertTrue(host.server.chats(mia.account.id, me.id).get(0).getJSONArray("deleted_by").isEmpty());

        main.findViewById(R.id.iv_clear_all_message).performClick();
        // Clear all asks in a dialog first, and only its confirm button wipes the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        host.settle();
        assertTrue(screen(main), !screen(main).contains("米娅") && screen(main).contains("暂无消息"));
        assertTrue(host.server.chats(mia.account.id, me.id).get(0).getJSONArray("deleted_by").contains(me.id));
        // findAll(null) reads every stored message row from the local database, and none may
        // remain after clearing.
        assertEquals(0, com.app.model.dao.bean.ChatMsgDM.dbOperator().findAll(null).size());
    }

    /** Asking for a WeChat in the chat: -401 offers VIP, -402 asks to confirm the fee and then pays, other errors are toasted. */
    @Test
    public void paidContactRules() {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        // The contact is set straight on the server account, so the paid lookup has something to
        // return.
        lily.account.weixin = "lily_wx88";
        main.startActivity(new Intent(main, P2PChatActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity chat = host.settle();

        // The member has no VIP yet, so asking for the contact offers VIP in a dialog, the -401
        // case.
        chat.findViewById(R.id.tv_find_weixin).performClick();
        host.settle();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(screen(ask), screen(ask).contains("开通VIP会员后才能查看联系方式"));
        // Confirming opens the VIP page in a WebActivity, which is closed again before the next
        // case.
        ask.findViewById(R.id.tv_confirm).performClick();
        Activity vip = host.settle();
        assertEquals(WebActivity.class, vip.getClass());
        vip.finish();
        host.settle();

        // VIP until one day from now in Unix seconds (now + 86400) and 120 diamonds, both set
        // directly on the account.
        me.vipExpireAt = System.currentTimeMillis() / 1000 + 86400;
        me.diamond = 120;
        chat.findViewById(R.id.tv_find_weixin).performClick();
        host.settle();
        ask = ShadowDialog.getLatestDialog();
        assertTrue(screen(ask), screen(ask).contains("消耗50钻石"));
        // Confirming the fee takes 50 of the 120 diamonds, leaving 70. A dialog then shows the
        // contact, and the chat's diamond label updates.
        ask.findViewById(R.id.tv_confirm).performClick();
        host.settle();
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(screen(tip), screen(tip).contains("微信：lily_wx88"));
        assertEquals(70, me.diamond);
        assertEquals("钻石：70", ((android.widget.TextView) chat.findViewById(R.id.tv_diamonds)).getText().toString());

        // The other contact field is not set on the account, so the server's error is shown only
        // as a toast.
        chat.findViewById(R.id.tv_find_qq).performClick();
        host.settle();
        assertEquals("对方未公开该联系方式", toast());
    }

    private static String screen(android.app.Dialog d) {
        // Same rendering as screen(Activity), but for a dialog, which has its own window.
        return AppHost.texts(d.getWindow().getDecorView());
    }

    /** An anchor greets her followers and everyone she has talked with from the home tab's "hi" menu and sees the result. */
    @Test
    public void anchorBroadcastsGreeting() throws Exception {
        Peer tom = new Peer("13800000002", "汤姆", 1);
        Peer jack = new Peer("13800000003", "杰克", 1);
        // The anchor is seeded and given userType 1 before loginSeeded runs, an order login cannot
        // give because it logs in right after seeding.
        me = host.server.seedUser("13800000001", "莉莉", 2, "22");
        me.userType = 1;
        // Two recipients are set up: one peer has written to the anchor and the other follows her,
        // so the result counts 2.
        tom.call("/api/chats/create", "user_id", String.valueOf(me.id), "content_type", "text/normal", "content", "你好");
        jack.call("/api/friends/follow", "user_id", String.valueOf(me.id));
        Activity main = loginSeeded("13800000001");

        main.findViewById(R.id.rl_hi).performClick();
        main.findViewById(R.id.iv_home_text).performClick();
        android.app.Dialog send = ShadowDialog.getLatestDialog();
        // With the text empty, the send is refused by a toast before anything reaches the server.
        send.findViewById(R.id.tv_start_group_send).performClick();
        assertEquals("请输入群发内容", toast());
        ((EditText) send.findViewById(R.id.et_content)).setText("今晚八点直播，来找我聊天呀");
        send.findViewById(R.id.tv_start_group_send).performClick();
        host.settle();
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(screen(result), screen(result).contains("已发送给2位用户"));
        // The peer who wrote to her gets the greeting as text/normal, and the follower gets
        // exactly one message.
        assertEquals("text/normal", host.server.chats(me.id, tom.account.id).get(0).getString("content_type"));
        assertEquals(1, host.server.chats(me.id, jack.account.id).size());
        result.dismiss();

        // the picture greeting: a picture is needed, then it is picked, uploaded and sent to both
        java.io.File photo = new java.io.File(host.app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "me.jpg");
        // Writes a real 80x60 JPEG into the app's external DCIM folder, so the picker and the
        // upload have a file they can decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Gallery.photo must be set before the provider is queried, since its single row returns
        // this path.
        Gallery.photo = photo.getAbsolutePath();
        // Registers Gallery under the MediaStore authority "media", so the picker's media queries
        // reach it.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        main.findViewById(R.id.iv_home_image).performClick();
        send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.tv_start_group_send).performClick();
        assertEquals("请选择图片", toast());
        send.findViewById(R.id.iv_select_image).performClick();
        Activity picker = host.settle();
        android.widget.GridView grid = (android.widget.GridView) firstOf(picker.getWindow().getDecorView(), android.widget.GridView.class);
        // performItemClick with a view built for position 0 picks the only photo in the grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // After the pick, the main screen is in front again, with the greeting dialog still open
        // for the send.
        assertEquals(main, host.settle());
        send.findViewById(R.id.tv_start_group_send).performClick();
        host.settle();
        result = ShadowDialog.getLatestDialog();
        assertTrue(screen(result), screen(result).contains("已发送给2位用户"));
        // get(1) is the follower's second message, the picture after the text greeting.
        assertEquals("image/normal", host.server.chats(me.id, jack.account.id).get(1).getString("content_type"));
    }

    /** The text of the latest toast, plain or in the app's own toast layout. */
    private static String toast() {
        // The app's own toasts carry their text in txt_toast_message inside their view. Other
        // toasts fall back to Robolectric's record of the latest toast text.
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.txt_toast_message) != null) {
            return ((android.widget.TextView) t.getView().findViewById(R.id.txt_toast_message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view as a finger would: the nearest clickable view holding it takes the click. */
    private static void tap(View v) {
        // Climbs parents until one is clickable. Example: a label inside a clickable row sends the
        // click to the row.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View firstVisible(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        // get(0) throws IndexOutOfBoundsException when no visible view has this id.
        return out.get(0);
    }

    /** The anchor's chat assistant: needs a preset to switch on; a text preset is added (checked), listed, deleted. */
    @Test
    public void chatAssistantPresets() throws Exception {
        me = host.server.seedUser("13800000001", "莉莉", 2, "22");
        me.userType = 1;
        Activity main = loginSeeded("13800000001");
        // Person tab, then the workbench, then the chat-assistant entry, each settle returning the
        // screen just opened.
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        main.findViewById(R.id.tv_workbench).performClick();
        Activity bench = host.settle();
        bench.findViewById(R.id.rl_chat_assistant).performClick();
        Activity assistant = host.settle();
        assertEquals(com.tordavel.app.activity.ChatAssistantActivity.class, assistant.getClass());

        // Switching on with no preset is refused: a toast shows and the account's flag stays 0.
        assistant.findViewById(R.id.sb_chat_assistant).performClick();
        assertEquals("请先添加自动回复的消息", toast());
        assertEquals(0, me.chatAssistant);

        firstVisible(assistant.getWindow().getDecorView(), R.id.rl_add_content).performClick();
        host.settle();
        // The add dialog lists preset kinds by label, and tapping the text one opens the editor.
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文字"));
        Activity add = host.settle();
        add.findViewById(R.id.tv_save).performClick();
        // Saving an empty text is refused with a toast, and the editor stays open.
        assertEquals("请输入内容", toast());
        ((EditText) add.findViewById(R.id.et_content)).setText("你好呀，我现在不在，稍后回复你，先看看我的动态吧");
        add.findViewById(R.id.tv_save).performClick();
        // The long text is refused by the 20-character limit the toast names, and nothing is
        // saved.
        assertEquals("文字消息不能超过20个字", toast());
        ((EditText) add.findViewById(R.id.et_content)).setText("你好呀，稍后回复你");
        add.findViewById(R.id.tv_save).performClick();
        // A valid save returns to the assistant screen, which lists the new preset.
        assistant = host.settle();
        assertEquals(com.tordavel.app.activity.ChatAssistantActivity.class, assistant.getClass());
        assertTrue(screen(assistant), screen(assistant).contains("你好呀，稍后回复你"));
        assertEquals(1, serverPresets());

        firstVisible(assistant.getWindow().getDecorView(), R.id.rl_add_content).performClick();
        host.settle();
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "语音"));
        add = host.settle();
        // The first click starts recording. The recorder's file path is read right after so bytes
        // can be written into that file.
        add.findViewById(R.id.ll_start_record).performClick();
        String path = com.braletia.chatinput.voice.AudioRecorder.getInstance(com.app.util.FileUtil.getAudioCachePath()).getFilePath();
        // A few bytes go into the file so the recording is not empty when it stops.
        java.nio.file.Files.write(new java.io.File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // 3500 ms of looper time passes between start and stop, and the list later shows the
        // duration as 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        add.findViewById(R.id.ll_start_record).performClick();
        add.findViewById(R.id.tv_save).performClick();
        assistant = host.settle();
        assertEquals(com.tordavel.app.activity.ChatAssistantActivity.class, assistant.getClass());
        assertEquals(2, serverPresets());
        assertTrue(screen(assistant), screen(assistant).contains("tv_duration: 4\""));

        // With presets present, the switch now turns the server flag on.
        assistant.findViewById(R.id.sb_chat_assistant).performClick();
        host.settle();
        assertEquals(1, me.chatAssistant);

        // The first visible close icon removes the text preset, leaving only the voice one on the
        // server.
        firstVisible(assistant.getWindow().getDecorView(), R.id.iv_close).performClick();
        host.settle();
        assertTrue(screen(assistant), !screen(assistant).contains("你好呀，稍后回复你"));
        assertEquals(1, serverPresets());
    }

    /** The presets the server lists for the member logged in on the app, read with the app's session. */
    private int serverPresets() {
        // Counts the entries of the assistant_messages array in the reply.
        return request(com.app.model.RuntimeData.getInstance().getSid(), "/api/assistant_messages")
                .getJSONArray("assistant_messages").size();
    }

    /** Holds the voice button for about this long while the microphone writes into the recorder's file, then lets go. */
    private void holdToRecord(View button, long millis) throws Exception {
        // Down and up share t as their down time, and the up event is stamped t + millis, so the
        // gesture spans the whole hold.
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The long click starts recording, and idle runs the work it posted before the file path
        // is read.
        button.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        String path = com.braletia.chatinput.voice.AudioRecorder.getInstance(com.app.util.FileUtil.getAudioCachePath()).getFilePath();
        // Bytes go into the file so it is not empty when the press ends.
        java.nio.file.Files.write(new java.io.File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // The release follows a real-time wait of millis. The test below expects a 200 ms hold to
        // send nothing and a 1500 ms hold to be sent.
        Thread.sleep(millis);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A voice message held on the voice button is uploaded, sent and shown; a too-short one is dropped. */
    @Test
    public void sendVoiceMessage() throws Exception {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        main.startActivity(new Intent(main, P2PChatActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity chat = host.settle();
        // The voice icon switches the input to the hold-to-talk button used below.
        chat.findViewById(R.id.iv_voice).performClick();
        View voice = chat.findViewById(R.id.btn_voice);
        holdToRecord(voice, 200);
        host.settle();
        // The 200 ms hold stored no message on the server.
        assertEquals(0, host.server.chats(me.id, lily.account.id).size());

        holdToRecord(voice, 1500);
        host.settle();
        List<JSONObject> sent = host.server.chats(me.id, lily.account.id);
        assertEquals(1, sent.size());
        assertEquals("audio/normal", sent.get(0).getString("content_type"));
        JSONObject audio = JSONObject.parseObject(sent.get(0).getString("content"));
        // The duration is at least 1 and the audio URL points at the server's base URL, so the
        // upload finished before the message was sent.
        assertTrue(audio.toJSONString(), audio.getLongValue("duration") >= 1 && audio.getString("audio_url").startsWith(host.server.baseUrl()));
        // The conversation cache shows a placeholder for the audio message, not its URL.
        assertEquals("[语音]", com.app.model.dao.bean.ChatListDM.cache().get(0).getContent());
        assertEquals(0, visibleCount(chat, R.id.iv_resend));

        // another app holds the audio: recording can't start and the user is told
        shadowOf((android.media.AudioManager) chat.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // With the audio-focus request set to fail, a long press shows the error toast instead of
        // starting to record.
        voice.performLongClick();
        assertEquals("录音出错了", toast());
    }

    /** The device's camera app: it answers the capture request the activity started, writing a photo where asked. */
    private void takePictureFor(Activity a) throws Exception {
        // Takes the capture intent the activity started for a result. If the activity started
        // none, the next line has no intent to read.
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        android.net.Uri out = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo is written into the app's external Pictures folder under the last path segment
        // of EXTRA_OUTPUT, the name the activity asked for.
        java.io.File file = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "jpg", file);
        // Returns RESULT_OK with an empty intent, so the photo can only be found through the file
        // written above.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    /** A photo taken with the camera from the chat is uploaded through OSS and sent as an image. */
    @Test
    public void sendCameraPhoto() throws Exception {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves to
        // a handler.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.startActivity(new Intent(main, P2PChatActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity chat = host.settle();
        chat.findViewById(R.id.iv_camera).performClick();
        takePictureFor(chat);
        host.settle();
        List<JSONObject> sent = host.server.chats(me.id, lily.account.id);
        assertEquals(1, sent.size());
        assertEquals("image/normal", sent.get(0).getString("content_type"));
        JSONObject image = JSONObject.parseObject(sent.get(0).getString("content"));
        // The size is stored as width "X" height of the 64x48 image written by takePictureFor.
        assertEquals("64X48", image.getString("size"));
        // The image URL starts with the server's base URL, so it was uploaded before the message
        // was sent.
        assertTrue(image.toJSONString(), image.getString("big_url").startsWith(host.server.baseUrl()));
        assertEquals("[图片]", com.app.model.dao.bean.ChatListDM.cache().get(0).getContent());
        assertEquals(0, visibleCount(chat, R.id.iv_resend));
    }

    /** The device's media store, holding one photo in its gallery. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static, so the test sets it before Robolectric creates the provider. It holds the path
         * of the only photo the provider lists.
         */
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection becomes the columns, and addRow throws unless it has exactly
            // five. Each row holds an id, the photo path, a mime type, and the width and height of
            // the written image.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{1L, photo, "image/jpeg", 80, 60});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Inserts, deletes and updates change nothing: the provider serves only its one
            // queried row.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo picked from the gallery in the chat is uploaded and sent as an image. */
    @Test
    public void sendPickedImage() throws Exception {
        Activity main = login("13800000001", "小明", 1);
        Peer lily = new Peer("13800000002", "莉莉", 2);
        java.io.File photo = new java.io.File(host.app.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "beach.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.photo = photo.getAbsolutePath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        main.startActivity(new Intent(main, P2PChatActivity.class).putExtra("str", String.valueOf(lily.account.id)));
        Activity chat = host.settle();
        chat.findViewById(R.id.iv_image).performClick();
        Activity picker = host.settle();
        android.widget.GridView grid = (android.widget.GridView) firstOf(picker.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The done button's label counts the picked photos out of nine, and tapping it returns to
        // the chat.
        tap(findText(picker.getWindow().getDecorView(), "完成(1/9)"));
        assertEquals(P2PChatActivity.class, host.settle().getClass());
        List<JSONObject> sent = host.server.chats(me.id, lily.account.id);
        assertEquals(1, sent.size());
        // The size 80X60 matches the JPEG written above.
        assertEquals("80X60", JSONObject.parseObject(sent.get(0).getString("content")).getString("size"));
        assertEquals("[图片]", com.app.model.dao.bean.ChatListDM.cache().get(0).getContent());
    }

    private static View firstOf(View v, Class<?> cls) {
        // Unlike findText and collect, this search ignores visibility. It returns the first match
        // in pre-order, or null.
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = firstOf(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
