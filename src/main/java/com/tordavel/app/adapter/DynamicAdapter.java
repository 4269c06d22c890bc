/*
 * Binds each Dynamic from a DynamicPresenter into a row showing the author's nickname and avatar,
 * a review label, text content, a friendly time with an optional city, and either a video cover or
 * a nested three-column image grid. The image grid reuses AlbumEditAdapter by wrapping each image
 * URL in an Album. Clicks in any grid go through the single imageClickListener field to
 * previewAlbums. A tap on the video calls openComments, while a long press on the row, the video
 * or the grid calls openDynamic. Each of these receives the position captured when the row was
 * bound.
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
import com.tordavel.app.presenter.DynamicPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends RecyclerView.Adapter<DynamicAdapter.DynamicViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private DynamicPresenter dataSource;

    public DynamicAdapter(Context context, DynamicPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        // The calls below that need a placeholder pass their own resource explicitly.
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_my_dynamic, null);
        DynamicViewHolder holder = new DynamicViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DynamicViewHolder holder, final int position) {
        Dynamic dynamic = dataSource.getDynamic(position);
        // With no user on the dynamic, the nickname and avatar views keep whatever a recycled
        // holder last showed.
        if (dynamic.getUser() != null) {
            holder.nicknameText.setText(dynamic.getUser().getNickname());
            // The sex-based default is set first so a row whose avatar URL is empty still shows a
            // picture. The same resource is also the loader's fallback.
            holder.avatarView.setImageResource(AppUiUtils.getDefaultAvatarResource(dynamic.getUser().getSex()));
            if (!TextUtils.isEmpty(dynamic.getUser().getAvatar_url())) {
                imageLoader.displayImage(dynamic.getUser().getAvatar_url(), holder.avatarView, AppUiUtils.getDefaultAvatarResource(dynamic.getUser().getSex()));
            }
        }

        //审核标志
        if (dynamic.getStatus() == 0) {
            // The visibility chosen here is replaced further down by the feed_auth check in this
            // same bind, so that later check decides what is shown.
            holder.reviewText.setVisibility(View.VISIBLE);
        } else {
            holder.reviewText.setVisibility(View.INVISIBLE);
        }
        holder.contentText.setText(dynamic.getContent());
        // Empty content sets the text view to GONE so it takes no space in the row.
        if (TextUtils.isEmpty(dynamic.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
        }

        // created_at is in seconds, and multiplying by 1000L gives milliseconds in long
        // arithmetic. For example, 3,000,000 s becomes 3,000,000,000 ms, which is past the int
        // maximum of 2,147,483,647.
        String timeStr = DateFormatUtil.formatFriendlyDate(dynamic.getCreated_at() * 1000L, this.context);
        //设置时间和地点
        if (TextUtils.isEmpty(dynamic.getCity_name())) {
            holder.timeText.setText(timeStr);
        } else {
            holder.timeText.setText(timeStr + " · " + dynamic.getCity_name());
        }

        //设置视频和图片
        if (!TextUtils.isEmpty(dynamic.getVideo_url())) {
            // A video replaces the image grid for this row, and only its cover image is loaded.
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.imageList.setVisibility(View.GONE);
            imageLoader.displayImage(dynamic.getVideo_image_url(), holder.videoCover, R.mipmap.icon_home_default);
            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.openComments(position);
                }
            });
        } else {
            holder.videoContainer.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.VISIBLE);
            // A new three-column GridLayoutManager and a new adapter are built on every bind, so a
            // recycled holder does not keep another post's images.
            GridLayoutManager manager = new GridLayoutManager(this.context, 3, LinearLayoutManager.VERTICAL, false);
            holder.imageList.setLayoutManager(manager);
            String[] image_urls = dynamic.getImage_urls();
            // A null or empty URL array hides the grid altogether.
            if (image_urls != null && image_urls.length > 0) {
                holder.imageList.setVisibility(View.VISIBLE);
                List<Album> albums = new ArrayList<>();
                for(int i =0; i<image_urls.length; i++) {
                    // Wrapping each URL in an Album lets the grid reuse AlbumEditAdapter
                    // unchanged.
                    albums.add(new Album(image_urls[i]));
                }
                AlbumEditAdapter adapter = new AlbumEditAdapter(this.context, albums);
                holder.imageList.setAdapter(adapter);
                // All grids share the one listener field, which forwards the tapped image list and
                // the index within it.
                adapter.setAlbumClickListener(imageClickListener);
            } else {
                holder.imageList.setVisibility(View.GONE);
            }
        }

        //显示feedAuth
        if (dynamic.getFeed_auth() == 0) {
            //审核中
            holder.reviewText.setVisibility(View.VISIBLE);
            // When feed_auth is 0 the label shows the text from getFeed_auth_text. Because this
            // runs last, it sets the label's final visibility for the row.
            holder.reviewText.setText(dynamic.getFeed_auth_text());
        } else {
            holder.reviewText.setVisibility(View.INVISIBLE);
        }
        // The same long-press action is attached to the row, the video container and the image
        // grid, so it fires wherever the press lands. Returning true consumes the press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dataSource.openDynamic(position);
                return true;
            }
        });
        holder.videoContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dataSource.openDynamic(position);
                return true;
            }
        });
        holder.imageList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dataSource.openDynamic(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per dynamic, with no extra header or footer cell.
        return dataSource.getDynamics().size();
    }

    /**
     * Built once per adapter and shared by every nested grid. Its position argument is an index
     * within that post's image list, not a feed position.
     */
    private AlbumEditAdapter.AlbumClickListener imageClickListener = new AlbumEditAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(List<Album> images, int position) {
            DynamicAdapter.this.dataSource.previewAlbums(images, position);
        }
    };

    /**
     * Caches the row's views from item_my_dynamic, including the nested image list and the video
     * container.
     */
    public class DynamicViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView, videoCover;
        private TextView nicknameText, timeText, reviewText, contentText;
        private RecyclerView imageList;
        private FrameLayout videoContainer;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            reviewText = (TextView) itemView.findViewById(R.id.tv_in_review);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            imageList = (RecyclerView) itemView.findViewById(R.id.rv_image);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video);
            videoCover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
        }
    }
}
