/*
 * Lists users from UserListPresenter6, showing avatar, nickname, age, monologue, online state and
 * a follow button. The count and row data are read from the presenter on each call, so the
 * presenter's list must change before the adapter is notified. Row taps are routed back to the
 * presenter by position. The follow button calls toggleFollow, the whole row calls
 * notifyUserRemoved and the avatar calls notifyUserChanged.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserListPresenter6;
import com.tordavel.app.util.AppUiUtils;

public class FollowListAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    private UserListPresenter6 listener;
    private Context context;

    public FollowListAdapter(Context context, UserListPresenter6 listener) {
        this.context = context;
        this.listener = listener;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderT, int position) {
        FollowHolder holder = (FollowHolder)holderT;
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Reads the presenter's list size live, so getUser(position) must be valid for every index
        // below it.
        return listener.getUsers().size();
    }

    public FollowHolder createHolder(ViewGroup paret, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_follow_list, null);
        FollowHolder holder = new FollowHolder(view);
        return holder;
    }

    public void bindHolder(FollowHolder holder, int position) {
        User user = listener.getUser(position);
        holder.nicknameText.setText(user.getNickname());
        holder.stateText.setText(user.getOnline_status_text());
        // The state label's text and its indicator come from two separate user fields: the status
        // text and the numeric online status.
        AppUiUtils.setStatusIndicator(holder.stateText, user.getOnline_status());
        // The fallback avatar resource is chosen from the user's sex.
        imageLoader.displayImage(user.getAvatar_url(), holder.avatarImage, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        holder.ageText.setText(user.getAge());
        // The age label is selected only for sex 1; every other value clears it. Both branches are
        // needed because holders are reused.
        if (user.getSex() == 1) {
            holder.ageText.setSelected(true);
        } else {
            holder.ageText.setSelected(false);
        }
        // Both branches set the text, the selected state and the color, so a recycled row never
        // keeps the previous user's follow state.
        if (user.isFollowing()) {
            holder.followText.setText(R.string.already_follow);
            holder.followText.setSelected(true);
            holder.followText.setTextColor(context.getResources().getColor(R.color.other_color));
        } else {
            holder.followText.setText(R.string.follow);
            holder.followText.setSelected(false);
            holder.followText.setTextColor(context.getResources().getColor(R.color.white_normal));
        }
        holder.monologueText.setText(user.getMonologue());
        // Listeners are recreated on each bind, so every tap reports the position captured at the
        // most recent bind.
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleFollow(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.notifyUserRemoved(position);
            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.notifyUserChanged(position);
            }
        });
    }


    public class FollowHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nicknameText;
        private TextView ageText;
        private TextView monologueText;
        private TextView followText;
        private TextView stateText;
        private View dividerLine;

        public FollowHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            monologueText = (TextView) itemView.findViewById(R.id.tv_monologue);
            followText = (TextView) itemView.findViewById(R.id.tv_follow_state);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            dividerLine = itemView.findViewById(R.id.view_line);
        }
    }
}
