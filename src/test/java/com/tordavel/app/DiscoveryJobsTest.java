/*
 * Drives the app under Robolectric through its discovery screens against an in-process stub
 * backend. Each test seeds members in the server's store, logs in through the real login screens,
 * then taps views and reads what lists, dialogs and toasts show. AppHost supplies the application,
 * the backend and a settle step whose result is used as the activity now in front; every action is
 * followed by settle before anything is read. Other members act through plain HTTP calls that
 * reuse one session id per mobile number, and server state is checked the same way after the UI
 * acts.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.fragment.HomeFragment;
import com.tordavel.app.fragment.NewestFragment;
import com.tordavel.app.fragment.RankingListFragment;
import com.tordavel.app.fragment.RecommendFragment;
import com.tordavel.app.fragment.RecommendFragment2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stub.backend.BackendServer;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommended, nearby and newest users, ranking, search, radar; follow, block, report, a
 * user's page, and the visitor and follow lists of the Me tab. Other members act over HTTP as their own phones do.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host, server and
     * session map and starts from an empty store.
     */
    private final AppHost host = new AppHost();
    private final BackendServer server = host.server;
    /**
     * Session ids keyed by mobile number, filled lazily by as(); the UI login of the same member
     * opens a separate session and never touches this map.
     */
    private final Map<String, String> sids = new HashMap<>();

    @After
    public void tearDown() {
        // Stops the host after every test, whether it passed or failed.
        host.stop();
    }

    // ---- the user's side ----

    /** Logs in through the login screens as a member whose profile is complete; ends on the main screen. */
    private Activity login(Store.Account me) {
        // The login walk: launch, choose phone login, enter the mobile, request a code, type the
        // code the server recorded for that number, submit. The final assertion fails for any
        // account the app does not send straight to MainActivity.
        Activity a = host.launch();
        a.findViewById(R.id.rl_phone_login).performClick();
        // Reassigned because the phone-login tap brings a new activity to the front; the code and
        // submit views are looked up on it.
        a = host.settle();
        ((EditText) a.findViewById(R.id.et_phone)).setText(me.mobile);
        a.findViewById(R.id.tv_send_verification_code).performClick();
        host.settle();
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(server.lastSmsCode(me.mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        a = host.settle();
        assertEquals(MainActivity.class, a.getClass());
        return a;
    }

    private Store.Account member(String mobile, String nickname, int sex) {
        // Every seeded member gets the same "24" as the last argument; the user-page test later
        // reads "24" back from the age field.
        return server.seedUser(mobile, nickname, sex, "24");
    }

    private Activity tap(View v) {
        // Fails before clicking if the view is hidden, so a test cannot press something a user
        // could not reach.
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        return host.settle();
    }

    private Activity tap(int id) {
        // Resolves the id in whichever activity is in front at call time, so after a navigation
        // the same id names a view on the new screen.
        return tap(host.current().findViewById(id));
    }

    /** The latest toast's text, in the plain form or the app's own layout. */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The app's own toast layout carries txt_toast_message; when there is no toast, no custom
        // view or no such child, custom is null and the plain shadow text is used.
        View custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt_toast_message);
        return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private String str(int id, Object... args) {
        // Formats with the given arguments, e.g. receive_gift with 1 gives the text for one
        // received gift.
        return host.app.getString(id, args);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Searches top-level fragments and one level of their children; the first match in manager
        // order wins, deeper nesting is not searched, and null is returned if nothing matches.
        // Null entries in the list are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            java.util.List<Fragment> children = f == null ? null : f.getChildFragmentManager().getFragments();
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            if (children != null) {
                for (Fragment c : children) {
                    if (cls.isInstance(c)) {
                        return cls.cast(c);
                    }
                }
            }
        }
        return null;
    }

    /** The row a list shows at a position, as its adapter makes it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        // Makes and binds a fresh holder instead of using what is laid out, so positions off
        // screen can be read too; the returned view is not attached to the list, but its bound
        // click listeners work.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** The nicknames a list shows, in order. */
    private static String names(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        // Walks every adapter item, headers included; rows without tv_nickname, such as the banner
        // row at position 0, add nothing, so a header plus users A and B gives "A,B".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = (TextView) row(rv, i).findViewById(R.id.tv_nickname);
            if (t != null) {
                sb.append(sb.length() == 0 ? "" : ",").append(t.getText());
            }
        }
        return sb.toString();
    }

    /** A finger drawn down a list from its top: pull to refresh. */
    private void pull(android.support.v4.widget.SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The finger goes down at 10% of the height and moves 80% of it in 20 steps of 20 ms. With
        // h = 1000: down at y=100, moves at 140, 180, … 900 (each adds 800*i/20), up at 900.
        int h = layout.getHeight();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h / 10, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, h / 10 + h * 8 / 10 * i / 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, h * 9 / 10, 0));
        // True only if the drag went far enough to start a refresh.
        assertTrue(layout.isRefreshing());
        // No frames are drawn here, so the spinner's animation does not end by itself: end it as its last frame does.
        java.lang.reflect.Field circle = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(layout));
        // Lets the refresh request the pull started run to completion.
        host.settle();
    }

    private static Dialog dialog() {
        // Only a dialog still showing counts, so a dismissed one reads as null and a caller
        // reading from it fails.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    // ---- other members, acting from their own phones over HTTP ----

    private JSONObject as(Store.Account who, String path, String query) {
        // First use of a member logs in over the app's own endpoints: request a code to get
        // sms_token, then mobile_login with the code the server recorded; the sid is cached for
        // later calls.
        String sid = sids.get(who.mobile);
        if (sid == null) {
            String token = call("/api/users/send_auth_code", "sms_type=login&mobile=" + who.mobile).getString("sms_token");
            sid = call("/api/users/mobile_login", "mobile=" + who.mobile + "&sms_token=" + token
                    + "&auth_code=" + server.lastSmsCode(who.mobile)).getString("sid");
            sids.put(who.mobile, sid);
        }
        // The sid is appended after the caller's query, so callers pass the query without it;
        // values are not encoded here, so callers encode spaces themselves, as in
        // content=Sunny+day.
        JSONObject o = call(path, query + "&sid=" + sid);
        // Any non-zero error code fails the test, with the whole response as the message.
        assertEquals(o.toJSONString(), 0, o.getIntValue("error"));
        return o;
    }

    /** Another member uploads a file as the app does (prepare, then a PUT to the object store); returns its key. */
    private String upload(Store.Account who, String name) {
        try {
            // The prepare step names the object key; the body is then PUT to /app-media/<key> on
            // the same stub server.
            String key = as(who, "/upload/prepare", "filename=" + name).getString("upload_filename");
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/app-media/" + key).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            // The same four bytes, the start of a PNG header, are sent whatever the file name,
            // including v.mp4.
            c.getOutputStream().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            assertEquals(200, c.getResponseCode());
            return key;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A GET with the query in the URL and no session; the body is parsed as one JSON object.
     */
    private JSONObject call(String path, String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query).openConnection();
            try (InputStream in = c.getInputStream()) {
                // Responses are expected to fit in 64 KiB; once the buffer is full, read is asked
                // for zero bytes, returns 0, and the loop ends.
                byte[] b = new byte[65536];
                int n, len = 0;
                while ((n = in.read(b, len, b.length - len)) > 0) {
                    len += n;
                }
                return JSON.parseObject(new String(b, 0, len, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    @Test
    public void recommendedUsersWithBannersPullAndLoadMore() throws Exception {
        // The logged-in member is a man (sex 1); the 22 others are women (sex 0).
        Store.Account me = member("13800000001", "Me", 1);
        for (int i = 1; i <= 22; i++) {
            // Pads to two digits so every mobile has 11 digits: i=5 gives 13900000005, i=12 gives
            // 13900000012.
            member("139000000" + (i < 10 ? "0" + i : "" + i), "W" + i, 0);
        }
        MainActivity main = (MainActivity) login(me);
        RecommendFragment2 tab = fragment(main, RecommendFragment2.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        String first = names(list);
        // The newest-seeded member comes first, so the list starts W22, W21.
        assertTrue(first, first.startsWith("W22,W21"));
        // The first page holds 20 users of the 22; the rest come from loading more.
        assertEquals(20, first.split(",").length);
        SliderLayout slider = (SliderLayout) row(list, 0).findViewById(R.id.slider);
        // The slider's first child is its ViewPager; three banners are expected in the header row.
        assertEquals(3, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());
        // a man's cards bind no age or level, so none is shown
        assertEquals("", ((TextView) row(list, 1).findViewById(R.id.tv_age)).getText().toString()
                + ((TextView) row(list, 1).findViewById(R.id.tv_level)).getText().toString());

        // Scrolls far past the end to reach the bottom and trigger the next page: 20 + 2 = 22.
        list.scrollBy(0, 100000);
        host.settle();
        assertEquals(22, names(list).split(",").length);

        // Seeded after the first load, so only a refresh can show her.
        member("13900000099", "Newcomer", 0);
        // The pull is made from the top of the list, where a downward drag starts a refresh.
        list.scrollToPosition(0);
        host.settle();
        pull((android.support.v4.widget.SwipeRefreshLayout) tab.getView().findViewById(R.id.prl));
        String again = names(list);
        assertTrue(again, again.startsWith("Newcomer,W22"));
        // The refresh replaces the list with the first page instead of appending, so the count is
        // back to 20 with Newcomer first.
        assertEquals(20, again.split(",").length);

        // a woman tapped opens the swipe cards at her
        row(list, 1).performClick();
        Activity cards = host.settle();
        assertEquals(com.tordavel.app.activity.UserTransitionListActivity.class, cards.getClass());
        assertEquals("Newcomer", ((TextView) cards.findViewById(R.id.tv_name)).getText().toString());
    }


    @Test
    public void nearbyTabForMenWithLocationAndVipGate() {
        Store.Account me = member("13800000001", "Me", 1);
        // Near is 0.01 degrees of latitude north of the fix; at about 111 km per degree that is
        // about 1.1 km, the distance the card should show.
        Store.Account near = member("13900000001", "Near", 0);
        near.latitude = 31.24;
        near.longitude = 121.47;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // Set before login so the location is already known when the nearby tab asks for it.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = (MainActivity) login(me);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // For a man the nearby tab sits at pager position 1.
        assertEquals(str(R.string.nearby), pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        host.settle();
        // The app keeps its own copy of the fix; it must match the GPS fix given.
        assertEquals(31.23, com.app.model.RuntimeData.getInstance().getLocation().getLatitude(), 0.001);
        RecyclerView list = fragment(main, RecommendFragment.class).getView().findViewById(R.id.recyclerview);
        assertEquals("Near", names(list));
        // As on the recommend tab, user rows start at position 1.
        assertEquals("1.1km", ((TextView) row(list, 1).findViewById(R.id.tv_distance)).getText().toString());
        // Me has no VIP, so tapping a nearby user brings up the VIP dialog instead of her page.
        row(list, 1).performClick();
        host.settle();
        assertEquals(str(R.string.nearby_make_friends_vip_function), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
    }


    @Test
    public void newestAndRankingListsByTypeAndPeriod() {
        Store.Account me = member("13800000001", "Me", 1);
        Store.Account rich = member("13900000001", "Rich", 1);
        Store.Account star = member("13900000002", "Star", 0);
        // Diamonds are set on the account record so the gift send succeeds; as() fails on any
        // error.
        rich.diamond = 1000;
        as(rich, "/api/gifts/send", "user_id=" + star.id + "&gift_id=1&num=1");
        MainActivity main = (MainActivity) login(me);
        RecyclerView newest = fragment(main, NewestFragment.class).getView().findViewById(R.id.recyclerview);
        // Either order of the two is accepted; the logged-in member himself is not listed.
        assertTrue(names(newest), names(newest).matches("(Rich,Star|Star,Rich)"));

        View rank = fragment(main, RankingListFragment.class).getView();
        RecyclerView ranks = rank.findViewById(R.id.recyclerview);
        // The default ranking lists the gift receiver; the rich list, after the tap, lists the
        // sender.
        assertEquals("Star", names(ranks));
        tap(rank.findViewById(R.id.tv_rich_list));
        assertEquals("Rich", names(ranks));
        // Me has sent nothing, so the current-rank line ends in the not-ranked text asserted here.
        assertEquals(str(R.string.you_current_rank_is) + "未上榜", ((TextView) rank.findViewById(R.id.tv_current_rank)).getText().toString());
        tap(rank.findViewById(R.id.tv_week_list));
        // The period tab opens a popup whose content is a ListView; clicking item 1 picks the
        // weekly list, which still shows Rich.
        android.widget.ListView menu = (android.widget.ListView) shadowOf(host.app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        host.settle();
        assertEquals(str(R.string.week_list), ((TextView) rank.findViewById(R.id.tv_week_list)).getText().toString());
        assertEquals("Rich", names(ranks));

        // the same lists as a page
        Activity page = host.start(new android.content.Intent(host.app, com.tordavel.app.activity.RankingListActivity.class));
        assertEquals("Star", names((RecyclerView) page.findViewById(R.id.recyclerview)));
    }


    @Test
    public void radarFromBannerGreetsUsersFoundThenBackToMain() throws Exception {
        // Me is a woman this time (sex 0), and both other members are men.
        Store.Account me = member("13800000001", "Me", 0);
        member("13900000001", "A", 1);
        member("13900000002", "B", 1);
        MainActivity main = (MainActivity) login(me);
        // a woman's home has no nearby tab
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
        // A woman's home pager has three tabs, with newest at position 1 where a man has nearby.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals(str(R.string.newest), tabs.getAdapter().getPageTitle(1).toString());
        Dialog d = radar(main);
        RecyclerView found = (RecyclerView) d.findViewById(R.id.recyclerview);
        // The radar dialog lists both seeded men.
        assertEquals(2, found.getAdapter().getItemCount());
        d.findViewById(R.id.tv_onekey_say_hello).performClick();
        host.settle();
        // The toast reports the number greeted, two here; the dialog closes and the main screen
        // stays in front.
        assertEquals("已向2位用户打招呼", toast());
        assertFalse(d.isShowing());
        assertEquals(MainActivity.class, host.current().getClass());

        // greeted already today: the server's refusal is shown and the grid stays
        d = radar((MainActivity) host.current());
        d.findViewById(R.id.tv_onekey_say_hello).performClick();
        host.settle();
        assertEquals("今天已经和他们打过招呼了", toast());
        assertTrue(d.isShowing());
    }

    /** Taps the radar banner (the third) on the recommend tab; the scan plays and the main screen shows the grid. */
    private Dialog radar(MainActivity main) throws ReflectiveOperationException {
        // findViewByPosition needs laid-out children, unlike row(), which builds its own, so the
        // main screen is laid out first.
        AppHost.layOut(main);
        RecyclerView list = fragment(main, RecommendFragment2.class).getView().findViewById(R.id.recyclerview);
        ViewPager banners = (ViewPager) ((ViewGroup) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.slider)).getChildAt(0);
        // Jumps to the third banner without smooth scrolling, so the page is current at once.
        banners.setCurrentItem(2, false);
        // The banner view on screen is tapped, not a freshly bound copy.
        tap(currentPage(banners));
        assertNotNull(dialog());
        return dialog();
    }

    /** The page a pager shows now. */
    private static View currentPage(ViewPager pager) throws ReflectiveOperationException {
        // ViewPager keeps each child's page index in a field of its LayoutParams that is not
        // public, so it is read by reflection; the child whose index equals the current item is
        // returned, or null if none is laid out.
        java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (position.getInt(v.getLayoutParams()) == pager.getCurrentItem()) {
                return v;
            }
        }
        return null;
    }


    /** The search dialog from the home tab's search icon; runs a search as the keyboard's done key does. */
    private View search(MainActivity main, String keyword) {
        HomeFragment home = fragment(main, HomeFragment.class);
        // Reuses the search fragment if an earlier search left it open; otherwise the search icon
        // is tapped to add it.
        Fragment f = home.getChildFragmentManager().findFragmentByTag("searchUserFragment");
        if (f == null) {
            tap(home.getView().findViewById(R.id.iv_search));
            f = home.getChildFragmentManager().findFragmentByTag("searchUserFragment");
        }
        EditText key = (EditText) f.getView().findViewById(R.id.et_key);
        key.setText(keyword);
        // Sends the done action to the field, as the keyboard key does, which starts the search.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        return f.getView();
    }

    @Test
    public void searchUsersWithEmptyResultAndVipGate() {
        Store.Account me = member("13800000001", "Me", 1);
        member("13900000001", "莉莉 Lee", 0);
        member("13900000002", "露西", 0);
        member("13900000003", "莉莉&露露", 0);
        MainActivity main = (MainActivity) login(me);
        View v = search(main, "Nobody");
        // No member matches "Nobody", so the empty view is shown.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_empty).getVisibility());
        // a keyword's own '&' stays in the keyword
        v = search(main, "&露露");
        assertEquals("莉莉&露露", names((RecyclerView) v.findViewById(R.id.recyclerview)));
        // Matches 莉莉 Lee only; the list's empty view is then INVISIBLE, not GONE.
        v = search(main, "莉 L");
        assertEquals(View.INVISIBLE, v.findViewById(R.id.ll_empty).getVisibility());
        RecyclerView list = (RecyclerView) v.findViewById(R.id.recyclerview);
        assertEquals("莉莉 Lee", names(list));
        // a man without VIP may neither open nor follow the users found
        row(list, 0).performClick();
        host.settle();
        assertEquals(str(R.string.search_user_vip_function_now_start), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        // Dismissed so the next dialog() can only return a dialog the follow tap itself shows; if
        // none appears it is null and the test fails.
        dialog().dismiss();
        row(list, 0).findViewById(R.id.tv_follow_state).performClick();
        host.settle();
        assertEquals(str(R.string.search_user_vip_function_now_start), ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        // The server's follow_type=0 list for me, those he follows, stays empty: the refused
        // follow never reached it.
        assertEquals(0, as(me, "/api/friends", "follow_type=0").getJSONArray("users").size());
    }


    /**
     * Opens the more menu on the screen in front and clicks the row at index: 0 toggles the block,
     * 1 opens the report screen.
     */
    private Activity menuItem(int index) {
        tap(R.id.iv_more);
        RecyclerView items = (RecyclerView) dialog().findViewById(R.id.recyclerview);
        row(items, index).performClick();
        return host.settle();
    }

    @Test
    public void userPageTabsFollowBlockReportAndChat() throws Exception {
        Store.Account me = member("13800000001", "Me", 1);
        // The expiry is in seconds since the epoch, one day ahead, so Me is VIP for this test.
        me.vipExpireAt = System.currentTimeMillis() / 1000 + 86400;
        Store.Account her = member("13900000001", "Her", 0);
        her.monologue = "Hello there";
        // One album photo, which the page counter later shows as 1/1.
        as(her, "/api/albums/create", "file_oss_url=" + upload(her, "a.png"));
        // One text post and one video post: the dynamics tab counts both, the videos tab only the
        // video.
        as(her, "/api/feeds/create", "content=Sunny+day");
        as(her, "/api/feeds/create", "file_type=video&file_oss_url=" + upload(her, "v.mp4"));
        server.moderate(String.valueOf(her.id));
        // Diamonds are given so the gift is accepted; the page then shows one received gift.
        me.diamond = 100;
        as(me, "/api/gifts/send", "user_id=" + her.id + "&gift_id=1&num=1");
        MainActivity main = (MainActivity) login(me);
        RecyclerView found = (RecyclerView) search(main, "Her").findViewById(R.id.recyclerview);
        row(found, 0).performClick();
        Activity page = host.settle();
        assertEquals(UserDetailActivity.class, page.getClass());
        assertEquals("Hello there", ((TextView) page.findViewById(R.id.tv_monologue)).getText().toString());
        assertEquals("1/1", ((TextView) page.findViewById(R.id.tv_page)).getText().toString());
        assertEquals("24", ((TextView) page.findViewById(R.id.tv_data_age)).getText().toString());
        assertEquals(str(R.string.receive_gift, 1), ((TextView) page.findViewById(R.id.tv_receive_gift)).getText().toString());
        FragmentActivity fa = (FragmentActivity) page;
        assertEquals(2, ((RecyclerView) fragment(fa, com.tordavel.app.fragment.UserDynamicFragment.class).getView()
                .findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) fragment(fa, com.tordavel.app.fragment.UserVideoFragment.class).getView()
                .findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // 41: follow and unfollow
        tap(R.id.tv_follow_state);
        assertEquals(str(R.string.already_follow), ((TextView) page.findViewById(R.id.tv_follow_state)).getText().toString());
        // Checked from her side: her follow_type=1 list holds those following her.
        assertEquals(1, as(her, "/api/friends", "follow_type=1").getJSONArray("users").size());
        tap(R.id.tv_follow_state);
        assertEquals(str(R.string.follow), ((TextView) page.findViewById(R.id.tv_follow_state)).getText().toString());
        assertEquals(0, as(her, "/api/friends", "follow_type=1").getJSONArray("users").size());

        // 42: block and unblock from the menu
        menuItem(0);
        assertEquals("已加入黑名单", toast());
        // The same menu row removes the block, so she is not blocked after this pair.
        menuItem(0);
        assertEquals("已移出黑名单", toast());

        // 44: the chat button; the chat header follows her too
        Activity chat = tap(R.id.rl_private_message);
        assertEquals(com.tordavel.app.activity.P2PChatActivity.class, chat.getClass());
        // The follow button in the chat header follows her again, which her follower list
        // confirms.
        tap(R.id.tv_follow_she);
        assertEquals(str(R.string.already_follow), ((TextView) chat.findViewById(R.id.tv_follow_she)).getText().toString());
        assertEquals(1, as(her, "/api/friends", "follow_type=1").getJSONArray("users").size());
        chat.finish();
        host.settle();

        // 43: report, with its checks, blocking her at the same time
        Activity report = menuItem(1);
        assertEquals(com.tordavel.app.activity.ReportActivity.class, report.getClass());
        // Submitting with no explanation is refused with a toast, then again with no image.
        tap(R.id.tv_report);
        assertEquals(str(R.string.please_write_report_explain), toast());
        ((EditText) report.findViewById(R.id.et_explain)).setText("Spam links");
        tap(R.id.tv_report);
        assertEquals(str(R.string.please_select_report_image), toast());
        RecyclerView images = (RecyclerView) report.findViewById(R.id.recyclerview);
        // Tapping the first image slot opens the picture picker, which pickImage answers.
        row(images, 0).performClick();
        host.settle();
        pickImage();
        // The counter shows one picked image out of three allowed.
        assertEquals("1张/3", ((TextView) report.findViewById(R.id.tv_report_image_number)).getText().toString());
        Activity back = tap(R.id.tv_report);
        assertEquals("举报成功，我们会尽快处理", toast());
        assertEquals(UserDetailActivity.class, back.getClass());
        // Reporting also blocks her: she was unblocked before, and the blacklist now holds one
        // user.
        assertEquals(1, as(me, "/api/friends/blacks", "page=1").getJSONArray("users").size());

        // the gifts she received; the call button
        tap(R.id.iv_gift_more);
        assertEquals(com.tordavel.app.activity.GiftListActivity.class, host.current().getClass());
        host.current().finish();
        host.settle();
        // a call to someone one has blocked: the server's refusal is shown
        assertEquals(UserDetailActivity.class, tap(R.id.rl_voice_call).getClass());
        assertEquals("你已将对方拉黑", toast());
    }

    /** The picker the app opened: the user takes one picture and confirms. */
    private void pickImage() throws Exception {
        // Writes a real 40×30 PNG into the cache so the path handed back points to an existing
        // image.
        java.io.File png = new java.io.File(host.app.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(png.getAbsolutePath());
        media.setWidth(40);
        media.setHeight(30);
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        // The result goes to the picker activity in front; finishing it delivers the list to the
        // report screen under the key the picture library reads.
        host.current().setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("extra_result_media", picked));
        host.current().finish();
        host.settle();
    }


    @Test
    public void blacklistFromSettingsListsAndRemoves() {
        Store.Account me = member("13800000001", "Me", 1);
        Store.Account a = member("13900000001", "Ann", 0);
        // Me blocks Ann over HTTP before logging in, so the blacklist page has one entry on first
        // load.
        as(me, "/api/friends/black", "user_id=" + a.id);
        MainActivity main = (MainActivity) login(me);
        tap(R.id.tv_person);
        tap(R.id.rl_setting);
        Activity list = tap(R.id.rl_blacklist);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertEquals("Ann", names(rv));
        // Unblocking removes the row locally and on the server.
        row(rv, 0).findViewById(R.id.tv_relieve).performClick();
        host.settle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, as(me, "/api/friends/blacks", "page=1").getJSONArray("users").size());
    }


    @Test
    public void visitorsFollowersFollowingAndMutualFromMeTab() {
        Store.Account me = member("13800000001", "Me", 1);
        Store.Account a = member("13900000001", "Ann", 0);
        Store.Account b = member("13900000002", "Bea", 0);
        // Ann views Me's profile, which the server counts as a visit; she and Bea follow Me, and
        // Me follows Bea back.
        as(a, "/api/users/profile", "user_id=" + me.id);
        as(a, "/api/friends/follow", "user_id=" + me.id);
        as(b, "/api/friends/follow", "user_id=" + me.id);
        as(me, "/api/friends/follow", "user_id=" + b.id);
        MainActivity main = (MainActivity) login(me);
        tap(R.id.tv_person);
        // The Me tab shows one visitor, Ann.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_who_look_my)).getText().toString());

        Activity visitors = tap(R.id.ll_who_look_my);
        RecyclerView rv = (RecyclerView) visitors.findViewById(R.id.recyclerview);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Without VIP the visitors page shows the open-VIP button.
        assertTrue(visitors.findViewById(R.id.tv_open_vip).isShown());
        row(rv, 0).performClick();
        // Without VIP a visitor row leads nowhere: the same activity stays in front.
        assertEquals(visitors, host.settle());
        Activity web = tap(R.id.tv_open_vip);
        assertEquals(com.tordavel.app.activity.WebActivity.class, web.getClass());
        web.finish();
        host.settle();
        visitors.finish();
        host.settle();

        Activity followers = tap(R.id.ll_who_follow_my);
        // Followers are Ann and Bea; the mutual list holds only Bea.
        assertEquals(2, ((RecyclerView) followers.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        followers.finish();
        host.settle();

        Activity mutual = tap(R.id.ll_mutual_follow);
        assertEquals(1, ((RecyclerView) mutual.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        mutual.finish();
        host.settle();

        Activity mine = tap(R.id.ll_my_follow);
        RecyclerView following = (RecyclerView) mine.findViewById(R.id.recyclerview);
        assertEquals("Bea", names(following));
        row(following, 0).findViewById(R.id.tv_follow_state).performClick();
        host.settle();
        assertEquals(str(R.string.follow), ((TextView) row(following, 0).findViewById(R.id.tv_follow_state)).getText().toString());
        // After the unfollow, Bea's follower list is empty, confirming the server saw it.
        assertEquals(0, as(b, "/api/friends", "follow_type=1").getJSONArray("users").size());
        mine.finish();
        host.settle();

        // with VIP the visitors open their pages
        me.vipExpireAt = System.currentTimeMillis() / 1000 + 86400;
        tap(R.id.tv_home);
        tap(R.id.tv_person);
        visitors = tap(R.id.ll_who_look_my);
        assertFalse(visitors.findViewById(R.id.tv_open_vip).isShown());
        row((RecyclerView) visitors.findViewById(R.id.recyclerview), 0).performClick();
        assertEquals(UserDetailActivity.class, host.settle().getClass());
    }
}
