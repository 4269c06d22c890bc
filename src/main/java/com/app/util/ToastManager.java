package com.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast replaces the one still on screen, and cancel() hides it.
 * Toasts are shown on the calling thread, which must be the main thread.
 */
public class ToastManager {

    private static ToastManager instance;

    private Toast toast;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    private ToastManager() {
    }

    public void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }

    public void show(Context context, String msg) {
        // A null message shows nothing and leaves the current toast on screen.
        if (context == null || msg == null) {
            return;
        }
        // The previous toast is hidden first so new toasts replace it instead of queueing behind
        // it.
        cancel();
        // Application context, so a toast that outlives its screen does not hold the Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Toast with its own layout: msg goes into the TextView textViewId of layoutRes; shown where
     * the system puts toasts.
     */
    public void show(Context context, String msg, int layoutRes, int textViewId) {
        Toast custom = makeCustom(context, msg, layoutRes, textViewId);
        if (custom != null) {
            custom.show();
        }
    }

    /**
     * Toast with its own layout placed with gravity and offsets.
     */
    public void show(Context context, String msg, int layoutRes, int textViewId, int gravity, int xOffset, int yOffset) {
        Toast custom = makeCustom(context, msg, layoutRes, textViewId);
        if (custom != null) {
            custom.setGravity(gravity, xOffset, yOffset);
            custom.show();
        }
    }

    private Toast makeCustom(Context context, String msg, int layoutRes, int textViewId) {
        if (context == null || msg == null) {
            return null;
        }
        cancel();
        Context appContext = context.getApplicationContext();
        // Inflated with the caller's context so its theme applies. With no parent, the root layout
        // params of layoutRes are not applied.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        // textViewId must name a TextView inside layoutRes, otherwise this line throws.
        TextView text = (TextView) view.findViewById(textViewId);
        text.setText(msg);
        // Kept in the field so the next show() or cancel() can hide it.
        toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            // Cleared so a second cancel() does nothing.
            toast = null;
        }
    }
}
