/*
 * Shows a full-width dialog with a diamond count line, a message line and an accept button; back
 * and outside taps cancel it. Callers fill it through setCount and setContent. Tapping accept
 * dismisses the dialog before notifying the AcceptListener, if one is set.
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
 * 赠送钻石的弹框
 */
public class GiveDiamondsDialog extends BaseDialog {

    /**
     * 钻石数量
     */
    private TextView countView;

    /**
     * 提示信息
     */
    private TextView contentView;

    /**
     * 回调接口
     */
    private AcceptListener listener;

    public GiveDiamondsDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public GiveDiamondsDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_give_diamonds);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        countView = findViewById(R.id.tv_diamonds_count);
        // Starts with the bare label; setCount later replaces this whole text rather than
        // appending to it.
        countView.setText(context.getString(R.string.diamonds));
        contentView = findViewById(R.id.tv_content);

        findViewById(R.id.tv_accept).setSelected(true);
        findViewById(R.id.tv_accept).setOnClickListener(clickListener);
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismiss comes before the callback, so the listener runs after the dialog has started
            // closing; closing by back or outside tap never reaches this code and never calls
            // onAccept.
            dismiss();

            if (view.getId() == R.id.tv_accept) {
                if (listener != null) {
                    listener.onAccept();
                }
            }
        }
    };

    /**
     * 设置钻石数量
     *
     * @param count 钻石数量
     */
    public void setCount(String count) {
        // Joins the label, " x" and the count: a count of "5" gives the label followed by " x5",
        // and a null count shows as "null".
        countView.setText(getContext().getString(R.string.diamonds) + " x" + count);
    }

    /**
     * 设置提示信息
     *
     * @param content 提示信息
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    public interface AcceptListener {

        /**
         * 确定
         */
        void onAccept();
    }
}
