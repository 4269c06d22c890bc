/*
 * Makes a RecyclerView page like a pager. A PagerSnapHelper is attached when the manager joins a
 * list and removed when it leaves, and it settles each scroll on one item. A child-attach listener
 * reports the first attached child as onInitComplete and every detached child as onPageRelease.
 * The scroll overrides record the last delta so a release can tell its direction.
 * onScrollStateChanged reports onPageSelected with the snapped child once scrolling goes idle.
 */
package com.tordavel.app.util.tiktok;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Linear layout whose items fill the list and snap one page at a time, reporting the first
 * layout, pages leaving the screen and the page scrolling settles on.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    private PageChangeListener listener;
    /**
     * Set once the first page has been reported.
     */
    private boolean initialized;
    /**
     * Sign of the last scroll: > 0 forward (towards later pages), < 0 back.
     */
    private int scrollDelta;

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // the first page attached: the initial layout
            if (listener != null && !initialized) {
                // The flag is set before calling out, so onInitComplete fires once per attachment
                // to a window; onDetachedFromWindow clears it, so re-attaching reports it again.
                initialized = true;
                listener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener != null) {
                // The comparison is >= rather than >, so a delta of 0 (no scroll yet, e.g.
                // children dropped during a relayout) counts as forward.
                listener.onPageRelease(scrollDelta >= 0, getPosition(view));
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        snapHelper = new PagerSnapHelper();
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        // Passing null removes the helper's scroll and fling listeners from the list.
        snapHelper.attachToRecyclerView(null);
        initialized = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) return;
        // findSnapView returns the child the helper would snap to, the one nearest the list's
        // centre, or null when no child is laid out.
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) return;
        int position = getPosition(snapView);
        // With 10 items, settling on position 9 reports isBottom as true.
        listener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
