/*
 * Shows a user's albums in a RecyclerView and, while the count is below the presenter's maximum,
 * adds one extra "add" cell after the last album. getItemCount decides whether that cell exists,
 * and onBindViewHolder recognises it because its position equals the album count. A tap on any
 * cell, album or add cell, goes to the presenter's showAlbumDetail with the bound position, so for
 * the add cell the presenter receives a position equal to the album count.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.presenter.AlbumPresenter;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private AlbumPresenter dataSource;

    public AlbumAdapter(Context context, AlbumPresenter dataSource) {
        inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
        // One loader built with the home default icon serves every album image in this adapter.
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }


    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_album, null);
        AlbumViewHolder holder = new AlbumViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        MLog.i("mira","position:"+position+" size:"+dataSource.getAlbums().size());
        // The position equal to the album count is the trailing add cell, which exists only when
        // getItemCount returned size + 1. For example, 3 albums and a maximum of 9 give 4 items,
        // and position 3 is the add cell.
        if (position == dataSource.getAlbums().size()) {
            // Clears any album image left on a recycled holder before the add icon is set, and
            // hides the review badge, which has no meaning for this cell.
            holder.albumImage.setImageBitmap(null);
            holder.albumImage.setImageResource(R.mipmap.icon_album_add);
            holder.reviewImage.setVisibility(View.INVISIBLE);
        } else {
            Album album = dataSource.getAlbum(position);
            if(album.getImage_url().startsWith("http://")||album.getImage_url().startsWith("https://")){
                imageLoader.displayImage(album.getImage_url(), holder.albumImage);
            }else {
                imageLoader.displayImage(album.getImage_url(), holder.albumImage);
            }
            // A file_auth of 0 shows the badge, while 1 and any value other than 2 hide it.
            if (album.getFile_auth() == 0) {
                //审核中
                holder.reviewImage.setVisibility(View.VISIBLE);
            } else if (album.getFile_auth() == 1) {
                holder.reviewImage.setVisibility(View.INVISIBLE);
            } else if (album.getFile_auth() != 2) {
                // state 2 leaves the badge as it is
                holder.reviewImage.setVisibility(View.INVISIBLE);
            }
        }

        // A new listener is attached on each bind, so the captured position matches the row
        // currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.showAlbumDetail(position);
            }
        });
    }



    @Override
    public int getItemCount() {
        // Caps the list at the presenter's maximum, and once that is reached there is no add cell.
        // With a maximum of 6, six albums give 6 items, all albums, and five albums give 6 items
        // whose last is the add cell.
        if (dataSource.getAlbums().size() >= dataSource.getMaxAlbumNum()) {
            return dataSource.getMaxAlbumNum();
        }
        return dataSource.getAlbums().size() + 1;
    }

    /**
     * Holds the album image and the review badge from item_my_album.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImage, reviewImage;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_image);
            reviewImage = (ImageView) itemView.findViewById(R.id.iv_image_in_review);
        }
    }
}
