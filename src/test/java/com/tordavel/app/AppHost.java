package com.tordavel.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.CoreConst;
import com.app.util.SPManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start runner and the tests: the backend replacement on loopback, the app's
 * server setting pointed at it, the runtime permissions granted as a user would, and every activity the app
 * starts launched in turn.
 */
public class AppHost {
    public final BackendServer server;
    public final Application app;
    /**
     * Works as a stack: the last entry is the screen on top, and current() returns it.
     */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The started screens another screen covers (paused and stopped). */
    private final java.util.Set<ActivityController<? extends Activity>> background =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public AppHost() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // Runs before CURRENT_URL is written, because it replaces the settings store the URL goes
        // into.
        freshInstall();
        SPManager.getInstance().putString(CoreConst.CURRENT_URL, server.baseUrl());
        // Granted before any screen starts, so the app's permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device plays any sound it is given (notification tone, voice messages)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Each host is a new install. The settings store, the activity list, the notifier, the push client, the location client and the double-tap guard's clock are statics bound to the first
     * test's Application, so a later test in the same JVM would still see that test's login: they are bound
     * to this test's (empty) preferences and Application, and the runtime re-reads its saved state.
     * The chat's highest local seq, also a static, starts from 0 again as in a new process.
     */
    private void freshInstall() {
        try {
            for (Class<?> c : new Class<?>[]{SPManager.class, com.app.model.ActivityManager.class,
                    com.app.widget.NotificationHelper.class, com.igexin.sdk.PushManager.class}) {
                // Throws, wrapped as IllegalStateException, if any of these classes has no static
                // field named instance.
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            java.lang.reflect.Field lastTap = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            // The guard's last tap is set to 0 (long ago), so a test's first tap is not taken as
            // the second half of a double tap.
            lastTap.set(null, 0L);
            com.app.model.dao.bean.ChatMsgDM.maxLocalSeq = 0;
            java.lang.reflect.Field location = com.app.controller.impl.AppControllerImpl.class.getDeclaredField("locationManager");
            location.setAccessible(true);
            // locationManager is an instance field of the controller singleton, so it is cleared
            // on the object getInstance returns.
            location.set(com.app.controller.impl.AppControllerImpl.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs after the resets, so the runtime reads its saved state from this test's empty
        // store.
        com.app.model.RuntimeData.getInstance().init(app, com.app.model.RuntimeData.getInstance().getAppConfig());
    }

    /** Starts the activity the launcher would start. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As the system does: the screen below pauses, the new one comes up, then the one below stops.
            ActivityController<? extends Activity> below = started.isEmpty() ? null : started.get(started.size() - 1);
            // add() returns false for a screen that is already covered, so each screen is paused
            // only once.
            boolean covering = below != null && background.add(below);
            if (covering) {
                below.pause();
            }
            // The screen is laid out before its first answers arrive, as on a device (loopback answers at once).
            server.hold();
            ActivityController<? extends Activity> c;
            try {
                c = Robolectric.buildActivity(cls, intent).setup();
            } finally {
                server.release();
            }
            // Laid out before the screen below stops and before settle() lets the queued answers
            // run.
            layOut(c.get());
            if (covering) {
                below.stop();
            }
            started.add(c);
            return settle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On a device the first frame is laid out before any answer from the network arrives; here the answers may
     * already wait in the looper's queue, so the window is laid out at once (a ViewPager adds its fragments then).
     */
    static void layOut(Activity a) {
        View decor = a.getWindow().getDecorView();
        android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /** Runs the main looper and the network until nothing more happens, following each activity started. */
    public Activity settle() {
        // The loop ends only after 1500 ms with no server activity and no screen change. Each
        // finished screen and each busy server restarts the count.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            answerPermissionRequest();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity top = current();
                if (top != null && top.isFinishing()) {
                    // When the top screen finished while starting the next one, it is torn down
                    // and removed first, so the new screen's "below" is the one under it.
                    started.get(started.size() - 1).pause().stop().destroy();
                    started.remove(started.size() - 1);
                }
                // Recursion: start() calls settle() again, so a chain of launches is followed to
                // its end.
                return start(next);
            }
            Activity top = current();
            // The last remaining screen is never removed here, even when finishing; the loop just
            // keeps idling until quiet.
            if (top != null && top.isFinishing() && started.size() > 1) {
                // As the system does: the finished screen goes, the one below comes back with its result.
                ActivityController<? extends Activity> gone = started.remove(started.size() - 1).pause();
                ActivityController<? extends Activity> below = started.get(started.size() - 1);
                // Only a screen that was covered is restarted and resumed; one that was never
                // paused only receives the result.
                boolean back = background.remove(below);
                if (back) {
                    below.restart();
                }
                // The result arrives between restart and resume, the order in which the platform
                // delivers onActivityResult.
                shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
                        shadowOf(top).getResultIntent());
                if (back) {
                    below.resume();
                }
                gone.stop().destroy();
                quietSince = System.currentTimeMillis();
                continue;
            }
            try {
                // The short sleep lets the network and other threads move on between looper
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            if (server.busy()) {
                quietSince = System.currentTimeMillis();
            }
        }
        return current();
    }

    /**
     * The last request answered, compared by reference, so a request still returned by
     * getLastRequestedPermission on later passes is not answered twice.
     */
    private Object answered;

    /** The user's taps on the system's permission dialog: every permission asked for is granted. */
    private void answerPermissionRequest() {
        Activity top = current();
        if (top == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] results = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public Activity current() {
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** The visible texts of a view tree, one line a view. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb, "");
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, String indent) {
        // Invisible and gone views are skipped with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) have no resource name, and getResourceEntryName would
        // throw for them.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb, indent + "  ");
            }
        }
    }

    /**
     * One controller per service class name, so a service already running is not created again.
     */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** The system's part for the services the app started: each is created once and handed its intents. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                // An IntentService gets a fresh instance for each intent, which is created,
                // handles the intent and is destroyed.
                if (android.app.IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<android.app.IntentService>) cls, next).create().handleIntent().destroy();
                } else if (services.containsKey(cls.getName())) {
                    // A running service only receives the new intent through another start
                    // command.
                    services.get(cls.getName()).withIntent(next).startCommand(0, services.size());
                } else {
                    services.put(cls.getName(), Robolectric.buildService((Class<android.app.Service>) cls, next).create().startCommand(0, 1));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Runs what the handling posted; that may start further services, which this loop then
            // picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void stop() {
        // The app's socket is closed first, so it does not keep reconnecting to a server that is gone.
        com.app.message.MessageManager.getInstance().disconnect();
        server.stop();
        // What the end of the app's process clears: its open chat database, the chat on screen and its listener.
        com.app.model.dao.DaoManager.instance().close();
        com.app.model.dao.bean.ChatListDM.setCurrentUerId("");
        com.app.message.MessageManager.getInstance().unregisterListener(com.tordavel.app.presenter.P2PChatPresenter.class.getName());
    }
}
