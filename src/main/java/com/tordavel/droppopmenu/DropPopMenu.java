/*
 * Drop-down menu built once per instance. The constructor creates a ListView with a white,
 * rounded, bordered background, an adapter reading menuList and a focusable PopupWindow 120 dp
 * wide that wraps it. setMenuList swaps the list and refreshes the adapter, and show places the
 * window under the anchor. An item tap hands the clicked PopMenuItem to the listener and then
 * closes the window. The same window and list view are reused across every show.
 */
package com.tordavel.droppopmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu items dropped below an anchor view; tapping an item reports it and closes
 * the menu.
 */
public class DropPopMenu {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * The list starts empty so the adapter can count rows before setMenuList is called.
     */
    private List<PopMenuItem> menuList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public DropPopMenu(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;

        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(0xFFE5E5E5));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        background.setStroke(1, 0xFFE5E5E5);
        listView.setBackground(background);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // The item is looked up in menuList by row position, which lines up because
                    // the adapter shows menuList in order.
                    onItemClickListener.onItemClick(parent, view, position, id, menuList.get(position));
                }
                // The window closes even when no listener is set.
                popupWindow.dismiss();
            }
        });

        // The width is a fixed 120 dp in pixels, for example 360 px at density 3. The height wraps
        // the rows.
        popupWindow = new PopupWindow(listView, (int) (120 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background drawable set, even a transparent one, the window closes on an outside
        // tap or the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setMenuList(List<PopMenuItem> menuList) {
        // The caller's list itself is stored, not a copy, so later changes to it show on the next
        // adapter refresh; a null list would make getCount throw.
        this.menuList = menuList;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Drops the menu below the anchor, centred on it.
     */
    public void show(View anchor) {
        // getWidth returns the 120 dp width set at construction. With a 200 px anchor and a 360 px
        // menu, xOffset is -80, which shifts the menu left so both centres line up.
        int xOffset = (anchor.getWidth() - popupWindow.getWidth()) / 2;
        popupWindow.showAsDropDown(anchor, xOffset, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, PopMenuItem item);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public PopMenuItem getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the items, so the id passed to the listener is the item's own id.
            return menuList.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a plain TextView, so a recycled view can be cast back and only its text
            // is changed.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(0xFF333333);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(getItem(position).getTitle());
            return textView;
        }
    }
}
