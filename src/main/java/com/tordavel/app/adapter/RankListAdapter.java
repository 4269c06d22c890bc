/*
 * Shows a ranking list of users from RankListPresenter in a RecyclerView. onCreateViewHolder
 * inflates item_rank_list into a RankViewHolder, and onBindViewHolder fills it with the user at
 * that position. The first three positions get a medal image and avatar frame from two parallel
 * icon arrays, later positions show their 1-based number, and the value text's selected state
 * follows the presenter's rank type.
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
import com.tordavel.app.presenter.RankListPresenter;
import com.tordavel.app.util.AppUiUtils;

/**
 * 排行榜数据适配器
 */
public class RankListAdapter extends RecyclerView.Adapter {

    private Context context;
    private RankListPresenter rankDataSource;
    private ImageLoader imageLoader;

    /**
     * Indexed directly by positions 0 to 2, so this array and avatarBgIcons must each keep three
     * entries in rank order.
     */
    private int[] numberIcons = {
            R.mipmap.icon_list_number_one,
            R.mipmap.icon_list_number_two,
            R.mipmap.icon_list_number_three
    };

    private int[] avatarBgIcons = {
            R.mipmap.icon_first_avatar_bg,
            R.mipmap.icon_two_avatar_bg,
            R.mipmap.icon_three_avatar_bg
    };

    public RankListAdapter(Context context, RankListPresenter rankDataSource) {
        this.context = context;
        this.rankDataSource = rankDataSource;
        imageLoader = new ImageLoader(-1);
    }

    public RankViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list, null);
        RankViewHolder holder = new RankViewHolder(view);
        return holder;
    }

    public void bindHolder(RankViewHolder holder, final int position) {
        User user = rankDataSource.getUserAt(position);
        imageLoader.displayImage(user.getAvatar_url(), holder.avatarView,
                AppUiUtils.getDefaultAvatarResource(user.getSex()));
        holder.nicknameView.setText(user.getNickname());
        // Positions 0 to 2 show the medal and avatar background and hide the number, e.g. position
        // 1 uses icon_list_number_two; from position 3 on, the number shown is position plus one,
        // so position 3 shows 4.
        if (position >= 0 && position <= 2) {
            holder.rankImageView.setVisibility(View.VISIBLE);
            holder.numberView.setVisibility(View.INVISIBLE);
            holder.rankImageView.setImageResource(numberIcons[position]);
            holder.avatarBgView.setImageResource(avatarBgIcons[position]);
            holder.avatarBgView.setVisibility(View.VISIBLE);
        } else {
            holder.rankImageView.setVisibility(View.INVISIBLE);
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText("" + (position + 1));
            holder.avatarBgView.setVisibility(View.INVISIBLE);
        }
        // The selected state switches the value view between the charm look (false) and the
        // fortune look (true); any other rank type does not change it.
        if (rankDataSource.getRankType().equals("charm")) {
            holder.charmValueView.setSelected(false);
        } else if (rankDataSource.getRankType().equals("fortune")) {
            holder.charmValueView.setSelected(true);
        }
        // Concatenating with an empty string turns the rank value into text for the view.
        holder.charmValueView.setText(user.getRank_value() + "");
    }

    @Override
    public int getItemCount() {
        // The count comes from the presenter's user list, the same list getUserAt reads by
        // position.
        return rankDataSource.getUsers().size();
    }


    /**
     * Looks up all six views once, since every rank row uses the same layout.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView avatarBgView;
        private ImageView rankImageView;
        private TextView nicknameView;
        private TextView numberView;
        private TextView charmValueView;

        public RankViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            avatarBgView = (ImageView) itemView.findViewById(R.id.iv_avatar_bg);
            rankImageView = (ImageView) itemView.findViewById(R.id.iv_rank_image);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            charmValueView = (TextView) itemView.findViewById(R.id.tv_charm_value);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a RankViewHolder built by
        // createHolder.
        bindHolder((RankViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
