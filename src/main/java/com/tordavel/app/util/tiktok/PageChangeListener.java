package com.tordavel.app.util.tiktok;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface PageChangeListener {

    /**
     * The first page has been laid out.
     */
    void onInitComplete();

    /**
     * A page has left the screen.
     *
     * @param isNext true when the list moved forward (the page left at the top)
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * Scrolling settled on a page.
     *
     * @param isBottom true for the last page
     */
    void onPageSelected(int position, boolean isBottom);
}
