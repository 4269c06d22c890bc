/*
 * Lists users from a UserBatchPresenter, showing each one's avatar and nickname in
 * item_beauty_selection cells. The adapter holds no list of its own: the row count and each row's
 * user are read from the presenter at bind time. The presenter's list is therefore the only
 * source, and the adapter must be notified whenever that list changes.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserBatchPresenter;
import com.tordavel.app.util.AppUiUtils;

public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.BeautyViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    private UserBatchPresenter presenter;

    public BeautyAdapter(Context context, UserBatchPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public BeautyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_beauty_selection, null);
        BeautyViewHolder holder = new BeautyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BeautyViewHolder holder, int position) {
        User user = presenter.getUser(position);

        // The sex-based default avatar is set first, so a recycled cell drops the previous user's
        // picture at once instead of keeping it until the load finishes; the same resource is also
        // handed to the loader as its default.
        holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        imageLoader.displayImage(user.getAvatar_url(), holder.avatar, AppUiUtils.getDefaultAvatarResource(user.getSex()));

        // The nickname is set on every bind, so a reused cell never keeps the previous user's
        // name.
        holder.nickname.setText(user.getNickname());
    }

    @Override
    public int getItemCount() {
        // Read from the presenter on each call, so the count follows the presenter's current list
        // once the adapter is notified.
        return presenter.getUsers().size();
    }

    public class BeautyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
        }
    }
}
