/*
 * Lists the gifts held by GiftSelectPresenter as rows with an image, a name and a count. A row tap
 * is reported to the presenter's selectGift with its position. The count and the row data are
 * fetched from the presenter on each call, so the presenter's list is the only source.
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
import com.tordavel.app.presenter.GiftSelectPresenter;

public class GiftListAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    private GiftSelectPresenter listener;
    private Context context;

    public GiftListAdapter(Context context, GiftSelectPresenter listener) {
        this.context = context;
        this.listener = listener;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderT, int position) {
        GiftListHolder holder = (GiftListHolder)holderT;
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return listener.getGifts().size();
    }

    public GiftListHolder createHolder(ViewGroup paret, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
        GiftListHolder holder = new GiftListHolder(view);
        return holder;
    }

    public void bindHolder(GiftListHolder holder, int position) {
        Gift gift = listener.getGift(position);
        // The image is reset to the default before anything else, so a recycled row never shows
        // the previous gift's picture. This matters because the load below is skipped when the
        // image URL is empty.
        holder.imageView.setImageResource(R.mipmap.icon_gift_default);
        if(!TextUtils.isEmpty(gift.getImage_url()))
            imageLoader.displayImage(gift.getImage_url(), holder.imageView);
        holder.nameText.setText(gift.getName());
        // The count is shown with an X prefix, so num 3 gives "X3".
        holder.numberText.setText("X" + gift.getNum());
        // The listener is replaced on each bind and reports the position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selectGift(position);
            }
        });
    }


    public class GiftListHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameText;
        private TextView numberText;

        public GiftListHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
