/*
 * Shows the videos in a DynamicListPresenter's feed, each as a cover image with a line of play and
 * like counts. Each bind reads the Dynamic by position, loads its cover when a URL is present, and
 * builds the line from the two counts and string resources. A tap on a row passes its position to
 * the presenter's deleteFeed. The presenter's feed list gives the item count.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Dynamic;
import com.tordavel.app.R;
import com.tordavel.app.presenter.DynamicListPresenter;

public class UserVideoAdapter extends RecyclerView.Adapter<UserVideoAdapter.VideoViewHolder> {

    private Context context;
    private DynamicListPresenter dataSource;
    private ImageLoader imageLoader;

    public UserVideoAdapter(Context context, DynamicListPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_video, null);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(VideoViewHolder holder, final int position) {
        Dynamic dynamic = dataSource.getFeed(position);
        // With a null or empty cover URL no load is started and the cover view is left as it is.
        if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {
            imageLoader.displayImage(dynamic.getVideo_image_url(), holder.cover);
        }
        // For example, play_num 120 and like_num 8 show "120" plus the play label, a space, then
        // "8" plus the fabulous label.
        holder.playCount.setText(dynamic.getPlay_num() + context.getString(R.string.play) + " "
                + dynamic.getLike_num() + context.getString(R.string.fabulous));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so rows must be rebound after
                // items shift for a tap to reach the right feed.
                dataSource.deleteFeed(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getFeeds().size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView playCount;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            playCount = (TextView) itemView.findViewById(R.id.tv_play_number);
        }
    }
}
