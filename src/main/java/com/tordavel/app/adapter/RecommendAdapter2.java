/*
 * Shows recommendations from a UserListSource, choosing both the row layout and the child views to
 * bind from the sex that getCurrentUser reports. For sex 1, rows use item_male_recommend and show
 * price, monologue and an in-row call icon. For sex 0, they use item_girl_recommend and show age,
 * level, city, a VIP badge, a divider and two action buttons. An optional header at position 0
 * shifts data indexes down by one through getDataPosition, and every click handler converts its
 * position that way before calling the presenter.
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
 * Recommendation list from a UserListSource presenter with an optional header; the row layout and the
 * holder's fields both depend on the current user's sex.
 */
public class RecommendAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private UserListSource dataSource;
    private ImageLoader imageLoader;
    /**
     * Type returned for the header row; distinct from the default type 0 that data rows get.
     */
    private final int headerType = 1 ;
    private View headerView = null ; //如果不为null，说明有头部

    public RecommendAdapter2(Context context, UserListSource dataSource){
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; it
            // wraps the single header view.
            return new RecyclerView.ViewHolder(headerView){} ;
        }
        // The layout is keyed on the current user, not on the row's user, so all data rows in one
        // list share a layout: sex 0 picks the girl layout and any other value the male one.
        int layoutID = R.layout.item_male_recommend;
        if (dataSource.getCurrentUser().getSex() == 0) {
            layoutID = R.layout.item_girl_recommend; //女生推荐的布局
        }
        View view = LayoutInflater.from(context).inflate(layoutID, null);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position) ;
        // The header row has no user to bind.
        if(type == headerType){
            return ;
        }
        final RecommendViewHolder h = (RecommendViewHolder) holder;
        // Header offset applied: with a header, adapter position 1 reads user 0.
        final User d = dataSource.getUser(getDataPosition(position));
        h.nickname.setText(d.getNickname());//昵称
        h.state.setText(d.getOnline_status_text());//在线状态
        AppUiUtils.setStatusIndicator(h.state, d.getOnline_status());
        // This test must agree with the one in RecommendViewHolder's constructor. The fields used
        // in this branch are only looked up when the current user's sex is 1, and those used in
        // the else branch only otherwise; the rest stay null.
        if (dataSource.getCurrentUser().getSex() == 1) {
            imageLoader.displayImage(d.getAvatar_url(), h.avatar, R.mipmap.icon_home_default);//头像
            h.diamondsMinute.setText(context.getString(R.string.diamonds_minute, d.getDialog_price_diamond_per_minute()));//分钟价格
            h.monologue.setText(d.getMonologue());//内心独白
            // Under auth version 3, the price label and the in-row call icon are hidden.
            if(dataSource.isAuthVersion3()){
                h.diamondsMinute.setVisibility(View.GONE);
                h.itemCall.setVisibility(View.GONE);
            }

            // The call icon is set from a resource on every bind.
            imageLoader.displayResource(R.mipmap.icon_home_item_call, h.itemCall);
        } else {
            imageLoader.displayImage(d.getAvatar_url(), h.avatar, AppUiUtils.getDefaultAvatarResource(d.getSex()));//头像
            // The second setText below writes the age again.
            h.age.setText(d.getAge() + "");
            h.age.setText(d.getAge());
            if (d.getSex() == 1) {//年龄
                h.age.setSelected(true);
            }else {
                h.age.setSelected(false);
            }

            // Here the level label is selected for any sex other than 1.
            h.level.setSelected(d.getSex() != 1);
            h.level.setText(d.getLevel() + "");
            AppUiUtils.setLevelBackground(h.level, d.getLevel());//等级

            h.city.setText(d.getCity_name());//城市


            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
            // shift.
            if(d.isVip()){
                h.vip.setVisibility(View.VISIBLE);
            }else {
                h.vip.setVisibility(View.INVISIBLE);
            }

            // Compares the adapter position with the last user index to hide that row's divider;
            // every other row sets it back to visible for recycled holders.
            if(position == dataSource.getUsers().size()-1){
                h.divider.setVisibility(View.INVISIBLE);
            }else {
                h.divider.setVisibility(View.VISIBLE);
            }

            // The private-message button goes to the presenter's toggleAt with the data index.
            h.privateMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.toggleAt(getDataPosition(position));
                }
            });

            // Under auth version 3, the call button is made invisible; the listener below is
            // attached either way.
            if(dataSource.isAuthVersion3()){
                h.call.setVisibility(View.INVISIBLE);
            }
            h.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.openDetailAt(getDataPosition(position));
                }
            });
        }

        // The row tap applies to both layouts and goes to selectBannerAt with the data index.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.selectBannerAt(getDataPosition(position));
            }
        });
    }

    /**
     * 从可见的位置获取数据的位置
     */
    public int getDataPosition(int p){
        // Example: with a header, adapter position 5 maps to data index 4; without one it stays 5.
        if (headerView != null){
            return p-1 ;
        }
        return p ;
    }

    public boolean isHeader(int position){
        // Needs both position 0 and a set header, matching getItemViewType.
        if(position == 0 && headerView != null){
            return true ;
        }
        return false ;
    }

    @Override
    public int getItemCount() {
        if (headerView != null){
            // One extra row for the header, so the last adapter position is users size.
            return dataSource.getUsers().size() + 1 ;
        }
        return dataSource.getUsers().size();
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView != null && position == 0){
            return headerType ;
        }
        return super.getItemViewType(position);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports one insert at 0, which matches the offset getDataPosition applies from now on.
        notifyItemInserted(0);
    }

    /**
     * Inner class, so its constructor can read the outer dataSource to decide which views to look
     * up.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView state;
        private TextView nickname;
        private TextView age;
        private TextView monologue;
        private TextView level;
        private TextView city;
        private TextView followNumber;
        private TextView diamondsMinute;
        private ImageView privateMessage;
        private ImageView itemCall;
        private ImageView call;
        private ImageView vip;
        private View divider;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            // Looks up only the views of the layout that onCreateViewHolder chose for this sex.
            if (dataSource.getCurrentUser().getSex() == 1) {
                followNumber = (TextView) itemView.findViewById(R.id.tv_follow_number);
                diamondsMinute = (TextView) itemView.findViewById(R.id.tv_diamonds_minute);
                monologue = (TextView) itemView.findViewById(R.id.tv_monologue);
                itemCall = (ImageView) itemView.findViewById(R.id.iv_item_call);
            } else {
                city = (TextView) itemView.findViewById(R.id.tv_city);
                divider = itemView.findViewById(R.id.view_line);
                privateMessage = (ImageView) itemView.findViewById(R.id.iv_private_message);
                call = (ImageView) itemView.findViewById(R.id.iv_call);
                vip = (ImageView) itemView.findViewById(R.id.iv_vip);
                age = (TextView) itemView.findViewById(R.id.tv_age);
                level = (TextView) itemView.findViewById(R.id.tv_level);
            }
        }
    }
}
