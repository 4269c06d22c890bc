/*
 * Renders the blacklist held by a UserListPresenter5. Each row shows nickname, avatar, age, city
 * and a divider, plus a release control that hands the row position to the presenter's deleteUser.
 * Rows and count are fetched from the presenter on each bind, so after a removal the adapter must
 * be notified before the list redraws.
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
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserListPresenter5;
import com.tordavel.app.util.AppUiUtils;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    private UserListPresenter5 presenter;

    public BlacklistAdapter(Context context, UserListPresenter5 presenter) {
        this.context = context;
        this.presenter = presenter;

        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public BlacklistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_blacklist, null);
        BlacklistViewHolder holder = new BlacklistViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BlacklistViewHolder holder, int position) {
        User user = presenter.getUser(position);

        holder.nickname.setText(user.getNickname());
        // An empty avatar URL skips the load and shows the default avatar, not the one left by a
        // recycled cell.
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar);
        } else {
            holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        holder.age.setText(user.getAge());
        // Sex 1 puts the age view into its selected state and any other value clears it; both
        // branches are needed because a recycled cell may still be selected from an earlier user.
        if (user.getSex() == 1) {
            holder.age.setSelected(true);
        } else {
            holder.age.setSelected(false);
        }

        // The divider is hidden only on the last row: with 4 users, position 3 hides it and
        // positions 0 to 2 show it. INVISIBLE keeps its space, so all rows stay the same height.
        if (position == presenter.getUsers().size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.city.setText(user.getCity_name());

        // The release control is put into its selected state on every bind, whoever the user is.
        holder.relieve.setSelected(true);
        holder.relieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the row was bound is what the presenter receives.
                presenter.deleteUser(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the same presenter list that the divider check above uses.
        return presenter.getUsers().size();
    }

    public class BlacklistViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView city;
        private TextView relieve;
        private View line;

        public BlacklistViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
            age = itemView.findViewById(R.id.tv_age);
            city = itemView.findViewById(R.id.tv_city);
            relieve = itemView.findViewById(R.id.tv_relieve);
            line = itemView.findViewById(R.id.view_line);
        }
    }
}
