/*
 * Shows a caller-supplied list of Dynamic items as a scrolling strip of cover thumbnails. The
 * framework callbacks onCreateViewHolder and onBindViewHolder forward to the public createHolder
 * and bindHolder. Each item_tik_tok row is inflated into a ThumbViewHolder and then filled from
 * the list entry at its position. The list is kept by reference, so changes the caller makes to it
 * show up in getItemCount and binding once the adapter is notified.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Dynamic;
import com.tordavel.app.R;

import java.util.List;

public class DynamicThumbAdapter extends RecyclerView.Adapter<DynamicThumbAdapter.ThumbViewHolder> {

    /**
     * Kept by reference from the constructor and read directly by getItemCount and bindHolder, so
     * it must not be null.
     */
    private List<Dynamic> dynamics;
    private Context context;
    private ImageLoader imageLoader;

    public DynamicThumbAdapter(List<Dynamic> dynamics, Context context) {
        this.dynamics = dynamics;
        this.context = context;
        // One loader for every row, with icon_home_default as its placeholder.
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the RecyclerView yet.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, parent, false);
        ThumbViewHolder holder = new ThumbViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ThumbViewHolder holder, int position) {
        Dynamic dynamic = dynamics.get(position);
        // With a null or empty cover URL no load is started and the ImageView is left as it is.
        if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {

            imageLoader.displayImage(dynamic.getVideo_image_url(), holder.thumb);
        }
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }
}
