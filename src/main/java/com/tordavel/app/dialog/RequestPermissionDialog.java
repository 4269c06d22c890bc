/*
 * Shows a non-cancelable, full-width permission prompt with an open button and two ways to
 * decline, a close icon and a cancel text, each reported to a PermissionListener set through
 * setListener. Declining calls onCancel and dismisses. Open only calls onOpen and leaves the
 * dialog up, so in that case closing it is up to the listener.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.tordavel.app.R;

/**
 * 权限申请弹框
 */
public class RequestPermissionDialog extends BaseDialog {

    /**
     * 提示信息
     */
    private TextView contentView;

    private PermissionListener listener;

    public RequestPermissionDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public RequestPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_request_permission);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_open_start).setSelected(true);

        contentView = findViewById(R.id.tv_content);

        findViewById(R.id.tv_open_start).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener every click is ignored, including close and cancel; since
            // cancelling is disabled, the dialog then cannot be closed from its own buttons.
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.tv_open_start) {
                listener.onOpen();
            } else if (v.getId() == R.id.iv_close || v.getId() == R.id.tv_cancel) {
                listener.onCancel();
                dismiss();
            }
        }
    };

    /**
     * 隐藏取消和关闭按钮
     */
    public void stopPolling() {
        // INVISIBLE keeps the space of both views, so the layout does not shift; afterwards the
        // open button is the only one of the three wired controls left visible.
        findViewById(R.id.tv_cancel).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.INVISIBLE);
    }

    /**
     * 设置权限申请回调
     *
     * @param listener 权限申请
     */
    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {

        /**
         * 打开权限
         */
        void onOpen();

        /**
         * 取消
         */
        void onCancel();
    }
}
