/*
 * Each row shows nickname, avatar, age, level and the per-minute diamond price. Clicks go to the
 * presenter: a tap on the row calls selectBannerAt, and a tap on the call icon calls openDetailAt,
 * each with the position from that bind. Adapter positions index the presenter's list directly,
 * and getItemCount is its size.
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
import com.tordavel.app.util.AppUiUtils;

/**
 * User list from a UserListSource presenter without a header; it reuses the item_nearby_user layout and
 * adds an online-state icon.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private UserListSource dataSource;
    private ImageLoader imageLoader;

    public UserListAdapter(Context context, UserListSource dataSource){
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby_user, null);
        return new UserListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UserListViewHolder viewHolder = (UserListViewHolder) holder;
        // The position is the presenter index as is, within 0 to size minus 1.
        final User d = dataSource.getUser(position);
        viewHolder.nickname.setText(d.getNickname());//昵称
        imageLoader.displayImage(d.getAvatar_url(), viewHolder.avatar, AppUiUtils.getDefaultAvatarResource(d.getSex()));//头像
        viewHolder.age.setText(d.getAge());
        // The age label is selected for sex 1, while the level label below is selected for sex 0.
        // Both are set on every bind so recycled rows do not keep the previous user's state.
        if (d.getSex() == 1) {//年龄
            viewHolder.age.setSelected(true);
        } else {
            viewHolder.age.setSelected(false);
        }
        // Replaces the text from the call above with the string form of the age.
        viewHolder.age.setText(d.getAge() + "");
        viewHolder.level.setSelected(d.getSex() == 0);
        viewHolder.level.setText(d.getLevel() + "");
        AppUiUtils.setLevelBackground(viewHolder.level, d.getLevel());//等级
        // The price is passed as the format argument of the diamonds_minute string resource.
        viewHolder.diamondsMinute.setText(context.getString(R.string.diamonds_minute, d.getDialog_price_diamond_per_minute()));
        // The state icon shows only when online_status is 0; the else branch clears it for
        // recycled rows.
        if(d.getOnline_status() == 0){
            viewHolder.stateIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.stateIcon.setVisibility(View.INVISIBLE);
        }

        // Only the last row hides its divider, and the others restore it.
        if (position == dataSource.getUsers().size()-1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on each bind and keep this call's position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.selectBannerAt(position);
            }
        });
        viewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.openDetailAt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }

    /**
     * Also looks up iv_state in item_nearby_user, the same layout that NearbyUserAdapter inflates.
     */
    public class UserListViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView level;
        private TextView diamondsMinute;
        private ImageView callIcon;
        private ImageView stateIcon ;
        private View divider;

        public UserListViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            diamondsMinute = (TextView) itemView.findViewById(R.id.tv_diamonds_minute);
            callIcon = (ImageView) itemView.findViewById(R.id.iv_call);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
