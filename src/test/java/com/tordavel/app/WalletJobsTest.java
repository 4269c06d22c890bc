/*
 * Drives the app's wallet and gift screens under Robolectric against the backend server held by
 * AppHost, mixing taps on the app's real views with HTTP calls made for other members. Each test
 * seeds accounts, logs the tested member in through the login screens with login, and keeps that
 * account in me. Checks read Store.Account fields such as diamond, profit and charm straight from
 * the server's objects. Other members act only through call, which posts form fields with their
 * sid and fails the test on any error answer. Results that arrive by push, such as asks, gift
 * animations and notices, are awaited with waitFor, which advances the main looper in steps; after
 * other taps, the activity host.settle returns is taken as the one showing.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordavel.app.activity.ApplicationWithdrawalActivity;
import com.tordavel.app.activity.IncomeHistoryActivity;
import com.tordavel.app.activity.IncomeWithdrawalActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.MyGiftActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.WebActivity;
import com.tordavel.app.activity.WithdrawalHistoryActivity;
import com.tordavel.app.dialog.BatchResultDialog;
import com.tordavel.app.dialog.GiftDialog;
import com.tordavel.app.dialog.GiveDiamondsDialog;
import com.tordavel.app.dialog.GiveGiftDialog;
import com.tordavel.app.dialog.SeekRewardDialog;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Gifts, asks, batch asks, gift records, recharge and VIP, the free-diamond notice, income and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own host and
     * server.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by login to the seeded account the app is logged in as; tests read its balances and VIP
     * state directly to see what the server recorded.
     */
    private Store.Account me;

    @After
    public void tearDown() {
        // Puts the WeChat SDK's test answer back to -2, the answer the VIP test treats as a
        // cancelled payment, so a success answer set by a test is not left in place.
        WXAPIFactory.setAnswerForTest(-2);
        host.stop();
    }

    /** Logs in through the login screens as a member whose profile is complete (userType 1: certified anchor). */
    private Activity login(String mobile, String nickname, int sex, int userType) {
        // The account is seeded before launch, so the phone login finds an existing member instead
        // of creating a new one.
        me = host.server.seedUser(mobile, nickname, sex, "25");
        me.userType = userType;
        Activity a = host.launch();
        // The phone-login row on the first screen leads to the phone form; settle returns the
        // activity then showing, which the next lines fill in.
        a.findViewById(R.id.rl_phone_login).performClick();
        a = host.settle();
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_send_verification_code).performClick();
        // Settling lets the send-code request reach the server before lastSmsCode reads the code
        // it issued for this number.
        host.settle();
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(host.server.lastSmsCode(mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        a = host.settle();
        // The login must land on MainActivity; any other screen, such as a profile form, fails
        // here.
        assertEquals(MainActivity.class, a.getClass());
        return a;
    }

    /** Another member, logged in over HTTP as any client; returns its sid. */
    private String member(Store.Account a) {
        // The imei is "test-" plus the account id, so each member activates its own device and
        // gets a fresh sid with no member bound to it yet.
        String sid = call(null, "/api/devices/active", "imei", "test-" + a.id).getString("sid");
        String token = call(sid, "/api/users/send_auth_code", "sms_type", "login", "mobile", a.mobile).getString("sms_token");
        // Logging in with that sid binds the account to it on the server, so later calls with this
        // sid act as the member.
        call(sid, "/api/users/mobile_login", "mobile", a.mobile, "auth_code", host.server.lastSmsCode(a.mobile), "sms_token", token);
        return sid;
    }

    /** A member pays for a product: the order from the recharge page's link, confirmed by the payment provider. */
    private void pay(String sid, Store.Account a, String product) {
        // Creating the order credits nothing; completeLastPayment then confirms the account's
        // latest order as the provider would, and it must report true.
        call(sid, "/api/payments/create", "payment_type", "weixin_sdk", "product_id", product);
        assertTrue(host.server.completeLastPayment(String.valueOf(a.id)));
    }

    /**
     * kv holds name, value pairs; an odd count reads past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private JSONObject call(String sid, String path, String... kv) {
        try {
            // Every pair is prefixed with '&' even when sid is null, so call(null,
            // "/api/devices/active", "imei", "test-7") sends the body "&imei=test-7".
            StringBuilder body = new StringBuilder(sid == null ? "" : "sid=" + sid);
            for (int i = 0; i < kv.length; i += 2) {
                // Only values are URL-encoded as UTF-8; names are sent as written.
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject o = JSON.parseObject(read(c.getInputStream()));
            // A nonzero error fails the test with the server's error_reason as the message, so
            // callers only ever get successful answers.
            assertEquals(o.getString("error_reason"), 0, o.getIntValue("error"));
            return o;
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked, so call can be used inside plain expressions
            // without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read gives -1 at the end of the stream; all bytes are decoded once at the end, so a
        // UTF-8 character split across two reads stays whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper in small steps until the condition holds (network answers come in meanwhile). A gift row
     * shows 3 s; rows of an earlier test's gifts, whose end was never run, hold the two places that long first.
     */
    private void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) {
        // The deadline is 8 s of wall-clock time; each round advances the looper clock by 50 ms
        // and also sleeps 20 ms for real, so answers arriving on other threads can land.
        long end = System.currentTimeMillis() + 8000;
        try {
            while (!cond.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unchanged.
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition itself, such as the IllegalStateException that call
            // throws on a network failure, become assertion failures here.
            throw new AssertionError(e);
        }
    }

    /** A user's tap on the text: the nearest view holding it that listens for clicks. */
    private static void tapText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // A label inside a clickable row has no listener of its own, so the click goes to the
        // nearest ancestor that has one; the label itself counts when it listens.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE ends the search in its subtree, so text that is hidden or
        // gone never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text: "香水" matches a view showing exactly that, not one
        // showing "香水 x1".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first, children in order: when a text appears twice, the first match found
                // wins.
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The latest toast's text; dialogs show theirs in a toast of their own layout. */
    private static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // A toast made from plain text has no custom view, so its text comes from the shadow.
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // On each line the shortest prefix ending in ": " is removed, so "a: 请选择礼物" becomes
        // "请选择礼物", and then blank space at both ends is trimmed.
        return AppHost.texts(t.getView()).replaceAll("(?m)^.*?: ", "").trim();
    }

    private static String texts(Dialog d) {
        return AppHost.texts(d.getWindow().getDecorView());
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Activity openUserPage(Store.Account who) {
        Intent i = new Intent(host.app, UserDetailActivity.class);
        // The user page takes the user id as a string in the "str" extra.
        i.putExtra("str", String.valueOf(who.id));
        // host.start returns the activity showing after the intent, so a redirect elsewhere fails
        // the class check below.
        Activity a = host.start(i);
        assertEquals(UserDetailActivity.class, a.getClass());
        return a;
    }

    /** The page's gift button (the data tab has a "received gifts" row under the same id). */
    private GiftDialog openGiftDialog(Activity userPage) {
        ((View) userPage.findViewById(R.id.tv_send_gift).getParent()).performClick();
        host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog is the most recently created dialog, so this fails if the tap opened
        // nothing new or opened a different dialog.
        assertTrue(d instanceof GiftDialog);
        return (GiftDialog) d;
    }

    /** The gift animation's rows on the activity's screen. */
    private static String giftRows(Activity a) {
        View parent = a.findViewById(R.id.ll_gift_parent);
        // An empty string while the gift parent isn't in the layout keeps waitFor polling instead
        // of throwing.
        return parent == null ? "" : AppHost.texts(parent);
    }

    /** Taps the page's first link that pays this way, as the user would in the web page. */
    private void tapPaymentLink(Activity web, String paymentType) throws Exception {
        WebView view = findWebView(web.getWindow().getDecorView());
        // The page's address is fetched again over HTTP below, so the test reads the HTML the app
        // was given rather than anything rendered.
        String page = shadowOf(view).getLastLoadedUrl();
        assertNotNull(page);
        // The first href containing payment_type=<type> is taken; paymentType goes into the
        // pattern as a regex, so it must be plain letters, digits and underscores, like the values
        // the tests pass.
        Matcher m = Pattern.compile("href=\"([^\"]*payment_type=" + paymentType + "[^\"]*)\"").matcher(read(new URL(page).openStream()));
        assertTrue("no payment link on " + page, m.find());
        // The link goes to the app's own WebViewClient as a tapped link would, and the client must
        // claim it (return true); the payment flow the tests check afterwards starts from this
        // call.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1)));
        host.settle();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A finger drawn upwards over a list that is at its end. */
    private static void pullUp(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // All three events share the down time t; the move and up sit 300 px above the centre,
        // giving a 300 px upward pull within 100 ms.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y - 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    private Activity openMeTab(Activity main) {
        // tv_person is the Me tab's button; the same main activity is returned so callers can
        // chain a lookup on it.
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        return main;
    }

    /** Pick a gift and a count, short balance, recharge, send; balance falls, the gift shows. */
    @Test
    public void sendGiftFromUserPage() throws Exception {
        // Lily is seeded before Tom logs in, so her page exists when opened; Tom starts with 0
        // diamonds, as the next check shows.
        Store.Account her = host.server.seedUser("13900000002", "Lily", 2, "22");
        login("13800000001", "Tom", 1, 0);
        Activity page = openUserPage(her);
        GiftDialog dialog = openGiftDialog(page);
        View root = dialog.getWindow().getDecorView();
        assertTrue(texts(dialog), texts(dialog).contains("香水"));
        assertEquals("我的钻石：0", text(root, R.id.tv_my_diamond_number));

        root.findViewById(R.id.tv_give).performClick();
        // This refusal comes before any request, so the toast can be read without settling.
        assertEquals("请选择要赠送的礼物", lastToast());

        tapText(root, "香水");
        // 香水 at the default count of 1 costs 20 diamonds.
        assertEquals("需要20钻石", text(root, R.id.tv_diamond_demand));
        root.findViewById(R.id.tv_give).performClick();
        host.settle();
        // The server refuses the send with this text, and the receiver's profit stays 0.
        assertEquals("钻石余额不足，请先充值", lastToast());
        assertEquals(0, her.profit);

        root.findViewById(R.id.tv_redeemed).performClick();
        Activity web = host.settle();
        assertEquals(WebActivity.class, web.getClass());
        // 0 makes the WeChat SDK answer the next payment as a success; tearDown resets it.
        WXAPIFactory.setAnswerForTest(0);
        tapPaymentLink(web, "weixin_sdk");
        // Confirming the order on the server credits the 60 diamonds of the product the link
        // ordered.
        assertTrue(host.server.completeLastPayment(String.valueOf(me.id)));
        assertEquals(60, me.diamond);

        // The page and dialog are opened again so the dialog loads the new balance of 60.
        page = openUserPage(her);
        dialog = openGiftDialog(page);
        root = dialog.getWindow().getDecorView();
        assertEquals("我的钻石：60", text(root, R.id.tv_my_diamond_number));
        tapText(root, "棒棒糖");
        root.findViewById(R.id.tv_number).performClick();
        // The count button opens a popup window, whose content is taken from the application's
        // latest popup.
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        RecyclerView numbers = popup.findViewById(R.id.recyclerview);
        // The popup's list is laid out by hand at 300×2000 so its rows exist as child views that
        // tapText can search for "完美".
        numbers.measure(0, 0);
        numbers.layout(0, 0, 300, 2000);
        tapText(numbers, "完美");
        // 完美 sets the count to 10, and 50 needed for 10 means 棒棒糖 costs 5 each: 10 × 5 = 50.
        assertEquals("10", text(root, R.id.tv_number));
        assertEquals("需要50钻石", text(root, R.id.tv_diamond_demand));
        root.findViewById(R.id.tv_give).performClick();
        // A final copy of page, because the lambda can't capture the variable that is reassigned
        // above.
        final Activity shown = page;
        waitFor("the gift animation", () -> giftRows(shown).contains("棒棒糖"));
        // 60 − 50 leaves 10 in both the dialog and the store, and Lily's profit is the full 50.
        assertEquals("我的钻石：10", text(root, R.id.tv_my_diamond_number));
        assertEquals(10, me.diamond);
        assertEquals(50, her.profit);
    }

    /** The anchor's side: ask for a gift from a user's page; the user pays it and the gift shows on the anchor's screen. */
    @Test
    public void anchorAsksForGiftAndSeesItArrive() throws Exception {
        Store.Account him = host.server.seedUser("13900000003", "Jack", 1, "28");
        String hisSid = member(him);
        // Jack pays for 60 diamonds over HTTP before Anna logs in, so he can afford the gift
        // later.
        pay(hisSid, him, "diamond_60");
        login("13800000001", "Anna", 2, 1);
        Activity page = openUserPage(him);
        GiftDialog dialog = openGiftDialog(page);
        View root = dialog.getWindow().getDecorView();
        // Anna is a certified anchor (userType 1), so her gift dialog hides the give row and
        // offers only asking.
        assertEquals(View.GONE, root.findViewById(R.id.ll_give).getVisibility());
        root.findViewById(R.id.tv_seek_reward).performClick();
        assertEquals("请选择要索要的礼物", lastToast());

        tapText(root, "香水");
        root.findViewById(R.id.tv_seek_reward).performClick();
        // Settling lets the ask request finish; on success the toast shows and the dialog closes.
        host.settle();
        assertEquals("已向对方索要礼物", lastToast());
        assertFalse(dialog.isShowing());

        // Jack answers as a plain HTTP client: gift 3 is 香水 at 20 diamonds, which becomes Anna's
        // profit.
        call(hisSid, "/api/gifts/send", "user_id", String.valueOf(me.id), "gift_id", "3", "num", "1");
        // The gift reaches the user page Anna still has open, sent by the server rather than
        // fetched by her.
        waitFor("the gift animation", () -> giftRows(page).contains("香水"));
        assertTrue(giftRows(page), giftRows(page).contains("Jack"));
        assertEquals(20, me.profit);
    }

    /** The asked user's side: an ask pops up; closing it pays nothing, paying it sends the gift, a short balance is refused. */
    @Test
    public void answerAnAskForGift() {
        Store.Account her = host.server.seedUser("13900000002", "Lily", 2, "22");
        her.userType = 1;
        // Lily asks over HTTP with her own sid; Tom's app only receives the asks and answers them.
        String herSid = member(her);
        login("13800000001", "Tom", 1, 0);
        // Tom's own app sid, read from RuntimeData, pays for 60 diamonds so he can answer the
        // asks.
        pay(com.app.model.RuntimeData.getInstance().getSid(), me, "diamond_60");

        call(herSid, "/api/gifts/ask", "user_id", String.valueOf(me.id), "gift_id", "3");
        // The ask arrives by push, so the test waits for its dialog instead of settling.
        GiveGiftDialog ask = waitForAsk();
        assertTrue(texts(ask), texts(ask).contains("香水"));
        assertEquals("20", text(ask.getWindow().getDecorView(), R.id.tv_price));
        // Closing the first ask pays nothing: Tom keeps all 60.
        ask.findViewById(R.id.iv_close).performClick();
        assertFalse(ask.isShowing());
        assertEquals(60, me.diamond);

        call(herSid, "/api/gifts/ask", "user_id", String.valueOf(me.id), "gift_id", "3");
        GiveGiftDialog second = waitForAsk();
        second.findViewById(R.id.tv_immediate_give).performClick();
        waitFor("the ask to close", () -> !second.isShowing());
        // Paying the second ask costs the 20 for 香水: 60 − 20 = 40, and Lily's profit is 20.
        assertEquals(40, me.diamond);
        assertEquals(20, her.profit);

        // Gift 4 costs 99 diamonds (see incomeAndWithdrawal), more than the 40 Tom has left.
        call(herSid, "/api/gifts/ask", "user_id", String.valueOf(me.id), "gift_id", "4");
        GiveGiftDialog third = waitForAsk();
        third.findViewById(R.id.tv_immediate_give).performClick();
        host.settle();
        assertEquals("钻石余额不足，请先充值", lastToast());
        // A refused payment leaves the ask showing and the balance at 40; the test closes the
        // dialog itself at the end.
        assertTrue(third.isShowing());
        assertEquals(40, me.diamond);
        third.findViewById(R.id.iv_close).performClick();
    }

    private GiveGiftDialog waitForAsk() {
        // The dialog from before the wait is kept so that a stale GiveGiftDialog from an earlier
        // ask doesn't end the wait; the new one must also be showing.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("the ask dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof GiveGiftDialog && ShadowDialog.getLatestDialog().isShowing());
        return (GiveGiftDialog) ShadowDialog.getLatestDialog();
    }

    /** The anchor's batch ask from the home screen's menu, its checks, the server's refusal and the result. */
    @Test
    public void batchSeekReward() {
        Store.Account him = host.server.seedUser("13900000003", "Jack", 1, "28");
        String hisSid = member(him);
        Activity main = login("13800000001", "Anna", 2, 1);
        main.findViewById(R.id.rl_hi).performClick();
        main.findViewById(R.id.iv_seek_reward).performClick();
        host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SeekRewardDialog);
        View root = d.getWindow().getDecorView();

        root.findViewById(R.id.tv_start_group_send).performClick();
        // Empty content is refused before the gift choice is checked.
        assertEquals("请输入群发内容", lastToast());
        ((EditText) root.findViewById(R.id.et_content)).setText("今晚陪我聊聊");
        // 今晚陪我聊聊 is 6 characters of the 30 allowed.
        assertEquals("6/30", text(root, R.id.tv_length));
        root.findViewById(R.id.tv_start_group_send).performClick();
        assertEquals("请选择礼物", lastToast());

        tapText(root, "香水");
        root.findViewById(R.id.tv_start_group_send).performClick();
        host.settle();
        // Anna has no followers and no chats yet, so the server finds no one to ask.
        assertEquals("暂无可索要礼物的用户", lastToast());

        // Jack following Anna makes him her only follower, so the next batch reaches exactly one
        // user.
        call(hisSid, "/api/friends/follow", "user_id", String.valueOf(me.id));
        root.findViewById(R.id.tv_start_group_send).performClick();
        host.settle();
        // On success the seek dialog closes and a BatchResultDialog reports the count.
        assertFalse(d.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof BatchResultDialog);
        assertTrue(texts(result), texts(result).contains("已向1位用户索要礼物"));
    }

    /** The Me tab's gift records, received (paged by scrolling) from their sender and sent to their receiver. */
    @Test
    public void giftRecordsReceivedAndSent() {
        Store.Account him = host.server.seedUser("13900000003", "Jack", 1, "28");
        String hisSid = member(him);
        pay(hisSid, him, "diamond_60");
        Activity main = login("13800000001", "Anna", 2, 0);
        // 21 gifts are one more than the 20 rows the server returns per page by default, so the
        // received list has a second page with one row.
        for (int i = 0; i < 21; i++) {
            call(hisSid, "/api/gifts/send", "user_id", String.valueOf(me.id), "gift_id", "1", "num", "1");
        }
        String mySid = com.app.model.RuntimeData.getInstance().getSid();
        pay(mySid, me, "diamond_60");
        // Anna pays for 60 diamonds and sends Jack three of gift 2 in one send, the only row in
        // her sent list.
        call(mySid, "/api/gifts/send", "user_id", String.valueOf(him.id), "gift_id", "2", "num", "3");

        openMeTab(main).findViewById(R.id.rl_my_gift).performClick();
        Activity gifts = host.settle();
        assertEquals(MyGiftActivity.class, gifts.getClass());
        // The first fragment is taken as the received tab and the second as the sent tab.
        java.util.List<android.support.v4.app.Fragment> tabs =
                ((MyGiftActivity) gifts).getSupportFragmentManager().getFragments();
        RecyclerView received = tabs.get(0).getView().findViewById(R.id.recyclerview);
        assertEquals(20, received.getAdapter().getItemCount());
        // Scrolling far past the end makes the list ask for the next page; after settling it holds
        // all 21 rows.
        received.scrollBy(0, 100000);
        host.settle();
        assertEquals(21, received.getAdapter().getItemCount());
        // Every received gift came from Jack, so the first row must show his name.
        assertEquals("Jack", text(received.getChildAt(0), R.id.tv_nickname));

        // The sent tab is chosen by tapping its label, the app's send string.
        tapText(gifts.getWindow().getDecorView(), gifts.getString(R.string.send));
        host.settle();
        RecyclerView sent = tabs.get(1).getView().findViewById(R.id.recyclerview);
        assertEquals(1, sent.getAdapter().getItemCount());
        assertEquals("Jack", text(sent.getChildAt(0), R.id.tv_nickname));
    }

    /** The VIP page from the Me tab; WeChat, then Alipay, answer the payment cancelled: nothing is credited, the app reports it. */
    @Test
    public void vipPaymentCancelledInWeChatOrAlipayCreditsNothing() throws Exception {
        Activity main = login("13800000001", "Tom", 1, 0);
        openMeTab(main).findViewById(R.id.iv_become_vip).performClick();
        Activity web = host.settle();
        assertEquals(WebActivity.class, web.getClass());
        WXAPIFactory.setAnswerForTest(-2);
        tapPaymentLink(web, "weixin_sdk");
        // After a cancelled payment the app stays on the VIP page.
        assertEquals(WebActivity.class, host.current().getClass());
        java.util.List<String> orders = host.server.payments(String.valueOf(me.id));
        assertEquals(1, orders.size());
        // Exactly one vip_30 order, still unpaid, whose record starts with the error the app
        // reported for the WeChat SDK's -2.
        assertTrue(orders.get(0), orders.get(0).startsWith("vip_30 unpaid [wxpay_sdk -2 "));
        assertFalse(me.isVip());
        assertEquals(0, me.diamond);

        // Same page, Alipay link: the Alipay SDK answers 6001 with nothing set by the test,
        // leaving a second unpaid vip_30 order.
        tapPaymentLink(web, "alipay_sdk");
        assertEquals(WebActivity.class, host.current().getClass());
        orders = host.server.payments(String.valueOf(me.id));
        assertEquals(2, orders.size());
        assertTrue(orders.get(1), orders.get(1).startsWith("vip_30 unpaid [alipay_sdk 6001 "));
        assertFalse(me.isVip());
        assertEquals(0, me.diamond);
    }

    /** A give_diamond notice shows its dialog with the amount and the text. */
    @Test
    public void freeDiamondNoticeShowsDialog() {
        login("13800000001", "Tom", 1, 0);
        // The dialog from before is kept so the wait needs a new GiveDiamondsDialog, not one
        // already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        // The server pushes the give_diamond notice to Tom; the amount 50 and the text should come
        // back in the dialog.
        host.server.notifyGiveDiamond(String.valueOf(me.id), 50, "新人福利：送你50钻石");
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof GiveDiamondsDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("钻石 x50", text(d.getWindow().getDecorView(), R.id.tv_diamonds_count));
        assertEquals("新人福利：送你50钻石", text(d.getWindow().getDecorView(), R.id.tv_content));
        d.findViewById(R.id.tv_accept).performClick();
        assertFalse(d.isShowing());
    }

    /** Income, the withdrawal threshold, the form's checks, the withdrawal and both histories. */
    @Test
    public void incomeAndWithdrawal() {
        Store.Account him = host.server.seedUser("13900000003", "Jack", 1, "28");
        String hisSid = member(him);
        // diamond_300 gives Jack enough for two of gift 4 at 99 each.
        pay(hisSid, him, "diamond_300");
        Activity main = login("13800000001", "Anna", 2, 1);
        call(hisSid, "/api/gifts/send", "user_id", String.valueOf(me.id), "gift_id", "4", "num", "1");
        openMeTab(main).findViewById(R.id.tv_income_withdrawal).performClick();
        Activity income = host.settle();
        assertEquals(IncomeWithdrawalActivity.class, income.getClass());
        // The income page shows the profit in diamonds: one gift 4 gives 99.
        assertEquals("99", text(income.getWindow().getDecorView(), R.id.tv_account_balance));
        income.findViewById(R.id.tv_application_withdrawal).performClick();
        host.settle();
        // 198 diamonds show as ¥19.80 below, so 10 yuan is 100 diamonds and 99 falls one short of
        // the threshold.
        assertEquals("可提现金额满10元才能提现", lastToast());

        // A second gift 4 lifts the profit to 99 + 99 = 198.
        call(hisSid, "/api/gifts/send", "user_id", String.valueOf(me.id), "gift_id", "4", "num", "1");
        income.findViewById(R.id.rl_withdrawals_record).performClick();
        // Opening and finishing the withdrawal history returns to the income page, which settle
        // must report as current and which must show the new profit.
        host.settle().finish();
        assertEquals(income, host.settle());
        assertEquals("198", text(income.getWindow().getDecorView(), R.id.tv_account_balance));
        income.findViewById(R.id.tv_application_withdrawal).performClick();
        Activity form = host.settle();
        assertEquals(ApplicationWithdrawalActivity.class, form.getClass());
        // 198 diamonds at 10 per yuan is ¥19.80, the whole profit.
        assertEquals("¥19.80", text(form.getWindow().getDecorView(), R.id.tv_withdrawal_amount));
        form.findViewById(R.id.tv_application_withdrawal).performClick();
        // The form checks the Alipay account first and then the real name, each with its own
        // toast.
        assertEquals("支付宝账号不能为空", lastToast());
        ((EditText) form.findViewById(R.id.et_alipay_account)).setText("anna@example.com");
        form.findViewById(R.id.tv_application_withdrawal).performClick();
        assertEquals("真实姓名不能为空", lastToast());
        ((EditText) form.findViewById(R.id.et_realname)).setText("安娜");
        form.findViewById(R.id.tv_application_withdrawal).performClick();
        // Submitting returns to the income page, with the server's confirmation as the toast.
        assertEquals(IncomeWithdrawalActivity.class, host.settle().getClass());
        assertEquals("提现申请已提交，预计1-3个工作日到账", lastToast());
        // 19.80 × 10 = 198 diamonds are taken, leaving a profit of 0.
        assertEquals(0, me.profit);
        assertEquals("0", text(income.getWindow().getDecorView(), R.id.tv_account_balance));

        income.findViewById(R.id.rl_income_details).performClick();
        Activity incomes = host.settle();
        assertEquals(IncomeHistoryActivity.class, incomes.getClass());
        // Two income rows, one for each gift.
        assertEquals(2, ((RecyclerView) incomes.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // Both rows fit on one page, so pulling for more reports the last page.
        pullUp(incomes.findViewById(R.id.prl));
        assertEquals("已经是最后一页了", lastToast());
        incomes.finish();
        host.settle();
        income.findViewById(R.id.rl_withdrawals_record).performClick();
        Activity withdrawals = host.settle();
        assertEquals(WithdrawalHistoryActivity.class, withdrawals.getClass());
        // The withdrawal history lists the 19.80 request.
        assertTrue(AppHost.texts(withdrawals.getWindow().getDecorView()),
                AppHost.texts(withdrawals.getWindow().getDecorView()).contains("19.80"));
    }

    /** In a call: the call's gift button sends the gift to the other side of the call. */
    @Test
    public void sendGiftDuringCall() throws Exception {
        Store.Account her = host.server.seedUser("13900000002", "Lily", 2, "22");
        her.userType = 1;
        // As an anchor charging 10 diamonds a minute, Lily can be called by Tom once he holds 60.
        her.dialogPrice = 10;
        String herSid = member(her);
        // Lily's side of the push socket, opened at the address /api/ws gives for her sid; its
        // handlers ignore every frame, since it only has to be connected.
        org.java_websocket.client.WebSocketClient ws = new org.java_websocket.client.WebSocketClient(
                new java.net.URI(call(herSid, "/api/ws").getString("ws_client_url"))) {
            public void onOpen(org.java_websocket.handshake.ServerHandshake h) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        // connectBlocking waits for the handshake and returns false if it fails.
        assertTrue(ws.connectBlocking());
        try {
            login("13800000001", "Tom", 1, 0);
            pay(com.app.model.RuntimeData.getInstance().getSid(), me, "diamond_60");
            Activity page = openUserPage(her);
            page.findViewById(R.id.rl_voice_call).performClick();
            host.settle();
            Dialog callDialog = ShadowDialog.getLatestDialog();
            assertTrue(callDialog instanceof com.tordavel.app.dialog.VoiceChatDialog);
            // channel_status requests are counted before accepting, so the wait below sees a
            // report made after the call connects.
            int reports = host.server.requests("/api/dialogs/channel_status");
            // Lily accepts over HTTP, using the id of the latest call addressed to her.
            call(herSid, "/api/dialogs/response", "id", host.server.lastDialog(String.valueOf(her.id)).getString("id"),
                    "response_type", "accept");
            // The app reports joining the channel to channel_status, where the server starts
            // billing; waiting for that report makes the call live before the gift is sent.
            waitFor("the channel joined", () -> host.server.requests("/api/dialogs/channel_status") > reports);

            callDialog.findViewById(R.id.iv_gift).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof GiftDialog);
            // The gift list loads over the network, so the wait lasts until 玫瑰 is shown.
            waitFor("the gifts", () -> find(d.getWindow().getDecorView(), "玫瑰") != null);
            tapText(d.getWindow().getDecorView(), "玫瑰");
            d.findViewById(R.id.tv_give).performClick();
            // The send is asynchronous: the wait ends once Lily's charm has risen and her received
            // history holds one record.
            waitFor("the gift received", () -> her.charm >= 1 && call(herSid, "/api/gifts/histories", "operate_type", "receive")
                    .getJSONArray("gift_histories").size() == 1);
            assertEquals("玫瑰", call(herSid, "/api/gifts/histories", "operate_type", "receive")
                    .getJSONArray("gift_histories").getJSONObject(0).getString("name"));
            callDialog.findViewById(R.id.tv_hang_up).performClick();
            host.settle();
        } finally {
            // In finally, so Lily's socket closes even when an assertion above fails.
            ws.closeBlocking();
        }
    }
}
