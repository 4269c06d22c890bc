package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.util.DensityUtil;

/**
 * Square grid cells of the picked media, each with a delete icon, plus one trailing "add" cell
 * while fewer than the source's maximum are picked. Taps go back to the source.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private Context context;
    private MediaListSource dataSource;
    private ImageLoader imageLoader;

    public MediaAdapter(Context context, MediaListSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareLayout cell = new SquareLayout(context);
        int padding = DensityUtil.dp2px(4);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = DensityUtil.dp2px(20);
        cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return new MediaViewHolder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        if (position == dataSource.getMediaList().size()) {
            // the "add" cell: the recycled picture is cleared first
            holder.image.setImageBitmap(null);
            holder.image.setImageResource(R.mipmap.icon_album_add);
            holder.delete.setVisibility(View.GONE);
        } else {
            LocalMedia media = dataSource.getMediaList().get(position);
            imageLoader.displayImage(media.getPath(), holder.image);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.removeMedia(position);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.showMediaAt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = dataSource.getMediaList().size();
        return size < dataSource.getMaxCount() ? size + 1 : size;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView delete;

        MediaViewHolder(View itemView, ImageView image, ImageView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }

    /**
     * A cell as tall as the grid column is wide.
     */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
