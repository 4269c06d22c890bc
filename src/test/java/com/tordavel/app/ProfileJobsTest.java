/*
 * Robolectric tests for the Me tab, profile editing, tags, the anchor workbench, settings,
 * privacy, About, and links opened from in-app web pages. Helpers act on the activity
 * `host.current()` returns and then call `host.settle()`, and `tap` first asserts that the view is
 * shown. Another member's actions go over real HTTP to the stub server through `as`, which logs in
 * by SMS code and then calls the API with the session id. Tests change the `Store.Account` objects
 * the server holds to set what the app will read, and compare screen texts with string resources
 * and with the server's stored fields.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.RuntimeData;
import com.tordavel.app.activity.AboutMeActivity;
import com.tordavel.app.activity.EditMonologueActivity;
import com.tordavel.app.activity.EditNicknameActivity;
import com.tordavel.app.activity.EditUserInfoActivity;
import com.tordavel.app.activity.InputPhoneActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.MySettingActivity;
import com.tordavel.app.activity.PrivacySettingActivity;
import com.tordavel.app.activity.SelectTagActivity;
import com.tordavel.app.activity.WorkbenchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Me tab, profile editing, the workbench, settings, privacy, About, links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A new instance per test method gives each test its own host.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by `login`; `fromMe` and `onMe` need it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- the user's side ----

    private Store.Account login(String mobile, int sex) {
        // The nickname is "小" plus the mobile from index 9 on, so "13800000056" gives "小56".
        Store.Account me = host.server.seedUser(mobile, "小" + mobile.substring(9), sex, "24");
        Activity a = host.launch();
        a.findViewById(R.id.rl_phone_login).performClick();
        a = host.settle();
        // `type` and `tap` act on `host.current()`, which after the settle above is the
        // phone-login screen.
        type(R.id.et_phone, mobile);
        tap(R.id.tv_send_verification_code);
        type(R.id.et_verification_code, host.server.lastSmsCode(mobile));
        // The cast fails unless login landed on the main screen.
        main = (MainActivity) tap(R.id.tv_phone_number_login);
        return me;
    }

    /** Opens the Me tab (again) and taps a row of it. */
    private Activity fromMe(int id) {
        // Switching to the home tab first makes tapping the Me tab bring it back into view even
        // when it was already selected, so values changed on the server since then are shown.
        main.findViewById(R.id.tv_home).performClick();
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        // An id of 0 only opens the tab.
        if (id != 0) {
            onMe(id).performClick();
        }
        return host.settle();
    }

    /** A view of the Me tab (the main screen has views of the same ids elsewhere). */
    private View onMe(int id) {
        // Searches the main screen's fragments for the Me tab and throws if none is attached.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tordavel.app.fragment.PersonFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Me tab");
    }

    private String meText(int id) {
        return ((TextView) onMe(id)).getText().toString();
    }

    private Activity tap(int id) {
        View v = host.current().findViewById(id);
        // Refuses to tap a hidden view, since `performClick` would still run a hidden view's
        // listener.
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        return host.settle();
    }

    private void type(int id, String s) {
        ((EditText) host.current().findViewById(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) host.current().findViewById(id)).isChecked();
    }

    private String str(int id, Object... args) {
        return host.app.getString(id, args);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Leaves the screen on top with its back arrow. */
    private Activity back() {
        return tap(R.id.view_top_left);
    }

    /** In the picker on top: taps each label in the column holding it, then confirms. */
    private Activity pick(String... labels) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        for (String label : labels) {
            // Each label is looked up after the previous taps, so a column that an earlier tap
            // filled, such as cities after a province, can be found. `pick("广东", "深圳")` taps the
            // province first and then the city.
            ListView column = column(d.getWindow().getDecorView(), label);
            for (int i = 0; i < column.getAdapter().getCount(); i++) {
                // Taps every index whose item equals the label, not only the first one.
                if (label.equals(column.getAdapter().getItem(i))) {
                    column.performItemClick(null, i, i);
                }
            }
        }
        // Confirms by clicking the first view whose text is the platform's OK string.
        click(d.getWindow().getDecorView(), host.app.getString(android.R.string.ok));
        return host.settle();
    }

    /**
     * Depth-first search that returns the first `ListView` holding the label. It returns null when
     * none does, and `pick` then throws a NullPointerException.
     */
    private static ListView column(View v, String label) {
        if (v instanceof ListView) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                if (label.equals(((ListView) v).getAdapter().getItem(i))) {
                    return (ListView) v;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = column(((ViewGroup) v).getChildAt(i), label);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first `TextView` whose text equals the label. It returns
     * `performClick`'s result, or false when nothing matched, so a missing label passes silently.
     */
    private static boolean click(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** In the list dialog on top: taps the entry with this label. */
    private Activity choose(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        // Lays the list out at 1000 by 3000, so its children exist; only those laid-out children
        // are searched.
        rv.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.tv_name)).getText())) {
                item.performClick();
                return host.settle();
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Another member, from their own phone: logs in over HTTP and calls the API. */
    private JSONObject as(Store.Account who, String path, String query) {
        // Asks for a login code, which returns the `sms_token`, then logs in with that token and
        // the code the server recorded, which returns a session id. That id is appended to the
        // final call.
        String token = call("/api/users/send_auth_code", "sms_type=login&mobile=" + who.mobile).getString("sms_token");
        String sid = call("/api/users/mobile_login", "mobile=" + who.mobile + "&sms_token=" + token
                + "&auth_code=" + host.server.lastSmsCode(who.mobile)).getString("sid");
        return call(path, query + "&sid=" + sid);
    }

    private JSONObject call(String path, String query) {
        // A plain GET. The query is appended as given, not URL-encoded, so the values must need no
        // escaping.
        try (InputStream in = new URL(host.server.baseUrl() + path + "?" + query).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reads until `read` returns -1, then decodes the body as UTF-8 and parses it as one
            // JSON object.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            // Wraps the checked exception, so tests need not declare it.
            throw new IllegalStateException(e);
        }
    }


    @Test
    public void meTabShowsProfileCountersBalancesAndDoNotDisturb() {
        Store.Account her = host.server.seedUser("13900000561", "访客", 1, "30");
        Store.Account me = login("13800000056", 2);
        // Changed on the server's account after login; the tab shows the new values when
        // `fromMe(0)` opens it.
        me.charm = 88;
        me.diamond = 120;
        // The other member follows me and views my profile, which makes both counters 1 and shows
        // the new-follower dot.
        as(her, "/api/friends/follow", "user_id=" + me.id);
        as(her, "/api/users/profile", "user_id=" + me.id);
        fromMe(0);
        assertEquals("小56", meText(R.id.tv_nickname));
        assertEquals("UID:" + me.id, meText(R.id.tv_id));
        assertEquals("88", meText(R.id.tv_plute));
        assertEquals("1", meText(R.id.tv_who_follow_my));
        assertEquals("1", meText(R.id.tv_who_look_my));
        assertTrue(onMe(R.id.view_who_follow_my_new).isShown());
        assertTrue(AppHost.texts(onMe(R.id.ll_item)).contains(str(R.string.diamond_balance, "120")));
        assertTrue(onMe(R.id.tv_workbench).isShown());

        assertFalse(((CompoundButton) onMe(R.id.sb_do_not_disturb)).isChecked());
        onMe(R.id.sb_do_not_disturb).performClick();
        host.settle();
        // The switch is saved on the server and the app's cached user gets online status 3.
        // Switching again clears the flag.
        assertTrue(host.server.user(String.valueOf(me.id)).doNotDisturb);
        assertEquals(3, RuntimeData.getInstance().getUser().getOnline_status());
        onMe(R.id.sb_do_not_disturb).performClick();
        host.settle();
        assertFalse(host.server.user(String.valueOf(me.id)).doNotDisturb);

        // not an anchor yet: the workbench asks for the anchor authentication first
        fromMe(R.id.tv_workbench);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void meTabOfAManShowsFortuneAndNoAnchorRows() {
        Store.Account me = login("13800000156", 1);
        // Set before the tab opens. For sex 1, `tv_plute` shows the fortune instead of the charm,
        // and the workbench row is hidden.
        me.fortune = 7;
        me.doNotDisturb = true;
        fromMe(0);
        assertTrue(((CompoundButton) onMe(R.id.sb_do_not_disturb)).isChecked());
        assertEquals("7", meText(R.id.tv_plute));
        assertFalse(onMe(R.id.tv_workbench).isShown());
    }


    @Test
    public void profileIsEditedAndSaved() {
        Store.Account me = login("13800000057", 2);
        Activity edit = fromMe(R.id.iv_edit);
        assertEquals(EditUserInfoActivity.class, edit.getClass());

        tap(R.id.rl_nickname);
        assertEquals(EditNicknameActivity.class, host.current().getClass());
        // A name of spaces only counts as empty.
        type(R.id.et_nickname, "  ");
        tap(R.id.tv_save);
        assertEquals(str(R.string.please_input_nickname), toast());
        type(R.id.et_nickname, "新名字");
        assertEquals(edit, tap(R.id.tv_save));
        assertEquals("新名字", text(R.id.tv_nickname));

        tap(R.id.rl_monologue);
        assertEquals(EditMonologueActivity.class, host.current().getClass());
        // Types 51 characters, but the field keeps only 50.
        type(R.id.et_monologue, new String(new char[51]).replace('\0', '字'));
        assertEquals(50, text(R.id.et_monologue).length());
        type(R.id.et_monologue, "喜欢安静");
        tap(R.id.tv_save);
        assertEquals("喜欢安静", text(R.id.tv_monologue));

        tap(R.id.rl_age);
        pick("30岁");
        tap(R.id.rl_height);
        pick("165cm");
        tap(R.id.rl_emotion);
        pick("未婚");
        tap(R.id.rl_occupation);
        pick("教师");
        // Instead of driving the picker, the test writes an 8 by 8 PNG and finishes the screen the
        // avatar row opened, with `RESULT_OK` and a one-item media list under
        // `extra_result_media`.
        tap(R.id.rl_avatar);
        java.io.File png = new java.io.File(host.app.getCacheDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(png.getAbsolutePath());
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        host.current().setResult(Activity.RESULT_OK, new Intent().putExtra("extra_result_media", picked));
        host.current().finish();
        assertEquals(edit, host.settle());
        tap(R.id.rl_city);
        pick("广东", "深圳");
        assertEquals("深圳", text(R.id.tv_city));
        // Saving the whole profile goes back to the main screen, and the server's account then
        // holds every edited field.
        Activity shown = tap(R.id.tv_save);
        assertEquals(MainActivity.class, shown.getClass());

        Store.Account saved = host.server.user(String.valueOf(me.id));
        assertEquals("新名字", saved.nickname);
        assertEquals("喜欢安静", saved.monologue);
        assertEquals("30", saved.age);
        assertEquals("165cm", saved.height);
        assertEquals("未婚", saved.marriage);
        assertEquals("教师", saved.occupation);
        assertEquals("4403", saved.cityId);
        // The avatar URL points at the stub server, so the picked file was uploaded, and the
        // cached user has the same URL.
        assertTrue(saved.avatarUrl, saved.avatarUrl.startsWith(host.server.baseUrl()));
        assertEquals(saved.avatarUrl, RuntimeData.getInstance().getUser().getAvatar_url());
        assertEquals("新名字", meText(R.id.tv_nickname));
        fromMe(R.id.iv_edit);
        // The age shows with the year suffix from the string resource.
        assertEquals("30" + str(R.string.year), text(R.id.tv_age));
        assertEquals("165cm", text(R.id.tv_height));
        assertEquals("深圳", text(R.id.tv_city));
    }

    @Test
    public void tagsNeedOneToFour() {
        Store.Account me = login("13800000157", 2);
        fromMe(R.id.iv_edit);
        Activity tags = tap(R.id.rl_tag);
        assertEquals(SelectTagActivity.class, tags.getClass());
        // Saving with no tag selected is refused.
        tap(R.id.tv_save);
        assertEquals(str(R.string.please_select_min_one_tag), toast());
        ViewGroup layout = tags.findViewById(R.id.lineBreakLayout);
        for (String t : new String[]{"温柔", "幽默", "文艺", "旅行", "音乐"}) {
            // Of the five taps, the fifth is refused with the four-tag limit message.
            click(layout, t);
        }
        assertEquals(str(R.string.max_four_tag), toast());
        // Deselecting one tag frees a place for another, so four stay selected.
        click(layout, "旅行");
        click(layout, "电影");
        tap(R.id.tv_save);
        assertEquals(EditUserInfoActivity.class, host.current().getClass());
        // The server stores the tags in the order they were selected, each followed by a comma.
        assertEquals("温柔,幽默,文艺,电影,", host.server.user(String.valueOf(me.id)).personalTags);
        assertEquals(4, ((ViewGroup) host.current().findViewById(R.id.ll_tag)).getChildCount());
    }


    @Test
    public void anchorSetsPricesAndSwitchesOnTheWorkbench() {
        Store.Account me = login("13800000062", 2);
        // Setting the user type to 1 on the server's account lets the Me tab open the workbench.
        me.userType = 1;
        me.dialogPrice = 20;
        Activity bench = fromMe(R.id.tv_workbench);
        assertEquals(WorkbenchActivity.class, bench.getClass());
        assertEquals(str(R.string.diamonds_minute, "20"), text(R.id.tv_voice_price));

        tap(R.id.rl_voice_price);
        choose("50");
        // Each choice is saved to the server straight away and confirmed with a toast.
        assertEquals(50, host.server.user(String.valueOf(me.id)).dialogPrice);
        assertEquals("设置成功", toast());
        assertEquals(str(R.string.diamonds_minute, "50"), text(R.id.tv_voice_price));
        tap(R.id.rl_chat_price);
        choose("5");
        assertEquals(5, host.server.user(String.valueOf(me.id)).chatPrice);
        tap(R.id.sb_receive_vip_messgae);
        // Tapping each switch flips it: the VIP-only switch goes to 1 and the online-push switch
        // goes to 0.
        assertEquals(1, host.server.user(String.valueOf(me.id)).onlyVipChat);
        tap(R.id.sb_user_online_push);
        assertEquals(0, host.server.user(String.valueOf(me.id)).receiveOnlineNotify);

        back();
        // The reopened workbench reads the saved values back.
        fromMe(R.id.tv_workbench);
        assertEquals(str(R.string.chat_diamonds_strip, "5"), text(R.id.tv_chat_price));
        assertTrue(checked(R.id.sb_receive_vip_messgae));
        assertFalse(checked(R.id.sb_user_online_push));

        // the server's refusal is shown: the anchor title was taken away meanwhile
        me.userType = 0;
        tap(R.id.rl_voice_price);
        choose("10");
        assertEquals("认证主播才能设置价格", toast());
        assertEquals(50, host.server.user(String.valueOf(me.id)).dialogPrice);
    }


    @Test
    public void contactDetailsAndTheirVisibilityAreSaved() {
        Store.Account me = login("13800000063", 2);
        Activity settings = fromMe(R.id.rl_setting);
        assertEquals(MySettingActivity.class, settings.getClass());

        tap(R.id.rl_phone);
        assertEquals(InputPhoneActivity.class, host.current().getClass());
        type(R.id.et_phone, "1380000");
        // A seven-digit number is refused for its length.
        tap(R.id.tv_bind);
        assertEquals(str(R.string.phone_number_length_error), toast());
        type(R.id.et_phone, "13912345678");
        tap(R.id.tv_bind);
        // A valid number returns to the settings screen and shows there.
        assertEquals(settings, host.current());
        assertEquals("13912345678", text(R.id.tv_phone));

        tap(R.id.rl_weixin);
        type(R.id.et_weixin, "wx_abc");
        tap(R.id.tv_bind);
        assertEquals("wx_abc", text(R.id.tv_weixin));
        tap(R.id.rl_qq);
        type(R.id.et_qq, "123456");
        tap(R.id.tv_bind);
        assertEquals("123456", text(R.id.tv_qq));

        // `saved` is not looked up again, so the later checks rely on `user()` returning the
        // object the server keeps updating.
        Store.Account saved = host.server.user(String.valueOf(me.id));
        assertEquals("13912345678", saved.mobile);
        assertEquals("wx_abc", saved.weixin);
        assertEquals("123456", saved.qq);

        // an empty number clears it
        tap(R.id.rl_phone);
        type(R.id.et_phone, "");
        tap(R.id.tv_bind);
        // An empty number is accepted and clears the stored one.
        assertEquals("", saved.mobile);
        assertEquals("", text(R.id.tv_phone));
        tap(R.id.rl_clear_cache);
        assertEquals(str(R.string.clear_cache_success), toast());

        // Contact details start out shown; the switch hides them, and the reopened screen shows
        // the saved state.
        assertTrue(checked(R.id.sb_show_contact));
        tap(R.id.sb_show_contact);
        assertTrue(saved.hiddenContact);
        back();
        fromMe(R.id.rl_setting);
        assertFalse(checked(R.id.sb_show_contact));
        tap(R.id.sb_show_contact);
        assertFalse(saved.hiddenContact);
    }


    @Test
    public void privacySwitchesAreSavedAndShownOnReturn() {
        Store.Account me = login("13800000064", 2);
        fromMe(R.id.rl_setting);
        Activity privacy = tap(R.id.rl_privacy_setting);
        assertEquals(PrivacySettingActivity.class, privacy.getClass());
        assertEquals(str(R.string.hide_already_receive_gift), text(R.id.tv_hide_already_send_gift));
        tap(R.id.sb_hide_already_send_gift);
        tap(R.id.sb_no_show_rich_list);
        tap(R.id.sb_no_show_video);
        Store.Account saved = host.server.user(String.valueOf(me.id));
        // Each of the three switches is saved as soon as it is tapped.
        assertTrue(saved.hiddenGift && saved.hiddenRank && saved.hiddenDialogVideo);
        back();
        tap(R.id.rl_privacy_setting);
        assertTrue(checked(R.id.sb_hide_already_send_gift));
        assertTrue(checked(R.id.sb_no_show_rich_list));
        assertTrue(checked(R.id.sb_no_show_video));
        tap(R.id.sb_no_show_rich_list);
        // Turning one switch off again clears only that flag.
        assertFalse(saved.hiddenRank);
    }


    @Test
    public void aboutShowsVersionAndServiceNumber() {
        login("13800000065", 1);
        fromMe(R.id.rl_setting);
        Activity about = tap(R.id.rl_about_me);
        assertEquals(AboutMeActivity.class, about.getClass());
        assertEquals("V1.0", text(R.id.tv_version_name));
        assertEquals("400-820-0000", text(R.id.tv_customer_service_hotline));
        about.findViewById(R.id.tv_customer_service_hotline).performClick();
        // `getNextStartedActivity` returns the next intent the app started, here the dialer with
        // the hotline number.
        Intent dial = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-0000", dial.getDataString());
    }


    /** The user taps a link in the web page on top. */
    private Activity link(String url) {
        android.webkit.WebView page = webView(host.current().getWindow().getDecorView());
        // Calls the page's `WebViewClient.shouldOverrideUrlLoading` directly, as the page would
        // when a link is followed.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        return host.settle();
    }

    /**
     * Depth-first search for the first `WebView`; returns null if there is none.
     */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Comes back from the screen a link opened. */
    private Activity close(Class<?> expected) {
        // Asserts which screen the link opened, then finishes it and returns the screen left on
        // top.
        assertEquals(expected, host.current().getClass());
        host.current().finish();
        return host.settle();
    }

    @Test
    public void linksOpenWhatTheyName() {
        Store.Account her = host.server.seedUser("13900000671", "她", 2, "22");
        login("13800000067", 1);
        fromMe(0);
        ((ViewGroup) onMe(R.id.ll_item)).getChildAt(0).performClick();
        Activity web = host.settle();
        assertEquals(com.tordavel.app.activity.WebActivity.class, web.getClass());
        String loaded = org.robolectric.Shadows.shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(host.server.baseUrl() + "/m/products/diamond?"));

        Activity report = link("app://users/complain?user_id=" + her.id);
        // The reported member's id travels in the `str` extra.
        assertEquals(String.valueOf(her.id), report.getIntent().getStringExtra("str"));
        assertEquals(web, close(com.tordavel.app.activity.ReportActivity.class));
        link("app://users/mobile_auth");
        assertEquals(web, close(com.tordavel.app.activity.BindPhoneActivity.class));
        link("urls://" + host.server.baseUrl().substring(7) + "/m/products/vip");
        assertEquals(web, close(com.tordavel.app.activity.WebActivity.class));
        link("app://main");
        assertEquals(web, close(MainActivity.class));
        Activity chat = link("app://chats/send?receiver_id=" + her.id);
        assertEquals(String.valueOf(her.id), chat.getIntent().getStringExtra("str"));
        assertEquals(web, close(com.tordavel.app.activity.P2PChatActivity.class));
        link("app://users/anchor_auth");
        // The anchor link asks for confirmation in a dialog before opening the anchor screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        host.settle();
        assertEquals(web, close(com.tordavel.app.activity.AnchorAuthenticationActivity.class));

        // links the system opens: the dialer, the browser
        android.webkit.WebView page = webView(web.getWindow().getDecorView());
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008200000");
        Intent dial = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        // A tel link from a page is opened with `ACTION_VIEW`, while the About screen uses
        // `ACTION_DIAL`.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008200000", dial.getDataString());
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "browsers://example.com/a");
        Intent browser = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        link("weixin-unknown://x");
        // An unknown scheme shows the invalid-code toast and leaves the web page on top.
        assertEquals(str(R.string.qr_invalid), toast());
        assertEquals(web, host.current());
        assertEquals(MainActivity.class, link("tabbar://name=home").getClass());
    }
}
