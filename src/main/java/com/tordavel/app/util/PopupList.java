package com.tordavel.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fe.promptview.widget.a_2;

import java.util.List;

/**
 * Long-press menu: a dark rounded strip of text items shown just above a screen point. The
 * items come from the callback; a tapped item closes the menu and reports its key.
 */
public class PopupList {

    private Context context;
    private PopupWindow popupWindow;

    public PopupList(Context context) {
        this.context = context;
    }

    /**
     * @param anchor any view of the window the menu belongs to
     * @param x      screen x the menu is centred on
     * @param y      screen y the menu's bottom edge sits on
     */
    public void show(final View anchor, int x, int y, final ItemCallback callback) {
        // Only one menu is open at a time. With no items, the old menu is still closed.
        dismiss();
        List<a_2> menuItems = callback.getMenuItems();
        if (menuItems == null || menuItems.isEmpty()) return;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        // 0xE6 alpha is 230 of 255, about 90% opaque black.
        background.setColor(0xE6000000);
        background.setCornerRadius(DensityUtil.dp2px(4));
        content.setBackground(background);

        int horizontalPadding = DensityUtil.dp2px(14);
        int verticalPadding = DensityUtil.dp2px(9);
        int shown = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            final a_2 menuItem = menuItems.get(i);
            TextView itemView = new TextView(context);
            itemView.setText(menuItem.getText());
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // The callback gets the finished view, so it can restyle it before it is added or
            // dropped.
            if (!callback.shouldShow(anchor, itemView, i)) continue;
            // Dividers go only between shown items, never before the first one.
            if (shown > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0x66FFFFFF);
                content.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // value counts only shown items. If item 1 of 0..2 is hidden, item 2 reports value 1
            // and itemPosition 2.
            final int value = shown;
            final int itemPosition = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the callback runs, so the callback may open a new
                    // one.
                    dismiss();
                    callback.onItemClick(anchor, value, itemPosition, menuItem.getKey());
                }
            });
            content.addView(itemView);
            shown++;
        }
        // Every item was hidden, so no window is shown.
        if (shown == 0) return;

        // Measures the natural size before any window exists; the position below needs it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int screenWidth = DensityUtil.getWidthPixels();
        // Keeps the menu on screen. Width 300 on a 1080 screen: x=100 gives left 0, and x=1000
        // gives 780.
        int left = Math.max(0, Math.min(x - width / 2, screenWidth - width));
        // Near the top of the screen this clamps to 0, and the menu may cover the point.
        int top = Math.max(0, y - height);

        // A focusable window takes touches outside it and the back key, which close it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Older Android versions close on an outside touch only when a background drawable is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even if the window was already closed, so the next show starts fresh.
        popupWindow = null;
    }

    public interface ItemCallback {
        /**
         * Asked for each menu item before it is added; false leaves it out.
         *
         * @param parent       the anchor view
         * @param item         the item's view
         * @param itemPosition index in getMenuItems()
         */
        boolean shouldShow(View parent, View item, int itemPosition);

        /**
         * @param parent       the anchor view
         * @param value        index among the items shown
         * @param itemPosition index in getMenuItems()
         * @param text         the item's key
         */
        void onItemClick(View parent, int value, int itemPosition, String text);

        List<a_2> getMenuItems();
    }
}
