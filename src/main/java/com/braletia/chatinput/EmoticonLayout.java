/*
 * Paged emoticon picker. It loads every emoticon, splits the list into pages of 27, pads the last
 * page with blank entries, and puts one 7-column GridView per page into a ViewPager linked to a
 * circle page indicator. Each grid forwards clicks to the callback set through setCallback. The
 * callback is checked when a cell is clicked, so it may be set after construction.
 */
package com.braletia.chatinput;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.braletia.chatinput.adapter.EmoticonGridAdapter;
import com.braletia.chatinput.adapter.EmoticonPagerAdapter;
import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.util.EmoticonParser;
import com.braletia.chatinput.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EmoticonLayout extends FrameLayout {
    /**
     * Number of emoticons per grid page; every page list is padded up to this size.
     */
    private final int emoticonsPerPage = 27;
    private EmoticonLayoutListener callback;

    public EmoticonLayout(Context context) {
        this(context, null);
    }

    public EmoticonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEmoticonPages();
    }

    private void initEmoticonPages() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_emoticon, this, true);
        ViewPager emoticonPager = (ViewPager) rootView.findViewById(R.id.vp_emoticon);
        List<Emoticon> emoticons = EmoticonParser.getEmoticons(getContext(), "");
        int count = emoticons.size();
        // Ceiling division: 60 emoticons give 2 full pages plus a remainder of 6, so 3 pages; 54
        // give exactly 2; none give 0 pages and an empty pager.
        int pages = count / emoticonsPerPage + ((count % emoticonsPerPage == 0) ? 0 : 1);
        GridView[] views = new GridView[pages];
        for (int i = 0; i < pages; i++) {
            int start = i * emoticonsPerPage;
            int end = start + emoticonsPerPage;
            if (end > count) {
                end = count; // last page item count may less than page size
            }
            // Copying the subList keeps the padding below from writing into the shared emoticons
            // list.
            List<Emoticon> emoticonList = new ArrayList<>(emoticons.subList(start, end));
            if (emoticonList.size() < emoticonsPerPage) {
                // For the 60-emoticon example, the last page holds 6 real entries plus 21 blank
                // ones.
                for (int j = emoticonList.size(); j < emoticonsPerPage; j++) {
                    emoticonList.add(new Emoticon());
                }
            }
            GridView grid = new GridView(getContext());
            grid.setVerticalScrollBarEnabled(false);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            EmoticonGridAdapter adapter = new EmoticonGridAdapter(getContext(), emoticonList);
            grid.setAdapter(adapter);
            grid.setNumColumns(7);
            grid.setBackgroundColor(Color.TRANSPARENT);
            grid.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The listener gets the padded page list, so a grid position indexes straight into it.
            grid.setOnItemClickListener(new EmoticonItemClickListener(emoticonList));
            views[i] = grid;
        }
        emoticonPager.setAdapter(new EmoticonPagerAdapter(views));
        CirclePageIndicator cpi = (CirclePageIndicator) findViewById(R.id.cpi);
        cpi.setViewPager(emoticonPager);
    }

    public class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
        private List<Emoticon> emoticons;
        public EmoticonItemClickListener(List<Emoticon> emoticons) {
            this.emoticons = emoticons;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (callback != null) {
                // A position one past the last list entry (27 on every page) is treated as the
                // delete key.
                if (position == emoticons.size()) { // delete clicked
                    callback.onDeleteClick();
                } else {
                    Emoticon mo = emoticons.get(position);
                    // Entries with a null or empty name are skipped without a callback.
                    if (TextUtils.isEmpty(mo.getName())) return;
                    callback.onEmoticonClick(mo);
                }
            }
        }

    }
    public void setCallback(EmoticonLayoutListener callback){
        this.callback = callback;
    }

    public interface EmoticonLayoutListener {
        void onDeleteClick();
        void onEmoticonClick(Emoticon emoticon);
    }
}
