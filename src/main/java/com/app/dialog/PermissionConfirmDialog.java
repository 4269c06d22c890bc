/*
 * Full-width confirmation dialog that shows caller-supplied text with confirm and cancel buttons
 * and cannot be closed by back or an outside touch. Either button first notifies the optional
 * ConfirmListener and then dismisses the dialog.
 */
package com.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.core.R;

public class PermissionConfirmDialog extends BaseDialog {

    private ConfirmListener listener;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * One listener serves both buttons, told apart by view id; with no ConfirmListener set, a
     * click only closes the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_confirm) {
                if (listener != null) {
                    listener.confirm();
                }

            } else if (v.getId() == R.id.tv_cancel) {
                if (listener != null) {
                    listener.cancel();
                }
            }
            // Reached for both buttons, so the dialog always closes after a click, once the
            // callback has run.
            dismiss();
        }
    };

    public PermissionConfirmDialog(Context context, String content) {
        this(context, R.style.base_dialog, content);
    }

    /**
     * The layout is set before the window is adjusted to full width and wrapped height; with
     * cancel and outside-cancel off, only the two buttons close the dialog.
     */
    public PermissionConfirmDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_confirm);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView contentView = findViewById(R.id.tv_content);
        contentView.setText(content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
    }

    /**
     * The button views are looked up in the constructor, so these setters work on any constructed
     * instance.
     */
    public void setCancelText(String text){
        cancelView.setText(text);
    }

    public void setConfirmText(String text){
        confirmView.setText(text);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses must implement confirm; cancel does nothing unless overridden.
     */
    public abstract static class ConfirmListener {
        public abstract void confirm();

        public void cancel() {
        }
    }
}
