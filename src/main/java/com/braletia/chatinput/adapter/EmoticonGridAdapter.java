/*
 * Adapter for one GridView page of emoticon images followed by a delete cell. Each cell is a
 * fixed-height ImageView that is reused when the grid recycles it. A null from getItem marks the
 * delete cell.
 */
package com.braletia.chatinput.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.util.EmoticonParser;

import java.util.List;

/**
 * One page of the emoticon panel: the page's emoticons (padding cells stay blank) followed by a
 * delete key in the last cell.
 */
public class EmoticonGridAdapter extends BaseAdapter {

    private Context context;
    private List<Emoticon> emoticons;
    private int cellHeight;
    private int padding;

    public EmoticonGridAdapter(Context context, List<Emoticon> emoticons) {
        this.context = context;
        this.emoticons = emoticons;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 3 a cell is 132 px high with 24 px padding.
        cellHeight = (int) (44 * density);
        padding = (int) (8 * density);
    }

    @Override
    public int getCount() {
        // Adds one cell for the delete key: 20 emoticons give 21 cells, with positions 0 to 19
        // showing images and position 20 the delete key.
        return emoticons.size() + 1;
    }

    /**
     * The emoticon at position, null for the delete key.
     */
    @Override
    public Emoticon getItem(int position) {
        return position < emoticons.size() ? emoticons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter returns is an ImageView built below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(padding, padding, padding, padding);
        }
        Emoticon emoticon = getItem(position);
        if (emoticon == null) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            Bitmap bitmap = EmoticonParser.getBitmap(context, emoticon);
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }
}
