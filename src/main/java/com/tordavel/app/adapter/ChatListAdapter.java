package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.dao.bean.ChatListDM;
import com.app.model.dao.bean.ChatUserDM;
import com.tordavel.app.R;
import com.tordavel.app.presenter.ChatListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

/**
 * 聊天列表
 *
 */
public class ChatListAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    private ChatListPresenter listener;
    private Context context;

    public ChatListAdapter(Context context, ChatListPresenter listener) {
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
        ChatListHolder holder = (ChatListHolder)holderT;
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if(listener.getChatList() == null ) {
            return 0;
        }
        return listener.getChatList().size();
    }

    public ChatListHolder createHolder(ViewGroup paret, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_chat_list, null);
        ChatListHolder holder = new ChatListHolder(view);
        return holder;
    }

    public void bindHolder(ChatListHolder holder, int position) {
        ChatListDM chat = listener.getChat(position);
        // 隐藏 id 为 1 的会话
        if ("1".equals(chat.getId() + "")) {
            holder.setItemVisible(false);
        } else {
            holder.setItemVisible(true);
        }
        // The user record must exist for every chat. A null result throws on getSex below.
        ChatUserDM user = ChatUserDM.findFirstById(chat.getId());
        // The default avatar is set first so a reused row never shows the previous user's picture
        // while the new one loads or when there is no URL.
        holder.avatarImage.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatarImage, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        holder.nicknameText.setText(user.getNickname());
        // updatedAt is in seconds and is multiplied by 1000 to get milliseconds, for example
        // 1500000000 becomes 1500000000000.
        holder.timeText.setText(DateFormatUtil.formatFriendlyDate(chat.getUpdatedAt() * 1000L, context));
        if (chat.getUnReadCount() > 0) {
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(chat.getShowCount());
        } else {
            // INVISIBLE keeps the badge's space, so the row layout does not shift when the count
            // drops to zero.
            holder.unreadText.setVisibility(View.INVISIBLE);
        }
        holder.contentText.setText(chat.getContent());
        // A message equal to the unanswered voice call string is shown in red with an icon. Every
        // other message resets both, because rows are reused.
        if (TextUtils.equals(chat.getContent(), context.getResources().getString(R.string.unanswered_voice_call))) {
            holder.contentIcon.setVisibility(View.VISIBLE);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            holder.contentIcon.setVisibility(View.GONE);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.other_color));
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onViewClick(v, position);
                // Returning true consumes the long press, so a click is not also fired.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(position);
            }
        });
    }


    public class ChatListHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nicknameText;
        private TextView contentText;
        private TextView timeText;
        private TextView unreadText;
        private View dividerLine;
        private ImageView contentIcon;

        public ChatListHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            unreadText = (TextView) itemView.findViewById(R.id.tv_unread_count);
            dividerLine = itemView.findViewById(R.id.view_line);
            contentIcon = (ImageView) itemView.findViewById(R.id.iv_content_icon);
        }

        /**
         * Hiding sets both GONE and a zero size, and showing restores wrap height and full width.
         * If the holder has no layout params yet, nothing changes.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (param == null) {
                return;
            }
            if (visible) {
                param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }
}
