/*
 * Lists pending dialogs from VoiceDialogListPresenter, showing each dialog's sender with avatar,
 * VIP badge, nickname and level, plus a grab button. The presenter supplies both the count,
 * through getDialogs().size(), and the rows, through getDialog(position). Tapping the button
 * passes the row position to removeDialog.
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
import com.tordavel.app.presenter.VoiceDialogListPresenter;
import com.tordavel.app.util.AppUiUtils;

/**
 * 抢单列表
 */
public class GrabListAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    private VoiceDialogListPresenter listener;
    private Context context;

    public GrabListAdapter(Context context, VoiceDialogListPresenter listener) {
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
        GrabHolder holder = (GrabHolder) holderT;
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return listener.getDialogs().size();
    }

    public GrabHolder createHolder(ViewGroup paret, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grab_chat, null);
        GrabHolder holder = new GrabHolder(view);
        return holder;
    }

    public void bindHolder(GrabHolder holder, int position) {
        // getDialog(position) itself is dereferenced directly; only its sender is checked for
        // null.
        User user = listener.getDialog(position).getSender();
        // With a null sender, none of the user views are touched for this row, but the button
        // listener below is still attached.
        if (null != user) {

            imageLoader.displayImage(user.getAvatar_url(), holder.avatarImage, AppUiUtils.getDefaultAvatarResource(user.getSex()));
            // Both branches set the badge, because recycled holders may still show it from an
            // earlier row.
            if (user.isVip()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            holder.nicknameText.setText(user.getNickname());
            // The level label is selected for any sex other than 1, the reverse of the age-label
            // test in FollowListAdapter.
            if (user.getSex() != 1) {
                holder.levelText.setSelected(true);
            } else {
                holder.levelText.setSelected(false);
            }
            // The level is shown as a plain number, so 7 shows "7", and AppUiUtils picks the label
            // background from the same level.
            holder.levelText.setText(user.getLevel() + "");
            AppUiUtils.setLevelBackground(holder.levelText, user.getLevel());
        }
        // The position is captured at bind time; each rebind replaces the listener with the
        // current one.
        holder.robButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeDialog(position);
            }
        });
    }


    public class GrabHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nicknameText;
        private ImageView vipIcon;
        private TextView levelText;
        private TextView robButton;

        public GrabHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            robButton = (TextView) itemView.findViewById(R.id.tv_rob);
        }
    }
}
