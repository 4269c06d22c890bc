/*
 * Lists gift records from a GiftHistoryPresenter2. Each row shows the receiver's avatar and
 * nickname, the gift image, a fixed received-gift line, and labeled rows for name and count, price
 * and time. Binding reads the Gift by position from the presenter. It also asks the presenter for
 * the whole list, both to size the adapter and to hide the divider under the last row. No click
 * handling is attached, so the rows are display only.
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
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.R;
import com.tordavel.app.presenter.GiftHistoryPresenter2;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

public class ReceivedGiftAdapter2 extends RecyclerView.Adapter<ReceivedGiftAdapter2.ReceivedGiftViewHolder> {

    private Context context;
    private GiftHistoryPresenter2 dataSource;
    private ImageLoader imageLoader;

    public ReceivedGiftAdapter2(Context context, GiftHistoryPresenter2 dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public ReceivedGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReceivedGiftViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_received_gift, null);
        ReceivedGiftViewHolder holder = new ReceivedGiftViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReceivedGiftViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ReceivedGiftViewHolder holder, final int position) {
       // getReceiver() must return a user, since its nickname, sex and avatar URL are read below
       // without a null check.
       final Gift gift = dataSource.getGiftHistory(position);

        holder.nickname.setText(gift.getReceiver().getNickname());
        // The sex-based default avatar is set first, so a recycled holder's old image is replaced
        // before any network load.
        holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(gift.getReceiver().getSex()));
        if (!TextUtils.isEmpty(gift.getReceiver().getAvatar_url())) {
            imageLoader.displayImage(gift.getReceiver().getAvatar_url(), holder.avatar,
                    AppUiUtils.getDefaultAvatarResource(gift.getReceiver().getSex()));
        }
        imageLoader.displayImage(gift.getImage_url(), holder.image);
        holder.content.setText(R.string.received_your_gift);
        // For example, a gift named Rose with num 3 shows the gift label followed by "Rose x 3".
        holder.name.setText(context.getString(R.string.gift_colon) + gift.getName() + " x " + gift.getNum());
        holder.price.setText(context.getString(R.string.price_colon) + gift.getPrice());
        // created_at is in seconds and is converted to milliseconds with long arithmetic, then
        // formatted as year-month-day and 24-hour time.
        holder.time.setText(context.getString(R.string.time_colon) + DateFormatUtil.formatDateByPattern(
                gift.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));

        // Only the last row hides its divider, using INVISIBLE so the row keeps its height. Both
        // branches set the divider because holders are reused across positions.
        if (position == dataSource.getGiftHistories().size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getGiftHistories().size();
    }

    public class ReceivedGiftViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private ImageView image;
        private TextView content;
        private TextView name;
        private TextView price;
        private TextView time;
        private View divider;

        public ReceivedGiftViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
