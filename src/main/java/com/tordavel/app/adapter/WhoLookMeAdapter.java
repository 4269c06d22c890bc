/*
 * Lists users from UserListPresenter with a follow_at date, online status and an avatar that is
 * loaded asynchronously as a Bitmap. The avatar is drawn as-is for a VIP current user and blurred
 * otherwise. The status text is likewise visible only to VIP viewers. A row tap calls
 * openUserProfile with the bound position.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.util.NUtil;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

public class WhoLookMeAdapter extends RecyclerView.Adapter<WhoLookMeAdapter.WhoLookMeViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private UserListPresenter dataSource;

    public WhoLookMeAdapter(Context context, UserListPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public WhoLookMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_who_look_my, null);
        WhoLookMeViewHolder holder = new WhoLookMeViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WhoLookMeViewHolder holder, final int position) {
        User user = dataSource.getUser(position);
        // The sex-based default shows until the bitmap arrives, and it stays if no bitmap comes or
        // the row has been rebound.
        holder.avatarView.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));

        // The bitmap arrives asynchronously; the holder is tagged with its URL, so after recycling
        // a late bitmap doesn't land on a row that now shows another user.
        final String avatarUrl = user.getAvatar_url();
        holder.avatarView.setTag(avatarUrl);
        imageLoader.loadBitmap(avatarUrl, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                showAvatar((Bitmap) obj);
            }

            // non-VIP users only see a blurred avatar
            public void showAvatar(Bitmap bitmap) {
                // The tag check uses == on the String reference, so it passes only for the same
                // String object captured in this bind, not for an equal string from a later bind.
                if(bitmap != null && holder.avatarView.getTag() == avatarUrl) {
                    // The VIP check runs when the bitmap arrives, not at bind time, so a change in
                    // between affects which version is drawn.
                    if (dataSource.getCurrentUser().isVip()) {
                        holder.avatarView.setImageBitmap(bitmap);
                    } else {
                        // Non-VIP viewers get only the blurred copy drawn into the view.
                        holder.avatarView.setImageBitmap(NUtil.blur(bitmap, 254));
                    }
                }

            }
        });
        // Only month and day of follow_at are shown; the year is dropped.
        String dateStr =  DateFormatUtil.formatTimestamp(user.getFollow_at(), "MM-dd");
        holder.dateText.setText(dateStr);
        holder.stateText.setText(user.getOnline_status_text());
        AppUiUtils.setStatusIndicator(holder.stateText, user.getOnline_status());
        // The status text is set on every row but shown only to VIP viewers. INVISIBLE keeps its
        // space in the layout.
        if (dataSource.getCurrentUser().isVip()) {
            holder.stateText.setVisibility(View.VISIBLE);
        } else {
            holder.stateText.setVisibility(View.INVISIBLE);
        }
        // The click listener is replaced on each bind and captures this row's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.openUserProfile(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is one row per user in the presenter's list, with no extra cell.
        return dataSource.getUsers().size();
    }

    /**
     * Caches the avatar, date and status views from item_who_look_my.
     */
    public class WhoLookMeViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView dateText, stateText;

        public WhoLookMeViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            dateText = (TextView) itemView.findViewById(R.id.tv_time);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
