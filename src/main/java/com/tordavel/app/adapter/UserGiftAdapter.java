/*
 * Shows a user's gifts as image, name and count, from a list passed in at construction. A null
 * list is replaced with an empty one, so the count and binding work when there are no gifts.
 * Otherwise the list is kept by reference, and the caller can change it and then notify the
 * adapter.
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

import java.util.ArrayList;
import java.util.List;

public class UserGiftAdapter extends RecyclerView.Adapter<UserGiftAdapter.UserGiftViewHolder> {

    private Context context;
    private List<Gift> gifts;
    private ImageLoader imageLoader;

    public UserGiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
        // Null becomes a new empty list, so getItemCount returns 0 instead of failing.
        if (this.gifts == null) {
            this.gifts = new ArrayList<>();
        }
        imageLoader = new ImageLoader(R.mipmap.icon_gift_default);
    }

    @Override
    public UserGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public UserGiftViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_detail_gift, null);
        UserGiftViewHolder holder = new UserGiftViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserGiftViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(UserGiftViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        holder.name.setText(gift.getName());
        // For example, num 5 shows "x5".
        holder.number.setText("x" + gift.getNum());
        // The default gift icon is set on every bind, so a recycled row with no image URL does not
        // keep the previous gift's picture.
        holder.image.setImageResource(R.mipmap.icon_gift_default);
        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(), holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public class UserGiftViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView number;

        public UserGiftViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            number = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
