// Stand-in for MNProgressHUD's MProgressDialog: one app-wide progress dialog (spinner + optional message), built in code.
package com.maning.mndialoglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.mndialoglibrary.config.MDialogConfig;

public final class MProgressDialog {
    private static Dialog dialog;

    private MProgressDialog() {
    }

    /** Shows the spinner alone; it cannot be cancelled by the user. */
    public static void showProgress(Context context) {
        showProgress(context, "", null);
    }

    /** Shows the spinner with {@code msg}, cancellable as the config says; replaces any dialog already shown. */
    public static void showProgress(Context context, String msg, MDialogConfig config) {
        dismissProgress();
        Activity activity = findActivity(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        Dialog newDialog = new Dialog(context);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(buildContent(context, msg));
        newDialog.setCancelable(config != null && config.cancelable);
        newDialog.setCanceledOnTouchOutside(config != null && config.canceledOnTouchOutside);
        Window window = newDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog = newDialog;
        newDialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null) {
            Dialog old = dialog;
            dialog = null;
            if (old.isShowing()) {
                try {
                    old.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window's activity is already gone; nothing is left to dismiss.
                }
            }
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The box look is fixed here (dark translucent rounded panel, 40dp spinner, white 14sp text),
     * whereas the library lets MDialogConfig set such things as colours, corner radius and text
     * size.
     */
    private static LinearLayout buildContent(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, (int) (12 * density), 0, 0);
            layout.addView(text);
        }
        return layout;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
