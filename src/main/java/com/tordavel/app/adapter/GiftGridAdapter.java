/*
 * Grid adapter for a list of Gift objects passed in by the caller, showing each gift's image, name
 * and price in diamonds, with a highlight on the selected gift. The list is held by reference, so
 * the caller sets selection on the Gift objects themselves and then calls notifyDataSetChanged to
 * redraw. Taps go to an optional OnGiftClickListener set through setGiftClickListener. Until one
 * is set, clicks do nothing.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Gift;
import com.app.util.MLog;
import com.tordavel.app.R;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    private List<Gift> gifts;
    private Context context;
    private ImageLoader imageLoader;
    private OnGiftClickListener clickListener;
    /**
     * Display mode. Only the value 2 changes anything, switching the name and price to alternative
     * colors; any other value keeps the layout's own colors.
     */
    private int mode = 1;

    public GiftGridAdapter(Context context, List<Gift> gifts, int mode) {
        this.context = context;
        this.gifts = gifts;
        this.imageLoader = new ImageLoader(R.mipmap.icon_dark_gift_default);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftHolder holder;
        // A new row is inflated, and its holder stored as the view tag, only when no recycled view
        // is offered. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
            holder = new GiftHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        final Gift gift = gifts.get(position);
        imageLoader.displayImage(gift.getImage_url(), holder.imageView, R.mipmap.icon_dark_gift_default);
        holder.nameText.setText(gift.getName());
        // The price and the localized diamonds label are joined with no space between them, so a
        // price of 20 shows "20" directly followed by the label.
        holder.priceText.setText(gift.getPrice()+"" + context.getString(R.string.diamonds));
        MLog.i("lorin", "是否选中:" + gift.isSelect());
        // The background is cleared explicitly when the gift is not selected, because a recycled
        // row may still carry the highlight.
        if (gift.isSelect()) {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_gift_select);
        } else {
            holder.rootLayout.setBackground(null);
        }
        // Colors are set only in mode 2. Since mode is fixed for the adapter's lifetime, recycled
        // rows always match.
        if (this.mode == 2) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.title_color));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.other_color));
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps that arrive before setGiftClickListener has been called.
                if (clickListener != null) {
                    clickListener.onGiftClick(position, gift);
                }
            }
        });
        return convertView;
    }

    public void setGiftClickListener(OnGiftClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnGiftClickListener {
        void onGiftClick(int position, Gift gift);
    }

    public class GiftHolder {
        private FrameLayout rootLayout;
        private ImageView imageView;
        private TextView nameText;
        private TextView priceText;

        public GiftHolder(View view) {
            rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
