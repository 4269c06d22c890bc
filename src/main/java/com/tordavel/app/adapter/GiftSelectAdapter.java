/*
 * Renders a selectable grid of gifts whose data and selection state live in a BatchGiftPresenter,
 * not in the adapter. Binding reads each Gift by position from the presenter, draws its image,
 * name and price, and switches the background and check icon by the gift's isSelect flag. A tap
 * hands the position back to the presenter's selectGift. The presenter therefore changes the
 * selection and must have the list redrawn before the new highlight shows. The item count is read
 * from the presenter's gift list each time it is asked for.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.R;
import com.tordavel.app.presenter.BatchGiftPresenter;

public class GiftSelectAdapter extends RecyclerView.Adapter<GiftSelectAdapter.GiftViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Both the source of items and the receiver of taps, so getGift(position) and getGifts() must
     * refer to the same list.
     */
    private BatchGiftPresenter giftProvider;

    public GiftSelectAdapter(Context context, BatchGiftPresenter giftProvider) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.giftProvider = giftProvider;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GiftViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root gets no layout params from the
        // RecyclerView.
        View view = inflater.inflate(R.layout.item_seek_reward_gift, null);
        GiftViewHolder holder = new GiftViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(GiftViewHolder holder, final int position) {
        Gift gift = giftProvider.getGift(position);
        // The third argument is a placeholder for this call only, replacing the loader-wide
        // icon_home_default set in the constructor.
        imageLoader.displayImage(gift.getImage_url(), holder.image, R.mipmap.icon_dark_gift_default);
        holder.name.setText(gift.getName());
        holder.name.setTextColor(context.getResources().getColor(R.color.title_color));
        // Price and the diamonds label are joined directly; for example, price 10 gives "10"
        // followed by the label text.
        holder.price.setText(gift.getPrice() + context.getString(R.string.diamonds));
        // Both branches set the background and the icon, so a recycled holder never keeps the
        // previous gift's selection look.
        if (gift.isSelect()) {
            holder.root.setBackgroundResource(R.drawable.shape_gift_select);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.root.setBackgroundResource(R.drawable.shape_gift_default_bg);
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so rows must be rebound after
                // items move for a tap to reach the right gift.
                giftProvider.selectGift(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return giftProvider.getGifts().size();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout root;
        private ImageView image;
        private TextView name;
        private TextView price;
        private ImageView selectIcon;

        public GiftViewHolder(View itemView) {
            super(itemView);
            root = (FrameLayout) itemView.findViewById(R.id.fl_root);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_gift_select);
        }
    }
}
