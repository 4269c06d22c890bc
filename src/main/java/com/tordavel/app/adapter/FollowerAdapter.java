/*
 * Lists followers from a FollowListPresenter2 with avatar, follow date and online status, where
 * what is shown depends on presenter.getUser().isVip(). When that check is true, the avatar is
 * shown as loaded and the status is visible; otherwise the avatar is blurred and the status is
 * hidden. Avatars arrive as bitmaps through the asynchronous ImageLoader.loadBitmap and are
 * applied only if the cell still carries the URL it asked for. A tap on a row calls
 * presenter.removeFollow with that row's position.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.util.NUtil;
import com.tordavel.app.R;
import com.tordavel.app.presenter.FollowListPresenter2;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.FollowerViewHolder> {
    private Context context;
    private FollowListPresenter2 presenter;
    private ImageLoader imageLoader;

    public FollowerAdapter(Context context, FollowListPresenter2 presenter) {
        this.context = context;
        this.presenter = presenter;

        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public FollowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_who_look_my, null);
        FollowerViewHolder holder = new FollowerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FollowerViewHolder holder, int position) {
        User user = presenter.getUser(position);

        // The default avatar is shown at once, and the URL is stored as the view's tag so the
        // callback can check later whether the cell still belongs to this user.
        holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        final String avatarUrl = user.getAvatar_url();
        holder.avatar.setTag(avatarUrl);
        imageLoader.loadBitmap(avatarUrl, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                Bitmap bitmap = (Bitmap) obj;

                // getTag() is compared with ==, which is reference identity, so only the exact
                // String object stored at bind time passes; after the cell is rebound for another
                // user the tag changes and the late bitmap is dropped. A null bitmap leaves the
                // default in place.
                if (bitmap != null && holder.avatar.getTag() == avatarUrl) {
                    if (presenter.getUser().isVip()) {
                        holder.avatar.setImageBitmap(bitmap);
                    } else {
                        // When the isVip() check is false, the bitmap goes through NUtil.blur with
                        // argument 254 before it is shown.
                        Bitmap bitmap1 = NUtil.blur(bitmap, 254);
                        holder.avatar.setImageBitmap(bitmap1);
                    }
                }
            }
        });

        // follow_at is formatted as month-day only.
        String time = DateFormatUtil.formatTimestamp(user.getFollow_at(), "MM-dd");
        holder.time.setText(time);
        holder.state.setText(user.getOnline_status_text());
        AppUiUtils.setStatusIndicator(holder.state, user.getOnline_status());
        // The status is hidden with INVISIBLE rather than GONE, so the row layout stays the same
        // whether or not it is shown.
        if (presenter.getUser().isVip()) {
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is passed to the presenter, which handles the removal.
                presenter.removeFollow(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getUsers().size();
    }

    public class FollowerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView time;
        private TextView state;

        public FollowerViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            time = itemView.findViewById(R.id.tv_time);
            state = itemView.findViewById(R.id.tv_state);
        }
    }
}
