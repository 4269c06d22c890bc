/*
 * Shows a full-width notice that the account has gone offline, with an optional custom message,
 * and its single button sends the user to the login screen on a fresh task before closing itself.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.tordavel.app.R;
import com.tordavel.app.activity.LoginActivity;

/**
 * 账号下线提示，引导重新登录
 */
public class AccountOfflineDialog extends BaseDialog {

    public AccountOfflineDialog(Context context, String tip) {
        super(context, R.style.base_dialog);
        this.setContentView(R.layout.dialog_account_offline_tip);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Back and outside taps are both disabled, so the login button is the way out.
        this.setCancelable(false);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(false);

        TextView tipView = findViewById(R.id.tv_body);
        // A null or empty tip leaves whatever body text the layout already has.
        if (!TextUtils.isEmpty(tip)){
            tipView.setText(tip);
        }
        findViewById(R.id.tv_go_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK starts login as the root of a new task and removes the
                // activities already in it, so Back cannot return to them.
                launchActivity(LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dismiss();
            }
        });
    }
}
