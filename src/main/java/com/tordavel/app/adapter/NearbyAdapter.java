/*
 * Binds the users held by a HomePresenter2 into RecyclerView rows, with an optional header view at
 * position 0. After setHeaderView is called, getItemCount adds one and getDataPosition subtracts
 * one, so every adapter position past 0 maps back to the presenter's list. getItemViewType returns
 * 1 for the header, which makes onCreateViewHolder wrap the header view and onBindViewHolder skip
 * it. A tap on a data row calls showBannerAt with that row's data index.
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
import com.tordavel.app.presenter.HomePresenter2;
import com.tordavel.app.util.AppUiUtils;

public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private HomePresenter2 dataSource;
    private ImageLoader imageLoader;
    /**
     * View type reported for the header row. RecyclerView.Adapter's default type is 0, so 1 cannot
     * collide with data rows; the methods below compare against the literal 1 rather than this
     * field.
     */
    private final int headerType = 1 ;
    /**
     * Stays null until setHeaderView is called; each header check in this class tests this field.
     */
    private View headerView = null; //如果不为null，说明有头部

    public NearbyAdapter(Context context, HomePresenter2 dataSource){
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; it only
            // wraps the single headerView instance.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
        return new NearbyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // The header row has no user behind it, so there is nothing to bind.
        if(type == 1){
            return ;
        }
        NearbyViewHolder viewHolder = (NearbyViewHolder) holder;
        // Turns the adapter position into the presenter index: with a header, position 3 reads
        // user 2.
        final User d = dataSource.getUser(getDataPosition(position));
        viewHolder.nickname.setText(d.getNickname());//昵称
        imageLoader.displayImage(d.getAvatar_url(), viewHolder.avatar, AppUiUtils.getDefaultAvatarResource(d.getSex()));//头像
        viewHolder.age.setText(d.getAge());
        // Selected state follows the row user's sex: 1 selects the age label and any other value
        // clears it. Both branches set it because holders are recycled between users.
        if (d.getSex() == 1) {//年龄
            viewHolder.age.setSelected(true);
        } else {
            viewHolder.age.setSelected(false);
        }
        viewHolder.state.setText(d.getOnline_status_text());//在线状态
        AppUiUtils.setStatusIndicator(viewHolder.state, d.getOnline_status());
        // This later call replaces the text set above with the string form of the age.
        viewHolder.age.setText(d.getAge() + "");
        viewHolder.monologue.setText(d.getMonologue());//内心独白
        String distance = "";
        //距离
        if (TextUtils.isEmpty(d.getCity_name()) || TextUtils.isEmpty(d.getDistance())) {
            distance = d.getCity_name() + d.getDistance();
        } else {
            distance = d.getCity_name() + "·" + d.getDistance();
        }
        viewHolder.distance.setText(distance);
        // The level label is selected only for sex 0, the reverse of the age label's rule above.
        viewHolder.level.setSelected(d.getSex() == 0);
        viewHolder.level.setText(d.getLevel() + "");
        AppUiUtils.setLevelBackground(viewHolder.level, d.getLevel());//等级
        if (position == dataSource.getUsers().size()-1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the old one on each bind and keeps the position passed to this
        // call.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.showBannerAt(getDataPosition(position));
            }
        });
    }


    /**
     * 从可见的位置获取数据的位置
     */
    public int getDataPosition(int p){
        // Undoes the header offset; for position 0 with a header this returns -1, so the header's
        // position must not be passed here.
        if (headerView != null){
            return p-1 ;
        }
        return p ;
    }

    @Override
    public int getItemCount() {
        if (headerView != null){
            // Example: 10 users plus a header give 11 rows.
            return dataSource.getUsers().size() + 1 ;
        }
        return dataSource.getUsers().size();
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView != null && position == 0){
            return 1 ;
        }
        return super.getItemViewType(position);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Announces one row inserted at 0, so RecyclerView shifts the existing rows down by one,
        // which matches the offset in getDataPosition.
        notifyItemInserted(0);
    }

    public boolean isHeader(int position){
        if (position == 0){
            return true ;
        }
        return false ;
    }

    /**
     * Looks up each child view once when the row is created, so binding can reuse the references.
     */
    public class NearbyViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView state;
        private TextView nickname;
        private TextView age;
        private TextView monologue;
        private TextView level;
        private TextView distance;
        private View divider;

        public NearbyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            monologue = (TextView) itemView.findViewById(R.id.tv_monologue);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            distance = (TextView) itemView.findViewById(R.id.tv_distance);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
