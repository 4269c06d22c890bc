/*
 * Flow layout filled with selectable chips. setLables rebuilds the children as rounded TextViews
 * whose selected state drives both background and text colour. A tap goes through toggle, which
 * keeps selectedLables in step with the views and turns away a fifth selection through the
 * callback. onMeasure and onLayout walk the visible children with the same wrap rule and gaps, so
 * the measured size and the placed lines agree. setLableSelected may be called before or after
 * setLables, because new tags are checked against the list it stores.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavel.app.R;
import com.tordavel.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:自动换行的标签布局
 * Children are placed left to right and wrapped onto a new line when the width runs out.
 * setLables fills it with selectable text tags; at most tagsLimitNumber can be selected.
 */
public class LineBreakLayout extends ViewGroup {

    private final int tagsLimitNumber = 4;
    /**
     * The gaps are converted from dp using the system display density, once, when the view is
     * created.
     */
    private final int horizontalSpace = DensityUtil.dp2px(10);
    private final int verticalSpace = DensityUtil.dp2px(10);

    /**
     * Selected labels, kept in selection order; may be set before the labels themselves.
     */
    private List<String> selectedLables = new ArrayList<>();
    private TagSelectCallback callback;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the children with one tag per label; labels already marked by setLableSelected
     * start selected.
     *
     * @param selectable whether tapping a tag toggles it
     */
    public void setLables(List<String> lables, boolean selectable) {
        // Old tags go with their listeners, but selectedLables is kept, so a selection survives a
        // relabel whenever its text matches a new label.
        removeAllViews();
        for (final String lable : lables) {
            final TextView tagView = createTagView(lable);
            // Matching is by exact text, so duplicate labels both start selected, and deselecting
            // one removes only the first matching entry from the list.
            tagView.setSelected(selectedLables.contains(lable));
            if (selectable) {
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(tagView, lable);
                    }
                });
            }
            addView(tagView);
        }
    }

    public void setLableSelected(List<String> lables) {
        // The caller's list is copied, so its later changes do not reach the layout. The existing
        // children are re-marked at once, and labels that have no tag simply stay in the list.
        selectedLables = new ArrayList<>(lables);
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            // Every child is cast to TextView; a child of another type added through addView would
            // make this throw ClassCastException.
            child.setSelected(selectedLables.contains(child.getText().toString()));
        }
    }

    public List<String> getSelectedLables() {
        // A copy is returned, so callers cannot change the selection behind the views.
        return new ArrayList<>(selectedLables);
    }

    public void setCallback(TagSelectCallback callback) {
        this.callback = callback;
    }

    private void toggle(TextView tagView, String lable) {
        if (tagView.isSelected()) {
            tagView.setSelected(false);
            selectedLables.remove(lable);
        } else {
            // Example: with four labels selected, tapping a fifth leaves views and list unchanged,
            // reports 4 to onTagLimitReached and skips onTagSelected.
            if (selectedLables.size() >= tagsLimitNumber) {
                if (callback != null) callback.onTagLimitReached(tagsLimitNumber);
                return;
            }
            tagView.setSelected(true);
            selectedLables.add(lable);
        }
        // This is reached only when the selection actually changed, on both select and deselect.
        if (callback != null) callback.onTagSelected();
    }

    private TextView createTagView(String lable) {
        int mainColor = getResources().getColor(R.color.mainColor);
        float radius = DensityUtil.dp2px(15);

        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        // The border width is 1 raw pixel, not dp.
        normal.setStroke(1, Color.LTGRAY);
        GradientDrawable selected = new GradientDrawable();
        selected.setCornerRadius(radius);
        selected.setColor(mainColor);
        StateListDrawable background = new StateListDrawable();
        // The selected state is added first because a StateListDrawable uses the first matching
        // state set, and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_selected}, selected);
        background.addState(new int[]{}, normal);

        TextView tagView = new TextView(getContext());
        tagView.setText(lable);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The same first-match rule applies: white for selected, dark grey for all other states.
        tagView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, Color.DKGRAY}));
        tagView.setGravity(Gravity.CENTER);
        tagView.setBackground(background);
        tagView.setPadding(DensityUtil.dp2px(14), DensityUtil.dp2px(6), DensityUtil.dp2px(14), DensityUtil.dp2px(6));
        tagView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tagView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 test keeps a child wider than the row on a line of its own instead
            // of wrapping onto an empty line. Example: with a 300 px limit, tags of 120 and 150
            // plus a 10 px gap make 280 on one line; a third tag of 50 would need 340 and wraps.
            if (lineWidth > 0 && lineWidth + horizontalSpace + childWidth > maxWidth) {
                // wrap: close the current line
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + verticalSpace;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        // The last line is closed here with no trailing gap; with no visible children the size is
        // just the padding.
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the gap after the previous child, so this compares the same sum
            // as onMeasure's lineWidth + gap + childWidth; the two agree when the final width is
            // the one measured against.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    public interface TagSelectCallback {
        /**
         * A tag was tapped while tagsLimitNumber were already selected.
         */
        void onTagLimitReached(int tagsLimitNumber);

        /**
         * The selection changed.
         */
        void onTagSelected();
    }
}
