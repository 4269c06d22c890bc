/*
 * Adds even spacing around RecyclerView items for linear, grid and staggered-grid layouts.
 * getItemOffsets picks the layout by the layoutType given at construction. For grids it reads the
 * span count from the layout manager on each call and stores it in spanCount for getGridOffsets.
 * Leading header positions are subtracted before columns are counted.
 */
package com.tordavel.app.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 间距工具类
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels written into the item offsets.
     */
    private int spacing;
    private int headerCount;
    private boolean includeEdge;
    /**
     * 0 is linear, 1 is GridLayoutManager and 2 is StaggeredGridLayoutManager. The layout manager
     * is cast to the matching class, so the two must agree, and any other value adds no offsets.
     */
    private int layoutType;
    /**
     * Refreshed from the layout manager before every grid offset calculation.
     */
    private int spanCount;

    public SpacingItemDecoration(int spacing, int headerCount, boolean includeEdge, int layoutType) {
        this.spacing = spacing;
        this.headerCount = headerCount;
        this.includeEdge = includeEdge;
        this.layoutType = layoutType;
    }

    /**
     * Sets includeEdge to true.
     */
    public SpacingItemDecoration(int spacing, int headerCount, int layoutType) {
        this(spacing, headerCount, true, layoutType);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (layoutType) {
            case 0:
                getLinearOffsets(outRect, view, parent, state);
                break;
            case 1: {
                //网格布局
                spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                getGridOffsets(outRect, view, parent, state);
                break;
            }
            case 2: {
                spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                getGridOffsets(outRect, view, parent, state);
                //如果是瀑布流布局
                break;
            }
        }
    }

    private void getLinearOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only the item at position 0 gets top spacing; the others rely on the bottom spacing of
        // the item above, so gaps are not doubled.
        int top = parent.getChildLayoutPosition(view);
        if (top == 0)
            outRect.top = spacing;
        else
            outRect.top = 0;
    }

    private void getGridOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //item position
        int position = parent.getChildAdapterPosition(view);
        // In a plain grid, header rows are subtracted so the columns count from the first real
        // item. Headers themselves would give a negative column. A staggered grid uses the span index.
        int column = layoutType == 2
                ? ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex()
                : (position - headerCount) % spanCount;
        // This test holds only at position 0, so when headers are present the first item gets no
        // offsets.
        if (headerCount != 0 && (position - headerCount) == -headerCount)
            return;

        if (includeEdge) {
            // With spacing 30 and three columns, the lefts are 30, 20 and 10 and the rights are
            // 10, 20 and 30. The outer edges and each inner gap (10 + 20) all measure 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            //top edge
            if ((position - headerCount) < spanCount) {
                outRect.top = spacing;
            }
            //item bottom
            outRect.bottom = spacing;
        } else {
            // Without edges the same example gives lefts 0, 10 and 20 and rights 20, 10 and 0. The
            // outer edges are flush, the inner gaps stay 30, and only rows after the first get top
            // spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if ((position - headerCount) >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
