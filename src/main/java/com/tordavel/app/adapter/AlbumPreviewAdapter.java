/*
 * Shows a short preview of album images, never more than the first three, each inflated from
 * item_voice_chat and filled through ImageLoader. Taps are sent to a listener of the
 * AlbumEditAdapter.AlbumClickListener type. That listener receives the full list and the tapped
 * index, not only the shown part.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.tordavel.app.R;

import java.util.List;

public class AlbumPreviewAdapter extends RecyclerView.Adapter<AlbumPreviewAdapter.AlbumPreviewViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    private List<Album> albums;
    private AlbumEditAdapter.AlbumClickListener clickListener;

    public AlbumPreviewAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;

        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public AlbumPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voice_chat, null);
        AlbumPreviewViewHolder holder = new AlbumPreviewViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumPreviewViewHolder holder, int position) {
        Album album = albums.get(position);

        // The URL goes to the loader with no emptiness check, and icon_home_default is passed as
        // the default image.
        imageLoader.displayImage(album.getImage_url(), holder.imageView, R.mipmap.icon_home_default);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener is optional; when it is null a tap does nothing.
                    clickListener.onAlbumClick(albums, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the count at three: a list of 5 gives 3 and a list of 2 gives 2, so the bound
        // positions never go past index 2.
        return albums.size() <= 3 ? albums.size() : 3;
    }

    public class AlbumPreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AlbumPreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
