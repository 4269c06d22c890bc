/*
 * Tells the user a quick match failed. It shows the notification's description as HTML and offers
 * a close icon and a recharge button that opens the notification's redirect URL. The Notify passed
 * in is kept so the click handler can read that URL later.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.Notify;
import com.tordavel.app.R;

/**
 * 快速匹配失败
 */
public class FlashMatchFailDialog extends BaseDialog {
    private Notify notify;
    private TextView titleView;
    private TextView contentView;

    public FlashMatchFailDialog(Context context, Notify notify) {
        this(context, R.style.base_dialog, notify);
    }

    public FlashMatchFailDialog(Context context, int themeId, Notify notify) {
        super(context, themeId);
        this.notify = notify;
        this.setContentView(R.layout.dialog_flash_match_fail);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Back and outside taps are disabled, so the close icon is the way to leave.
        this.setCancelable(false);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        // The description is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        contentView.setText(Html.fromHtml(notify.getDescription()));

        findViewById(R.id.tv_to_recharge).setSelected(true);
        findViewById(R.id.tv_to_recharge).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                dismiss();
            } else if (v.getId() == R.id.tv_to_recharge) {
                // Opening the redirect URL does not dismiss the dialog; only the close icon does.
                AppController.getMainApiImpl().openUrl(notify.getRedirect_url());
            }
        }
    };
}
