/*
 * Robolectric tests that drive the app screen by screen for a member's dynamics, the short-video
 * player, the photo album, real-name and video verification, and the anchor application. Each test
 * seeds users, feeds or album photos on `host.server`, logs in through the SMS-code flow, and then
 * reaches a screen from the Me tab by tapping views and calling `host.settle()`. Checks cover list
 * sizes, toasts, dialog texts, and the counters or fields of the server's accounts. `Gallery` is
 * registered under the media-store authority so that the picture picker lists files the test
 * wrote. `login` must run before `fromMe`, because it sets `main`, and `tearDown` stops the host
 * after every test.
 */
package com.tordavel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.model.BaseRuntimeData;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tordavel.app.activity.AddDynamicActivity;
import com.tordavel.app.activity.AnchorAuthenticationActivity;
import com.tordavel.app.activity.MainActivity;
import com.tordavel.app.activity.MyAlbumActivity;
import com.tordavel.app.activity.MyDynamicActivity;
import com.tordavel.app.activity.RealNameAuthenticationActivity;
import com.tordavel.app.activity.TikTokActivity;
import com.tordavel.app.activity.UserDetailActivity;
import com.tordavel.app.activity.VideoAuthenticationActivity;
import com.tordavel.app.fragment.UserVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My dynamics, publishing one, the short-video player, my album, verifications, anchor application. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and server.
     */
    private final AppHost host = new AppHost();
    /**
     * Stays null until `login` seeds it, unless a test seeds and adjusts the account itself
     * beforehand, as `anchorApplicationThenAlreadyAnchor` does.
     */
    private Store.Account me;
    /**
     * Set by `login` and read by `fromMe` to switch tabs, so `fromMe` throws a
     * NullPointerException if no login came first.
     */
    private Activity main;

    @After
    public void tearDown() {
        // `@After` runs whether the test passed or failed, so the host is stopped even after a
        // failed assertion.
        host.stop();
    }

    /** The device's gallery as the media store lists it: image and video files put there by the test. */
    public static class Gallery extends ContentProvider {
        /**
         * `MatrixCursor.addRow` needs exactly as many values as the projection has columns. Image
         * rows hold five values and video rows six, so each list only fits a projection of that
         * width.
         */
        final List<Object[]> images = new ArrayList<>();
        final List<Object[]> videos = new ArrayList<>();

        /**
         * Writes a few bytes so the file exists and is not empty. Ids count from 1 within each
         * list, so `a.png` gets 1, `b.png` gets 2, and `c.mp4` also gets 1.
         */
        void add(File dir, String name, boolean video) throws IOException {
            File f = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("media " + name).getBytes());
            }
            List<Object[]> rows = video ? videos : images;
            rows.add(video ? new Object[]{rows.size() + 1, f.getPath(), "video/mp4", 720, 1280, 8000L}
                    : new Object[]{rows.size() + 1, f.getPath(), "image/png", 640, 480});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Picks the list by whether the URI path contains "video", and any other URI gets the
            // images. Selection, arguments and sort order are ignored, so rows come back in the
            // order they were added.
            for (Object[] row : uri.getPath().contains("video") ? videos : images) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only `query` is used by the picker flows here; the other overrides return empty
            // results.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Two pictures and a video in the device's gallery. */
    private void gallery() throws IOException {
        // Must run before the picker is opened. Every test that picks media calls it before
        // `login`.
        Gallery g = new Gallery();
        // The files live in the app's external files directory, so the paths in the rows point at
        // real files.
        File dir = host.app.getExternalFilesDir(null);
        g.add(dir, "a.png", false);
        g.add(dir, "b.png", false);
        g.add(dir, "c.mp4", true);
        // Binds this instance to `MediaStore.AUTHORITY`, so the app's content-resolver queries for
        // media reach `Gallery.query`.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, g);
    }

    /** A new member (female, so the anchor entries show) logs in with the SMS code and lands on the main screen. */
    private void login(String mobile) {
        // Seeds only once. When a test has seeded `me` already, the mobile passed in must be that
        // account's number, or login would go to another account.
        if (me == null) {
            // Sex 2 is the value this test class treats as female, which makes the Me tab show the
            // anchor rows.
            me = host.server.seedUser(mobile, "小红", 2, "23");
        }
        Activity a = host.launch();
        a.findViewById(R.id.rl_phone_login).performClick();
        a = host.settle();
        ((EditText) a.findViewById(R.id.et_phone)).setText(mobile);
        a.findViewById(R.id.tv_send_verification_code).performClick();
        host.settle();
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(host.server.lastSmsCode(mobile));
        a.findViewById(R.id.tv_phone_number_login).performClick();
        main = host.settle();
        assertEquals(MainActivity.class, main.getClass());
    }

    /** Taps a row of the Me tab. */
    private Activity fromMe(int rowId) {
        // Switches `main` to the Me tab before tapping the row, whatever tab was showing.
        main.findViewById(R.id.tv_person).performClick();
        host.settle();
        return tap(main, rowId);
    }

    private Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return host.settle();
    }

    private Activity tapItem(RecyclerView rv, int position) {
        // `findViewByPosition` returns null for an item that is not laid out, so only positions
        // already on screen can be tapped.
        rv.getLayoutManager().findViewByPosition(position).performClick();
        return host.settle();
    }

    /** Taps a view of the dialog on top. */
    private Activity tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return host.settle();
    }

    /** Taps an entry of the bottom menu on top. */
    private Activity tapMenu(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.recyclerview);
        // Measures and lays out the menu's list by hand at 1000 by 2000, so its item views exist
        // for `findViewByPosition` to find.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return tapItem(rv, position);
    }

    /** In the picker on top: taps the gallery entries given (0 = first listed), then confirms where the picker asks for it. */
    private Activity pick(int... entries) {
        Activity picker = host.current();
        assertEquals(PictureSelectorActivity.class, picker.getClass());
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int e : entries) {
            // A null item 0 means a camera cell leads the grid, so every entry moves one place.
            // With a camera cell, `pick(0, 1)` taps grid positions 1 and 2.
            boolean hasCamera = grid.getAdapter().getItem(0) == null;
            grid.performItemClick(null, e + (hasCamera ? 1 : 0), 0);
        }
        // A picker that finishes after a single tap needs no confirm. Otherwise the third child of
        // the root's first child (the title bar) is tapped to confirm.
        if (!picker.isFinishing()) {
            ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        }
        return host.settle();
    }

    /** The latest toast, plain or in the app's own toast layout. */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Prefers the app's own toast layout when its message view exists; otherwise it falls back
        // to the plain toast text.
        View custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt_toast_message);
        return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return host.app.getString(id);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    @Test
    public void myDynamicsArePagedAndOneIsDeleted() {
        login("13900000046");
        // Seeds 21 dynamics so the list needs a second page: 20 rows load first and one more after
        // scrolling.
        for (int i = 1; i <= 21; i++) {
            host.server.seedFeed(String.valueOf(me.id), "动态" + i, null);
        }
        Activity a = fromMe(R.id.rl_my_dynamic);
        assertEquals(MyDynamicActivity.class, a.getClass());
        RecyclerView rv = list(a);
        assertEquals(20, rv.getAdapter().getItemCount());
        // Scrolls far past the end so the list reaches its last row and asks for the next page.
        rv.scrollBy(0, 100000);
        host.settle();
        assertEquals(21, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        host.settle();
        View first = rv.getLayoutManager().findViewByPosition(0);
        // Row 0 holds the last dynamic seeded, so the list shows the newest first.
        assertEquals("动态21", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // A long press opens the delete confirmation dialog, which `tapDialog` then confirms.
        first.performLongClick();
        host.settle();
        tapDialog(R.id.tv_confirm);
        assertEquals("删除成功", toast());
        assertEquals(20, rv.getAdapter().getItemCount());
        first = rv.getLayoutManager().findViewByPosition(0);
        // After the delete, the next newest dynamic moves to the top.
        assertEquals("动态20", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void publishPicturesOrVideoThenListed() throws IOException {
        gallery();
        login("13900000047");
        Activity list = fromMe(R.id.rl_my_dynamic);
        // With no dynamics, the empty-state view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
        Activity a = tap(list, R.id.view_top_right);
        assertEquals(AddDynamicActivity.class, a.getClass());
        // Nothing written or picked: the tap is ignored.
        a = tap(a, R.id.view_top_right);
        assertEquals(AddDynamicActivity.class, a.getClass());
        ((EditText) a.findViewById(R.id.et_content)).setText("今天天气很好");
        // Item 0 of the media grid opens the bottom menu, and menu entry 2 leads to the picker for
        // pictures.
        tapItem(list(a), 0);
        a = tapMenu(2);
        // Picks `a.png` and `b.png`. The grid then has three items: the two pictures and one more
        // cell.
        a = pick(0, 1);
        assertEquals(AddDynamicActivity.class, a.getClass());
        assertEquals(3, list(a).getAdapter().getItemCount());
        // A video can't be added to pictures.
        tapItem(list(a), 2);
        tapMenu(0);
        assertEquals(str(R.string.your_alread_select_image), toast());
        // Publishing goes back to the list of my dynamics, with the new one marked as in review.
        a = tap(a, R.id.view_top_right);
        assertEquals("发布成功，审核通过后展示", toast());
        assertEquals(MyDynamicActivity.class, a.getClass());
        RecyclerView rv = list(a);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("今天天气很好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_in_review).getVisibility());
        // The row's picture list holds both picked pictures.
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.rv_image)).getAdapter().getItemCount());
        // A video alone, no text.
        a = tap(a, R.id.view_top_right);
        tapItem(list(a), 0);
        tapMenu(0);
        // The video list holds only `c.mp4`, so entry 0 is that video.
        a = pick(0);
        assertEquals(1, list(a).getAdapter().getItemCount());
        a = tap(a, R.id.view_top_right);
        assertEquals(MyDynamicActivity.class, a.getClass());
        rv = list(a);
        // Two dynamics now; the newest, the video, is on top and shows its video frame.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.fl_video).getVisibility());
    }

    @Test
    public void videoPlayerCountsPlaysAndLikes() {
        Store.Account other = host.server.seedUser("13900000148", "阿强", 1, "28");
        int first = host.server.seedFeed(String.valueOf(other.id), "第一段", "v1".getBytes());
        int second = host.server.seedFeed(String.valueOf(other.id), "第二段", "v2".getBytes());
        // Robolectric's player schedules each loop of a looping video twice; videos as long as real ones keep it in hand.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        login("13900000048");
        Intent detail = new Intent(host.app, UserDetailActivity.class).putExtra("str", String.valueOf(other.id));
        FragmentActivity d = (FragmentActivity) host.start(detail);
        RecyclerView videos = null;
        // Looks for the video tab among the detail screen's fragments. If it is missing, `videos`
        // stays null and the next assertion throws.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserVideoFragment) {
                videos = f.getView().findViewById(R.id.recyclerview);
            }
        }
        assertEquals(2, videos.getAdapter().getItemCount());
        // Item 0 is the later-seeded feed, so opening the player counts one play for `second` and
        // none yet for `first`.
        Activity a = tapItem(videos, 0);
        assertEquals(TikTokActivity.class, a.getClass());
        assertEquals(1, host.server.feedPlays(second));
        TextView like = a.findViewById(R.id.tv_like);
        assertEquals("第二段", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("0", like.getText().toString());
        // The first tap likes the video (count 1, selected) and the second tap takes the like back
        // (count 0).
        tap(a, R.id.tv_like);
        assertEquals("1", like.getText().toString());
        assertTrue(like.isSelected());
        tap(a, R.id.tv_like);
        assertEquals("0", like.getText().toString());
        ((RecyclerView) a.findViewById(R.id.rv)).smoothScrollToPosition(1);
        host.settle();
        assertEquals("第一段", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, host.server.feedPlays(first));
    }

    @Test
    public void albumAddsDeletesAndShowsPhotos() throws IOException {
        gallery();
        login("13900000058");
        Activity a = fromMe(R.id.rl_my_album);
        assertEquals(MyAlbumActivity.class, a.getClass());
        RecyclerView rv = list(a);
        // Before any photo is added, the album holds a single cell, and tapping it opens the
        // picker.
        assertEquals(1, rv.getAdapter().getItemCount());
        tapItem(rv, 0);
        a = pick(0, 1);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Unsaved picks mark the save button as selected.
        assertTrue(a.findViewById(R.id.tv_save).isSelected());
        tap(a, R.id.tv_save);
        assertEquals(str(R.string.upload_success), toast());
        // An uploaded photo shows the in-review marker.
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_image_in_review).getVisibility());
        tapItem(rv, 0);
        // Menu entry 1 deletes the photo after the dialog is confirmed, leaving two items.
        tapMenu(1);
        tapDialog(R.id.tv_confirm);
        assertEquals(2, rv.getAdapter().getItemCount());
        tapItem(rv, 0);
        // Menu entry 0 opens the photo in the full-screen preview.
        a = tapMenu(0);
        assertEquals(PictureExternalPreviewActivity.class, a.getClass());
        // Opened again, the album comes from the server: one photo, in review.
        a.finish();
        // Goes back from the album to the main screen, so the next `fromMe` opens a new album
        // screen.
        a = tap(host.settle(), R.id.view_top_left);
        a = fromMe(R.id.rl_my_album);
        rv = list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_image_in_review).getVisibility());
    }

    @Test
    public void realNameVerificationSendsBothPictures() throws IOException {
        gallery();
        login("13900000059");
        Activity a = fromMe(R.id.rl_real_name_authentication);
        assertEquals(RealNameAuthenticationActivity.class, a.getClass());
        // The holding-ID picture is checked first, so submitting with nothing chosen names that
        // picture.
        tap(a, R.id.tv_commit_authentication);
        assertEquals(str(R.string.please_select_hold_identity_authentication_avatar), toast());
        tap(a, R.id.rl_hold_identity_authentication);
        a = pick(0);
        tap(a, R.id.tv_commit_authentication);
        assertEquals(str(R.string.please_select_identity_authentication_avatar), toast());
        tap(a, R.id.rl_identity_authentication_avatar);
        a = pick(1);
        // Once both pictures are chosen, the submit button turns selected.
        assertTrue(a.findViewById(R.id.tv_commit_authentication).isSelected());
        tap(a, R.id.tv_commit_authentication);
        // After the submit, both the server's account and the app's cached user hold 0 for the ID
        // flag.
        assertEquals(0, me.idcardAuth);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("资料已提交，预计24小时内完成审核", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, BaseRuntimeData.getInstance().getUser().getIdcard_auth());
        a = tapDialog(R.id.tv_confirm);
        // Confirming the tip dialog returns to the main screen.
        assertEquals(MainActivity.class, a.getClass());
    }

    @Test
    public void videoVerificationUploadsAndShowsReview() throws IOException {
        gallery();
        login("13900000060");
        Activity anchor = fromMe(R.id.tv_anchor_authentication);
        assertEquals(AnchorAuthenticationActivity.class, anchor.getClass());
        // Without album photos, submitting the anchor application is refused with the
        // album-minimum message.
        tap(anchor, R.id.tv_submit_audit);
        assertEquals(str(R.string.audit_success_album_min_four), toast());
        Activity a = tap(anchor, R.id.rl_video_authentication);
        assertEquals(VideoAuthenticationActivity.class, a.getClass());
        tap(a, R.id.tv_commit_auditing);
        assertEquals(str(R.string.please_select_video), toast());
        tap(a, R.id.rl_upload_video);
        a = pick(0);
        // After a video is picked, the play icon shows over it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_play_video).getVisibility());
        a = tap(a, R.id.tv_commit_auditing);
        assertEquals("提交成功，请等待审核", toast());
        // Committing the video closes its screen, leaving the same anchor screen instance on top.
        assertEquals(anchor, a);
        assertEquals(str(R.string.in_review), ((TextView) a.findViewById(R.id.tv_video_authentication)).getText().toString());
        assertEquals(0, me.videoAuth);
    }

    @Test
    public void anchorApplicationThenAlreadyAnchor() {
        // Seeded before `login`, so `login` keeps this account instead of creating one.
        me = host.server.seedUser("13900000061", "小红", 2, "23");
        for (int i = 0; i < 4; i++) {
            // Four album photos and both verification flags set to 1 meet the application's
            // checks, and the screen shows "4/8".
            host.server.seedAlbum(String.valueOf(me.id), ("p" + i).getBytes());
        }
        me.idcardAuth = 1;
        me.videoAuth = 1;
        login("13900000061");
        Activity a = fromMe(R.id.tv_anchor_authentication);
        assertEquals(AnchorAuthenticationActivity.class, a.getClass());
        assertEquals("4/8", ((TextView) a.findViewById(R.id.tv_album_number)).getText().toString());
        tap(a, R.id.tv_submit_audit);
        // The submit leaves the account's anchor flag at 0 and opens the dialog that says the data
        // is in review.
        assertEquals(0, me.anchorAuth);
        assertEquals(str(R.string.your_data_already_commit_auditing),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Sent again while in review: the server's reason is shown.
        tap(a, R.id.tv_submit_audit);
        assertEquals("资料已提交，正在审核中", toast());
        // The moderators pass the application; back on the Me tab the profile is read again.
        host.server.moderate(String.valueOf(me.id));
        // Confirming the dialog goes back to the main screen. Opening the anchor row again after
        // `moderate` then reports that the user is already an anchor.
        a = tapDialog(R.id.tv_confirm);
        assertEquals(MainActivity.class, a.getClass());
        fromMe(R.id.tv_anchor_authentication);
        assertEquals(str(R.string.you_already_is_anchor), toast());
    }
}
