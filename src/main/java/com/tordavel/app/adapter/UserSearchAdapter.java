/*
 * Lists users from a FollowListPresenter with avatar, nickname, age badge, city and a follow-state
 * label. Binding reads the User by position, styles the age badge by sex and styles the label by
 * isFollowing. Taps go back to the presenter by position: the follow label calls openProfile and
 * the rest of the row calls openChat. The presenter's user list sets the item count and also tells
 * the last row to hide its divider.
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
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.FollowListPresenter;
import com.tordavel.app.util.AppUiUtils;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {

    private Context context;
    private FollowListPresenter dataSource;
    private ImageLoader imageLoader;

    public UserSearchAdapter(Context context, FollowListPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(UserViewHolder holder, final int position) {
        User user = dataSource.getUser(position);

        holder.nickname.setText(user.getNickname());
        // The sex-based default avatar is set first and reused as the placeholder, so a recycled
        // avatar never lingers.
        holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar,
                    AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        holder.age.setText(user.getAge());
        // The selected state is set for sex 1 and cleared for every other value, so a recycled
        // badge never keeps it.
        if (user.getSex() == 1) {
            holder.age.setSelected(true);
        } else {
            holder.age.setSelected(false);
        }
        // Text, selected state and color change together: following shows already_follow in
        // already_follow_color, otherwise follow in white_normal.
        if (user.isFollowing()) {
            holder.followButton.setText(R.string.already_follow);
            holder.followButton.setSelected(true);
            holder.followButton.setTextColor(context.getResources().getColor(R.color.already_follow_color));
        } else {
            holder.followButton.setText(R.string.follow);
            holder.followButton.setSelected(false);
            holder.followButton.setTextColor(context.getResources().getColor(R.color.white_normal));
        }
        // The label has its own listener and so takes taps on itself; pressing it opens the
        // profile rather than the chat bound to the whole row.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.openProfile(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.openChat(position);
            }
        });

        // Only the final row hides its divider, using INVISIBLE so row heights stay the same.
        if (position == dataSource.getUsers().size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.city.setText(user.getCity_name());
    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView city;
        private TextView followButton;
        private View divider;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            city = (TextView) itemView.findViewById(R.id.tv_city);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow_state);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
