/*
 * Shows a fixed list of five numbered slots, each either an empty "add content" prompt or a saved
 * message shown as an image, an audio clip with its duration, or text. Row data comes from
 * ChatAssistantPresenter2.getMessage(position) at bind time, so the presenter owns the messages
 * and the adapter keeps no list of its own. Taps go back to the presenter with the row position.
 * The add prompt calls hideMessage, the close icon calls deleteMessage and the audio area calls
 * showMessage.
 */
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
import com.app.model.protocol.bean.ChatAssistant;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.presenter.ChatAssistantPresenter2;

public class ChatAssistantAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    private ChatAssistantPresenter2 listener;
    private Context context;

    public ChatAssistantAdapter(Context context, ChatAssistantPresenter2 listener) {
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
        AssistantHolder holder = (AssistantHolder)holderT;
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not depend on how many messages the presenter holds, so
        // getMessage must accept positions 0 to 4; a null result is drawn as an empty slot.
        return 5;
    }

    public AssistantHolder createHolder(ViewGroup paret, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_chat_assistant, null);
        AssistantHolder holder = new AssistantHolder(view);
        return holder;
    }

    public void bindHolder(AssistantHolder holder, int position) {
        ChatAssistant message = listener.getMessage(position);
        // All three content views are hidden first because holders are recycled. Only the view
        // matching the message type is shown again, so a row that showed an image does not keep it
        // after being rebound to text.
        holder.imageView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        holder.playLayout.setVisibility(View.GONE);
        if (null == message) {// 显示添加文字
            holder.addContentLayout.setVisibility(View.VISIBLE);
            holder.closeIcon.setVisibility(View.GONE);
        } else {// 显示内容
            holder.addContentLayout.setVisibility(View.GONE);
            holder.closeIcon.setVisibility(View.VISIBLE);
            // Type checks run image, then audio, then text, and the first match wins. A message
            // matching none of them shows only the close icon.
            if (message.isImage()) {
                holder.imageView.setVisibility(View.VISIBLE);
                // For images the content string is the address passed to the loader, and an empty
                // one skips the load.
                if (!TextUtils.isEmpty(message.getContent())) {
                    imageLoader.displayImage(message.getContent(), holder.imageView, R.mipmap.icon_home_default);
                }
            } else if (message.isAudio()) {
                holder.playLayout.setVisibility(View.VISIBLE);
                // The duration is followed by a double-quote mark, so a duration of 12 shows as
                // 12".
                holder.durationText.setText(message.getDuration() + "\"");
            } else if (message.isText()) {
                MLog.i("lorin", "内容:" + message.getContent());
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(message.getContent());
            }
        }
        // Slots are numbered from one, so position 0 shows "1.".
        holder.numberText.setText((position + 1) + ".");

        // Listeners are replaced on every bind, so a click reports the position from the latest
        // bind. The add prompt is visible only for empty slots and the close icon only for filled
        // ones.
        holder.addContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.hideMessage(position);
            }
        });

        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteMessage(position);
            }
        });

        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showMessage(position);
            }
        });
    }

    public class AssistantHolder extends RecyclerView.ViewHolder {
        private RelativeLayout addContentLayout;
        private TextView numberText;
        private ImageView closeIcon;
        private TextView textView;
        private ImageView imageView;
        private RelativeLayout playLayout;
        private TextView durationText;

        public AssistantHolder(View itemView) {
            super(itemView);
            addContentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add_content);
            numberText = (TextView) itemView.findViewById(R.id.tv_no);
            closeIcon = (ImageView) itemView.findViewById(R.id.iv_close);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.rl_play);
        }
    }
}
