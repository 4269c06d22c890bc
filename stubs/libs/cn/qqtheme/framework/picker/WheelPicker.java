// Stand-in for AndroidPicker's WheelPicker: a bottom dialog with cancel/confirm and scrolling choice columns, built in code.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show() builds a fresh view tree inside the one Dialog made in the constructor, pinned to
 * the bottom at full width: a header with cancel and confirm text buttons, a 1dp divider, then the
 * subclass's makeCenterView content at 220dp high. Confirm dismisses the dialog first and then
 * calls onSubmit, while cancel only dismisses. Most setters are read while show builds views, so
 * they take effect from the next show. Row text size, padding and the selected colour are the
 * exception: Column's getView reads them each time a row is drawn.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private final Dialog dialog;
    private boolean canceledOnTouchOutside = true;
    private int cancelTextColor = 0xFF666666;
    private int submitTextColor = 0xFF0288CE;
    private int dividerColor = 0xFFDDDDDD;
    private int textSize = 16;
    private int textPadding = -1;

    public WheelPicker(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    /** Text size of the choices, in sp. */
    public void setTextSize(int size) {
        textSize = size;
    }

    /** Vertical padding of each choice row, in px. */
    public void setTextPadding(int padding) {
        textPadding = padding;
    }

    /** Builds the choice columns shown under the button bar. */
    protected abstract View makeCenterView();

    /** Called when confirm is tapped, before the dialog closes. */
    protected abstract void onSubmit();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = makeButton(android.R.string.cancel, cancelTextColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submit = makeButton(android.R.string.ok, submitTextColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        View space = new View(activity);
        header.addView(cancel);
        header.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        header.addView(submit);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(activity);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private TextView makeButton(int textRes, int color) {
        TextView button = new TextView(activity);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(dp(16), dp(12), dp(16), dp(12));
        button.setGravity(Gravity.CENTER);
        return button;
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /** Listener of one column: told the index tapped. */
    protected interface OnColumnSelectListener {
        void onSelected(int index);
    }

    /**
     * One scrolling column of labels; the selected row is drawn in the submit colour and kept in
     * view.
     */
    protected class Column extends ListView {
        private final List<String> labels = new ArrayList<>();
        private int selected;
        private OnColumnSelectListener listener;
        private final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                int padding = textPadding >= 0 ? textPadding : dp(10);
                row.setPadding(dp(8), padding, dp(8), padding);
                row.setGravity(Gravity.CENTER);
                row.setSingleLine(true);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                row.setText(labels.get(position));
                row.setTextColor(position == selected ? submitTextColor : 0xFF999999);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return row;
            }
        };

        public Column() {
            super(activity);
            setDivider(new ColorDrawable(dividerColor));
            setDividerHeight(1);
            setVerticalScrollBarEnabled(false);
            setAdapter(adapter);
            // Here a choice changes only when a row is tapped, whereas the library's wheel picks
            // whichever row is scrolled to the centre; scrolling this list selects nothing.
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select(position);
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                }
            });
        }

        public void setOnColumnSelectListener(OnColumnSelectListener listener) {
            this.listener = listener;
        }

        public void setLabels(List<String> newLabels, int selectedIndex) {
            labels.clear();
            labels.addAll(newLabels);
            adapter.notifyDataSetChanged();
            select(selectedIndex);
        }

        public void select(int index) {
            selected = labels.isEmpty() ? 0 : Math.max(0, Math.min(index, labels.size() - 1));
            adapter.notifyDataSetChanged();
            setSelection(Math.max(0, selected - 2));
        }

        public int getSelected() {
            return selected;
        }
    }
}
