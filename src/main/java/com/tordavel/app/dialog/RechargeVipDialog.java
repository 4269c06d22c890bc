/*
 * Shows a non-cancelable, full-width VIP recharge prompt; setContent sets its message and
 * setProductPath sets its target page. The close icon only dismisses. The recharge button
 * dismisses and then opens a web page through the settings API, using the stored path or a fixed
 * default.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.controller.BaseController;
import com.app.dialog.BaseDialog;
import com.tordavel.app.R;

/**
 * 充值VIP的弹框
 */
public class RechargeVipDialog extends BaseDialog {

    /**
     * 内容
     */
    private TextView contentView;

    /**
     * 充值跳转的商城路径
     */
    private String productPath;

    public RechargeVipDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public RechargeVipDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_recharge_vip);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Back and outside taps are disabled, so only the close icon and the recharge button can
        // close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_immediate_recharge_vip).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);

        contentView = findViewById(R.id.tv_content);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                dismiss();
            } else if (v.getId() == R.id.tv_immediate_recharge_vip) {
                dismiss();
                // A null or empty path falls back to "/m/products/vip"; any other value is passed
                // unchanged. setProductPath must be called before the tap for its path to be used.
                if (TextUtils.isEmpty(productPath)) {
                    BaseController.getMainApi().getSettingsApi().openWebUrl("/m/products/vip", true);
                } else {
                    BaseController.getMainApi().getSettingsApi().openWebUrl(productPath, true);
                }
            }
        }
    };

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        // Null or empty content is ignored, so the text already in the view stays as it was.
        if (!TextUtils.isEmpty(content) && contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * 设置充值的商城路径
     */
    public void setProductPath(String path) {
        this.productPath = path;
    }
}
