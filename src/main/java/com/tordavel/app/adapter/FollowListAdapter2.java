/*
 * Binds each User from UserListPresenter2 into a follow-list row with nickname, avatar, age,
 * monologue, online status and a follow button. The button's text, selected state and color follow
 * isFollowing. The adapter keeps no list of its own: both getItemCount and every bind read the
 * presenter, so after toggleFollow changes a user the adapter has to be notified before the button
 * redraws. Three tap targets route to the presenter by position: the follow button to
 * toggleFollow, the avatar to navigateToProfile and the rest of the row to navigateToChat.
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
import com.tordavel.app.presenter.UserListPresenter2;
import com.tordavel.app.util.AppUiUtils;

public class FollowListAdapter2 extends RecyclerView.Adapter<FollowListAdapter2.FollowViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private UserListPresenter2 dataSource;


    public FollowListAdapter2(Context context, UserListPresenter2 dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_follow_list, null);
        FollowViewHolder holder = new FollowViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, final int position) {
        User user = dataSource.getUser(position);
        holder.nicknameText.setText(user.getNickname());
        // The sex-based default avatar is passed as the loader's fallback image.
        imageLoader.displayImage(user.getAvatar_url(), holder.avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        holder.ageText.setText(user.getAge());

        // The age view's selected state follows sex == 1. It is cleared in the other case so a
        // recycled holder does not keep it.
        if (user.getSex() == 1) {
            holder.ageText.setSelected(true);
        } else {
            holder.ageText.setSelected(false);
        }

        // Both branches set text, selected state and text color together, so a recycled row never
        // mixes the followed and unfollowed looks.
        if (user.isFollowing()) {
            holder.followStateText.setText(R.string.already_follow);
            holder.followStateText.setSelected(true);
            holder.followStateText.setTextColor(context.getResources().getColor(R.color.other_color));
        } else {
            holder.followStateText.setText(R.string.follow);
            holder.followStateText.setSelected(false);
            holder.followStateText.setTextColor(context.getResources().getColor(R.color.white_normal));
        }
        holder.monologueText.setText(user.getMonologue());
        holder.stateText.setText(user.getOnline_status_text());
        // Applies the indicator for the numeric online status after the status text has been set
        // from the same user.
        AppUiUtils.setStatusIndicator(holder.stateText,user.getOnline_status());
        // The listeners are replaced on each bind and capture this row's position, which is passed
        // back to the presenter.
        holder.followStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.toggleFollow(position);
            }
        });

        // Because the avatar has its own listener, a tap on the avatar opens the profile, while a
        // tap anywhere else on the row opens chat.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.navigateToChat(position);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.navigateToProfile(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }

    /**
     * Caches the row's views from item_follow_list.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nicknameText, ageText, monologueText, followStateText, stateText;
        private View divider;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            monologueText = (TextView) itemView.findViewById(R.id.tv_monologue);
            followStateText = (TextView) itemView.findViewById(R.id.tv_follow_state);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

}
