/*
 * Binds a HomePresenter2's user list into item_nearby_user rows. There is no header, so adapter
 * positions and presenter indexes are the same. Each row shows nickname, avatar, age, level and
 * the per-minute diamond price. A tap on the row calls showBannerAt, and a tap on the call icon
 * calls toggleFollowAt, both with the row's position.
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
import com.tordavel.app.presenter.HomePresenter2;
import com.tordavel.app.util.AppUiUtils;

public class NearbyUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private HomePresenter2 dataSource;
    private ImageLoader imageLoader;

    public NearbyUserAdapter(Context context, HomePresenter2 dataSource){
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row has one layout, so viewType is not checked.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby_user, null);
        return new NearbyUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NearbyUserViewHolder viewHolder = (NearbyUserViewHolder) holder;
        // The position is used directly as the presenter index; getItemCount keeps it in 0 to size
        // minus 1.
        final User d = dataSource.getUser(position);
        viewHolder.nickname.setText(d.getNickname());//昵称
        imageLoader.displayImage(d.getAvatar_url(), viewHolder.avatar, AppUiUtils.getDefaultAvatarResource(d.getSex()));//头像
        viewHolder.age.setText(d.getAge());
        // The age label is selected for sex 1. Level selection below uses the opposite test, sex
        // 0, and both are set on every bind because rows are recycled.
        if (d.getSex() == 1) {//年龄
            viewHolder.age.setSelected(true);
        } else {
            viewHolder.age.setSelected(false);
        }
        // Replaces the text set above with the string form of the age.
        viewHolder.age.setText(d.getAge() + "");
        viewHolder.level.setSelected(d.getSex() == 0);
        viewHolder.level.setText(d.getLevel() + "");
        AppUiUtils.setLevelBackground(viewHolder.level, d.getLevel());//等级
        // The per-minute price is the format argument of the diamonds_minute string resource.
        viewHolder.diamondsMinute.setText(context.getString(R.string.diamonds_minute, d.getDialog_price_diamond_per_minute()));
        // Only the last row hides its divider. Every other row sets it back to visible, because a
        // recycled holder may have been the last row before.
        if (position == dataSource.getUsers().size()-1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // Each listener keeps the position from this bind call.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.showBannerAt(position);
            }
        });
        // The call icon's tap goes to the presenter's toggleFollowAt for this row.
        viewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.toggleFollowAt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }

    /**
     * Caches the row's child views, found once per inflated item_nearby_user view.
     */
    public class NearbyUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView level;
        private TextView diamondsMinute;
        private ImageView callIcon;
        private View divider;

        public NearbyUserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            diamondsMinute = (TextView) itemView.findViewById(R.id.tv_diamonds_minute);
            callIcon = (ImageView) itemView.findViewById(R.id.iv_call);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
