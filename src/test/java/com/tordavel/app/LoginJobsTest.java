/*
 * Robolectric tests that drive the login and account screens by clicking real views, then check
 * the UI (toasts, texts, which activity is in front) and the accounts held by host.server. Each
 * test works through a single AppHost. launch or start opens a screen, and every helper that
 * clicks also calls settle, whose result is taken as the activity now in front. host.server
 * supplies the SMS codes it issued and the accounts it stored. WXAPIFactory.setAnswerForTest sets
 * how the WeChat authorization replies, and tearDown resets it and stops the host after every
 * test.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordavel.app.activity.LoginActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.MySettingActivity;
import com.tordavel.app.activity.PerfectInformationActivity;
import com.tordavel.app.activity.PhoneLoginActivity;
import com.tordavel.app.activity.RegisterActivity;
import com.tordavel.app.activity.RetrievePasswordActivity;
import com.tordavel.app.activity.AboutMeActivity;
import com.tordavel.app.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS code, phone and WeChat login, register, complete profile, reset password, bindings, logout, agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * JUnit builds a new LoginJobsTest for each test method, so each test gets its own host and
     * shares no screens with another.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Several tests set an answer of 0 with an openid, and without this reset it would carry
        // into whichever test runs next.
        WXAPIFactory.setAnswerForTest(-2);
        host.stop();
    }

    /**
     * Clicks on the activity in front, then settles so that any activity the click starts is the
     * one returned; callers compare its class or identity to see where navigation went.
     */
    private Activity tap(int id) {
        host.current().findViewById(id).performClick();
        return host.settle();
    }

    /**
     * Sets the text directly; typing an empty string is how tests clear a field to reach the
     * empty-input checks.
     */
    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * Resolves the app's own string resource, so assertions follow the app's texts rather than
     * copies of them.
     */
    private String str(int res) {
        return host.app.getString(res);
    }

    /**
     * Only the latest toast is read, so each assertion must follow the action that shows the
     * toast, before a newer toast hides it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The toast made with the app's own toast layout (ToastManager's custom form). */
    private static String customToast() {
        // The message is read from the txt_toast_message view inside the toast's own view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    /** Taps the index-th link (clickable span) of a text view. */
    private Activity tapLink(int id, int index) {
        TextView view = (TextView) host.current().findViewById(id);
        // Collects every clickable span over the whole text; an index past the last link throws
        // ArrayIndexOutOfBoundsException.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        // onClick is called directly with the text view, the same call a tap on the link would
        // make.
        spans[index].onClick(view);
        return host.settle();
    }

    /** The address the page's WebView (the web widget's child) was told to load. */
    private static String loadedUrl(Activity web) {
        // Takes the web widget's first child as the WebView; callers check the address with
        // startsWith, so anything after the path does not matter.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.widget_web)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Taps OK on the picker dialog now showing. */
    private Activity confirmPicker() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test if the tap did not leave a picker open.
        assertTrue(d.isShowing());
        // OK is found by the platform's android.R.string.ok label, searching the dialog's whole
        // view tree.
        clickText(d.getWindow().getDecorView(), host.app.getString(android.R.string.ok));
        return host.settle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals label (buttons count, being
     * TextViews). It returns the click's result, so a matching view without a click listener gives
     * false and the search goes on to later siblings.
     */
    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** From the app's start: login screen, phone login, the SMS code the backend sent, into the app. */
    private Activity loginByPhone(String mobile) {
        host.launch();
        tap(R.id.rl_phone_login);
        type(R.id.et_phone, mobile);
        tap(R.id.tv_send_verification_code);
        // The code is read back from the stub server after sending, so login works without knowing
        // how codes are made.
        type(R.id.et_verification_code, host.server.lastSmsCode(mobile));
        return tap(R.id.tv_phone_number_login);
    }

    private Activity openSettings() {
        // Opens settings on top of whatever is current; tests call it after logging in, so its
        // rows act for that user.
        return host.start(new Intent(host.app, MySettingActivity.class));
    }

    @Test
    public void smsCodeIsCheckedSentAndCountsDown() {
        host.launch();
        Activity a = tap(R.id.rl_phone_login);
        assertEquals(PhoneLoginActivity.class, a.getClass());
        tap(R.id.tv_send_verification_code);
        // An empty number is refused before any length check.
        assertEquals(str(R.string.phone_number_not_null), toast());
        // Ten digits, one short of the 11-digit form that passes further down.
        type(R.id.et_phone, "1380013800");
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.phone_number_length_error), toast());
        // A refused number must leave the send button enabled so the user can try again.
        assertTrue(a.findViewById(R.id.tv_send_verification_code).isEnabled());

        type(R.id.et_phone, "13800138000");
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.send_verification_code_success), toast());
        assertNotNull(host.server.lastSmsCode("13800138000"));
        assertFalse(a.findViewById(R.id.tv_send_verification_code).isEnabled());
        // During the countdown the button shows digits followed by s.
        assertTrue(text(R.id.tv_send_verification_code).matches("\\d+s"));
        // Advancing the main looper 61 seconds runs past the countdown, after which the button
        // shows the regain text and is enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(str(R.string.regain), text(R.id.tv_send_verification_code));
        assertTrue(a.findViewById(R.id.tv_send_verification_code).isEnabled());
    }

    @Test
    public void phoneLoginWithIssuedCodeLandsOnMain() {
        host.launch();
        tap(R.id.rl_phone_login);
        type(R.id.et_phone, "13800138001");
        // A code typed before any was sent is refused without a server check.
        type(R.id.et_verification_code, "1234");
        tap(R.id.tv_phone_number_login);
        assertEquals(str(R.string.please_send_verification_code), toast());
        tap(R.id.tv_send_verification_code);
        type(R.id.et_verification_code, "");
        tap(R.id.tv_phone_number_login);
        assertEquals(str(R.string.verification_code_not_null), toast());
        String code = host.server.lastSmsCode("13800138001");
        // Picks a code that cannot match the issued one: 000000, unless 000000 was issued, in
        // which case 111111.
        type(R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        // tapped twice before the answer: no delayed progress is left to show after it
        host.current().findViewById(R.id.tv_phone_number_login).performClick();
        // The settle after the second tap delivers the failure, and the app stays on
        // PhoneLoginActivity with the server's message.
        assertEquals(PhoneLoginActivity.class, tap(R.id.tv_phone_number_login).getClass());
        assertEquals("验证码错误", toast());
        assertFalse(com.maning.mndialoglibrary.MProgressDialog.isShowing());
        assertFalse(RuntimeData.getInstance().getLoginStatus());

        type(R.id.et_verification_code, code);
        Activity main = tap(R.id.tv_phone_number_login);
        assertEquals(MainActivity.class, main.getClass());
        // CLEAR_TASK on the intent shows that main replaced the login screens instead of stacking
        // on them.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        User me = RuntimeData.getInstance().getUser();
        assertEquals("13800138001", me.getMobile());
        assertEquals(host.server.user(me.getId()).mobile, "13800138001");
        assertTrue(RuntimeData.getInstance().getLoginStatus());
    }

    @Test
    public void weixinLoginCancelledStaysThenAnsweredLogsIn() {
        Activity login = host.launch();
        // Before any answer is set in this test, a tap neither logs in nor finishes the login
        // screen.
        assertEquals(LoginActivity.class, tap(R.id.fl_weixin_login).getClass());
        assertFalse(RuntimeData.getInstance().getLoginStatus());
        assertFalse(login.isFinishing());

        // an answer without the user's openid: the server refuses and its reason is shown
        WXAPIFactory.setAnswerForTest(0);
        tap(R.id.fl_weixin_login);
        assertEquals("授权失败，请重试", customToast());
        assertFalse(RuntimeData.getInstance().getLoginStatus());

        // The openid's last four digits reappear in the nickname the server gives, so
        // oWx-new-user-7788 yields a name ending 7788.
        WXAPIFactory.setAnswerForTest(0, "oWx-new-user-7788");
        Activity next = tap(R.id.fl_weixin_login);
        assertTrue(RuntimeData.getInstance().getLoginStatus());
        assertEquals("微信用户7788", RuntimeData.getInstance().getUser().getWeixin_nickname());
        // a new WeChat member still has to fill in the profile
        assertEquals(PerfectInformationActivity.class, next.getClass());
    }

    @Test
    public void registerChecksFieldsThenOpensCompleteProfile() {
        host.launch();
        tap(R.id.rl_phone_login);
        type(R.id.et_phone, "13900139000");
        assertEquals(RegisterActivity.class, tap(R.id.tv_go_register).getClass());
        // The number typed on the phone-login screen is carried into the register form.
        assertEquals("13900139000", text(R.id.et_phone));
        type(R.id.et_phone, "");
        tap(R.id.tv_register);
        assertEquals(str(R.string.phone_number_not_null), toast());
        type(R.id.et_phone, "1390013900");
        tap(R.id.tv_register);
        assertEquals(str(R.string.phone_number_length_error), toast());
        type(R.id.et_phone, "13900139000");
        tap(R.id.tv_register);
        assertEquals(str(R.string.verification_code_not_null), toast());
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.send_verification_code_success), toast());
        type(R.id.et_verification_code, host.server.lastSmsCode("13900139000"));
        tap(R.id.tv_register);
        assertEquals(str(R.string.password_not_null), toast());
        // Five characters are refused, while secret12, with eight, is accepted below.
        type(R.id.et_password, "12345");
        tap(R.id.tv_register);
        assertEquals(str(R.string.password_length_sex_to_twenty), toast());

        type(R.id.et_password, "secret12");
        Activity next = tap(R.id.tv_register);
        assertEquals(PerfectInformationActivity.class, next.getClass());
        assertEquals("13900139000", RuntimeData.getInstance().getUser().getMobile());
    }

    @Test
    public void completeProfileSavesAndOpensMain() throws Exception {
        // Set before launch so the first WeChat tap creates a new account and lands on the profile
        // form.
        WXAPIFactory.setAnswerForTest(0, "oWx-profile-0013");
        host.launch();
        Activity form = tap(R.id.fl_weixin_login);
        assertEquals(PerfectInformationActivity.class, form.getClass());
        String uid = RuntimeData.getInstance().getUser().getId();

        // With every field blank, the nickname is the first one reported.
        tap(R.id.tv_finish);
        assertEquals(str(R.string.nickname_not_null), toast());

        tap(R.id.rl_age);
        // Accepting the picker as it opens gives age 19, which is the value later saved.
        confirmPicker();
        assertEquals("19岁", text(R.id.tv_age));
        tap(R.id.rl_city);
        confirmPicker();
        assertFalse(text(R.id.tv_city).isEmpty());
        // Checking rb_male is what makes the saved sex equal 1.
        form.findViewById(R.id.rb_male).performClick();

        // Writes an 8x8 PNG into the cache dir so the avatar upload has a readable image.
        File png = new File(host.app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar tap opens the picker; the test finishes it with a result in the picker's
        // form, a LocalMedia list under extra_result_media, which the form receives on settle.
        tap(R.id.iv_upload_avatar);
        LocalMedia media = new LocalMedia();
        media.setPath(png.getAbsolutePath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        Intent result = new Intent().putExtra("extra_result_media", picked);
        host.current().setResult(Activity.RESULT_OK, result);
        host.current().finish();
        host.settle();

        // Filled last, so the earlier finish tap could only fail on the nickname.
        type(R.id.et_nickname, "小明");
        Activity main = tap(R.id.tv_finish);
        assertEquals(MainActivity.class, main.getClass());
        // Looked up by the id read right after login, so the profile must be saved to that same
        // account.
        Store.Account saved = host.server.user(uid);
        assertEquals("小明", saved.nickname);
        assertEquals("19", saved.age);
        assertEquals(1, saved.sex);
        assertFalse(saved.cityId.isEmpty());
        assertFalse(saved.avatarUrl.isEmpty());
        assertEquals("小明", RuntimeData.getInstance().getUser().getNickname());
    }

    @Test
    public void resetPasswordChecksAndSaves() {
        // Registers this number so reset can find it; 13700137001 differs in its last digit and is
        // unknown to the server.
        host.server.seedUser("13700137000", "阿红", 0, "22");
        host.launch();
        tap(R.id.rl_phone_login);
        Activity a = tap(R.id.tv_forget_password);
        assertEquals(RetrievePasswordActivity.class, a.getClass());
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.phone_number_not_null), toast());
        type(R.id.et_phone, "13700137001");
        tap(R.id.tv_send_verification_code);
        assertEquals("该手机号尚未注册", toast());
        type(R.id.et_phone, "13700137000");
        // Before any code is sent, confirm is refused whatever is typed.
        type(R.id.et_verification_code, "1");
        type(R.id.et_password, "newpass1");
        tap(R.id.tv_confirm);
        assertEquals(str(R.string.please_send_verification_code), toast());
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.send_verification_code_success), toast());
        // With the code still 1, the length message shows, so the password length is checked
        // before the code.
        type(R.id.et_password, "short");
        tap(R.id.tv_confirm);
        assertEquals(str(R.string.password_length_sex_to_twenty), toast());
        type(R.id.et_password, "newpass1");
        type(R.id.et_verification_code, host.server.lastSmsCode("13700137000"));
        tap(R.id.tv_confirm);
        // A successful reset finishes its screen rather than opening another one.
        assertTrue(a.isFinishing());
        assertTrue(host.server.checkPassword("13700137000", "newpass1"));
    }

    @Test
    public void bindPhoneFromSettingsThenAlreadyBound() {
        WXAPIFactory.setAnswerForTest(0, "oWx-bind-0015");
        host.launch();
        tap(R.id.fl_weixin_login);
        Activity settings = openSettings();
        Activity bind = tap(R.id.rl_bind_phone);
        assertEquals("BindPhoneActivity", bind.getClass().getSimpleName());
        // Another account with this number makes the send step refuse it as already bound.
        host.server.seedUser("13600136009", "别人", 1, "30");
        type(R.id.et_phone, "13600136009");
        tap(R.id.tv_send_verification_code);
        assertEquals("该手机号已绑定其他账号", toast());
        type(R.id.et_phone, "13600136000");
        type(R.id.et_verification_code, "1234");
        tap(R.id.tv_bind);
        assertEquals(str(R.string.please_send_verification_code), toast());
        tap(R.id.tv_send_verification_code);
        assertEquals(str(R.string.send_verification_code_success), toast());
        type(R.id.et_verification_code, host.server.lastSmsCode("13600136000"));
        // Binding finishes its screen and returns to the same settings instance, whose row then
        // shows the number.
        assertEquals(settings, tap(R.id.tv_bind));
        assertEquals("13600136000", text(R.id.tv_bind_phone));
        assertEquals("13600136000", host.server.user(RuntimeData.getInstance().getUser().getId()).authedMobile);

        // A second tap only shows a toast and stays on settings.
        tap(R.id.rl_bind_phone);
        assertEquals(str(R.string.you_already_bind_phone), toast());
        assertEquals(settings, host.current());
    }

    @Test
    public void bindWeixinFromSettings() {
        loginByPhone("13500135000");
        Activity settings = openSettings();
        String before = text(R.id.tv_bind_weixin);
        // Before setAnswerForTest is called here, the tap leaves the row unchanged.
        tap(R.id.rl_bind_weixin);
        assertEquals(before, text(R.id.tv_bind_weixin));

        WXAPIFactory.setAnswerForTest(0, "oWx-phone-0016");
        tap(R.id.rl_bind_weixin);
        // Nickname derived from the openid's last four digits, 0016.
        assertEquals("微信用户0016", text(R.id.tv_bind_weixin));
        assertEquals("微信用户0016", host.server.user(RuntimeData.getInstance().getUser().getId()).weixinNickname);
        tap(R.id.rl_bind_weixin);
        assertEquals(str(R.string.weixin_bound), toast());
        assertEquals(settings, host.current());
    }

    @Test
    public void logoutKeepsNewSidAndReturnsToLogin() {
        loginByPhone("13400134000");
        // Captured while logged in, to compare with the sid after logout.
        String sid = RuntimeData.getInstance().getSid();
        openSettings();
        Activity login = tap(R.id.tv_logout);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(RuntimeData.getInstance().getLoginStatus());
        // Logout must leave a new, non-empty sid rather than clearing it.
        assertNotEquals(sid, RuntimeData.getInstance().getSid());
        assertFalse(RuntimeData.getInstance().getSid().isEmpty());
    }

    @Test
    public void agreementAndPrivacyOpenInWebActivity() {
        host.launch();
        Activity web = tapLink(R.id.tv_register_agreement, 0);
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(loadedUrl(web).startsWith(host.server.baseUrl() + "/m/users/agreement"));
        // Launching again brings the login screen back in front for its second link.
        host.launch();
        web = tapLink(R.id.tv_register_agreement, 1);
        assertTrue(loadedUrl(web).startsWith(host.server.baseUrl() + "/m/users/privacy"));

        // The register form has its own agreement text view under the same id.
        host.start(new Intent(host.app, RegisterActivity.class));
        web = tapLink(R.id.tv_register_agreement, 0);
        assertTrue(loadedUrl(web).startsWith(host.server.baseUrl() + "/m/users/agreement"));

        host.start(new Intent(host.app, AboutMeActivity.class));
        // The about page opens the privacy page from a row, not from a link.
        web = tap(R.id.rl_privacy_policy);
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(loadedUrl(web).startsWith(host.server.baseUrl() + "/m/users/privacy"));
    }
}
