/*
 * Shows a non-cancelable, full-width prompt with a close icon and a recharge icon, and reports the
 * choice to an optional PermissionConfirmDialog.ConfirmListener set through setCallback. Close
 * maps to cancel and recharge maps to confirm. The dialog dismisses itself after either click,
 * whether or not a listener is set.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.dialog.BaseDialog;
import com.app.dialog.PermissionConfirmDialog;
import com.tordavel.app.R;

public class DiamondsInsufficientDialog extends BaseDialog {

    /**
     * 点击事件监听
     */
    private PermissionConfirmDialog.ConfirmListener callback;

    public DiamondsInsufficientDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public DiamondsInsufficientDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_diamonds_insufficient);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // With back and outside taps disabled, the two icons are the only close path shown here,
        // so a set callback hears cancel or confirm whenever the user closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.iv_to_recharge).setOnClickListener(clickListener);
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                if (callback != null) {
                    callback.cancel();
                }
            } else if (id == R.id.iv_to_recharge) {
                if (callback != null) {
                    callback.confirm();
                }
            }
            // Placed after the callback, so the listener runs before the dismiss takes effect;
            // with no callback set, a click still closes the dialog.
            dismiss();
        }
    };

    /**
     * 设置点击事件监听
     */
    public void setCallback(PermissionConfirmDialog.ConfirmListener callback) {
        this.callback = callback;
    }
}
