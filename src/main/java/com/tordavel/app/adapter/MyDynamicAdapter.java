/*
 * Lists the user's own feed posts. Each post shows an author header, a review badge, its text, a
 * time-and-city line, and either a video cover or a nested three-column image grid. Posts come
 * from a UserFeedPresenter by position, and user actions go back to it: tapping the video cover
 * calls removeFeed, and tapping a grid image goes through the shared nestedListener to showAlbums.
 * Each bind that shows images builds a fresh AlbumEditAdapter from the post's image URLs wrapped
 * as Album objects. The review badge is set twice per bind, and the feed_auth check at the end
 * decides its final state.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserFeedPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicAdapter extends RecyclerView.Adapter<MyDynamicAdapter.DynamicViewHolder> {

    private Context context;
    private UserFeedPresenter dataSource;
    private ImageLoader imageLoader;

    public MyDynamicAdapter(Context context, UserFeedPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DynamicViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_dynamic, null);
        DynamicViewHolder holder = new DynamicViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DynamicViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    /**
     * Content, video area, grid and badge each have both visibility cases set, so a recycled
     * holder shows only the current post's state.
     */
    public void bindHolder(final DynamicViewHolder holder, final int position) {

        final Dynamic dynamic = dataSource.getFeed(position);
        //头像设置
        if (dynamic.getUser() != null) {
            // Runs only when the post has a user; otherwise the header views keep whatever they
            // showed before.
            holder.nickname.setText(dynamic.getUser().getNickname());
            // The sex-based default is set first so a recycled avatar is replaced at once, and the
            // same resource is passed as the placeholder for the network load.
            holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(dynamic.getUser().getSex()));
            if (!TextUtils.isEmpty(dynamic.getUser().getAvatar_url())) {
                imageLoader.displayImage(dynamic.getUser().getAvatar_url(), holder.avatar,
                        AppUiUtils.getDefaultAvatarResource(dynamic.getUser().getSex()));
            }
        }


        //动态审核状态
        if (dynamic.getStatus() == 0) {
            // Status 0 shows the badge here, but the feed_auth block at the end of bindHolder sets
            // the final visibility.
            holder.reviewStatus.setVisibility(View.VISIBLE);
        } else {
            holder.reviewStatus.setVisibility(View.INVISIBLE);
        }


        //动态文字设置
        holder.content.setText(dynamic.getContent());
        // Null or empty text hides the view with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(dynamic.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
        }

        //动态时间 城市
        String time = DateFormatUtil.formatFriendlyDate(dynamic.getCreated_at() * 1000L, context);
        if (!TextUtils.isEmpty(dynamic.getCity_name())) {
            // With a city the line reads "<friendly time> · <city>"; without one it is just the
            // time.
            time = time + " · " + dynamic.getCity_name();
        }
        holder.time.setText(time);


        //视屏显示
        if (!TextUtils.isEmpty(dynamic.getVideo_url())) {
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.imageList.setVisibility(View.GONE);
            imageLoader.displayImage(dynamic.getVideo_image_url(), holder.videoCover);
            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the video area asks the presenter to remove the feed at the position
                    // captured when the row was bound.
                    dataSource.removeFeed(position);
                }
            });
        } else {
            holder.videoContainer.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.VISIBLE);
            // A new three-column vertical GridLayoutManager is set on each bind, replacing the one
            // from the holder's previous use.
            holder.imageList.setLayoutManager(new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false));
            String[] images = dynamic.getImage_urls();
            // A missing image list is treated as empty so the grid and reviewStatus are still
            // rebound.
            if (images == null) images = new String[0];
            List<Album> albums = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                Album album = new Album(images[i]);
                albums.add(album);
            }
            // A new nested adapter is made on each bind; for example, three URLs give three Album
            // items filling one grid row.
            AlbumEditAdapter imageListAdapter = new AlbumEditAdapter(context, albums);
            holder.imageList.setAdapter(imageListAdapter);
            // Every nested adapter shares the one nestedListener, so image taps from any row reach
            // the same presenter call.
            imageListAdapter.setAlbumClickListener(nestedListener);
        }

        // Runs after the status check, so feed_auth alone decides the badge's final visibility.
        // When feed_auth is 0 the badge text becomes feed_auth_text.
        if (dynamic.getFeed_auth() == 0) {
            holder.reviewStatus.setVisibility(View.VISIBLE);
            holder.reviewStatus.setText(dynamic.getFeed_auth_text());
        } else {
            holder.reviewStatus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getFeeds().size();
    }

    /**
     * Passes the tapped album list and index unchanged to the presenter's showAlbums.
     */
    private AlbumEditAdapter.AlbumClickListener nestedListener = new AlbumEditAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(List<Album> albums, int position) {
            dataSource.showAlbums(albums, position);
        }
    };

    public class DynamicViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView time;
        private TextView reviewStatus;
        private TextView content;
        private RecyclerView imageList;
        private FrameLayout videoContainer;
        private ImageView videoCover;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            reviewStatus = (TextView) itemView.findViewById(R.id.tv_in_review);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            imageList = (RecyclerView) itemView.findViewById(R.id.rv_image);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video);
            videoCover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
        }
    }
}
