/*
 * Binds a list of Album entries into RecyclerView cells inflated from item_my_album, each showing
 * the album image through one ImageLoader created with the adapter. The list passed to the
 * constructor is kept by reference and read on every bind and count, so the caller's later changes
 * show up once it notifies the adapter. A tap on a cell's image goes to the listener set through
 * setAlbumClickListener, which receives the whole list together with the tapped position.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.tordavel.app.R;

import java.util.List;

public class AlbumEditAdapter extends RecyclerView.Adapter<AlbumEditAdapter.AlbumEditViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * getItemCount returns this value instead of the list size only when it is above zero; at its
     * starting value of -1 the size of the album list is used.
     */
    private int fixedCount = -1;

    private List<Album> albums;
    private AlbumClickListener clickListener;

    public AlbumEditAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;

        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public AlbumEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is inflated without a parent view; the RecyclerView attaches it to itself
        // later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_album, null);
        AlbumEditViewHolder holder = new AlbumEditViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumEditViewHolder holder, int position) {
        Album album = albums.get(position);

        // The load runs only for a non-empty URL, with icon_home_default passed to the loader as
        // its default image.
        if (!TextUtils.isEmpty(album.getImage_url())) {
            imageLoader.displayImage(album.getImage_url(), holder.imageView, R.mipmap.icon_home_default);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional: with none set, a tap does nothing.
                if (clickListener != null) {
                    clickListener.onAlbumClick(albums, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (fixedCount > 0) {
            return fixedCount;
        }
        return albums.size();
    }

    public class AlbumEditViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AlbumEditViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }

    public void setAlbumClickListener(AlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface AlbumClickListener {
        void onAlbumClick(List<Album> albums, int position);
    }
}
