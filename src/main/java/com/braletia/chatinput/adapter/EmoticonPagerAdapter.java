/*
 * PagerAdapter over a fixed array of GridViews, one per page; each page view also serves as its
 * own item key.
 */
package com.braletia.chatinput.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pages of grids (emoticons, gifts), one grid per page.
 */
public class EmoticonPagerAdapter extends PagerAdapter {

    private GridView[] pages;

    public EmoticonPagerAdapter(GridView[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same GridView object is added whenever its page is shown, so destroyItem must have
        // removed it first, since a view can have only one parent.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Redraws every page from its grid adapter's data.
     */
    public void refresh() {
        for (GridView page : pages) {
            ListAdapter adapter = page.getAdapter();
            // Only grids backed by a BaseAdapter are notified; any other ListAdapter is left as
            // is.
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
