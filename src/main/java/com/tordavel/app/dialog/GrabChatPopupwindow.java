/*
 * Shows a 235 dp wide, content-high popup from the popupwindow_grap_chat layout, whose close icon
 * dismisses it.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tordavel.app.R;
import com.tordavel.app.util.DensityUtil;

/**
 * 抢聊泡泡
 */
public class GrabChatPopupwindow extends PopupWindow {

    public GrabChatPopupwindow(Context context) {
        super(context);
        setWidth(DensityUtil.dp2px(235.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The literal has a zero alpha byte, so the background is fully transparent while still
        // being a non-null drawable.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_grap_chat, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(closeListener);
        setContentView(contentView);
    }

    /**
     * 点击关闭
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to iv_close, so this check always passes.
            if (v.getId() == R.id.iv_close) {
                dismiss();
            }
        }
    };
}
