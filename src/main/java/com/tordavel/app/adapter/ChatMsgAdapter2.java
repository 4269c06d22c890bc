/*
 * Renders a one-to-one chat conversation in a RecyclerView. Each row is read from P2PChatPresenter
 * by position, and its view type comes from the inherited getItemType using the current user's id.
 * createHolder inflates the layout for that type and looks up only the views that type uses.
 * bindHolder then fills the time header, avatar, resend and read markers and the type-specific
 * body, and attaches ItemClickListener instances that send taps back to the presenter with the row
 * position. Item count, message lookup, read index and current user all come from the presenter,
 * so its message list must match what the adapter was last notified of.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletia.chatinput.EmoticonTextView;
import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.util.EmoticonParser;
import com.app.controller.DataCallback;
import com.app.presenter.ImageLoader;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.UserOnline;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.presenter.P2PChatPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.BitmapUtils;
import com.tordavel.app.util.DateFormatUtil;
import com.tordavel.app.util.DensityUtil;

import java.util.Map;

/**
 * View types: 100 tip, 99 notification, 101/201 and 104/204 text,
 * 102/202 image, 103/203 audio, 105/205 gift, 106 voice invitation,
 * 107/207 gift notice.
 */
public class ChatMsgAdapter2 extends ChatMsgAdapter {

    /**
     * Used for inflating rows, reading drawables, loading the emoticon map and formatting the time
     * header.
     */
    private Context context;
    private P2PChatPresenter presenter;
    /**
     * Created in the constructor and shared by every row for avatars, image previews and gift
     * icons.
     */
    private ImageLoader imageLoader;

    /**
     * Loaded once in the constructor and handed to every text bubble so its content can be
     * rendered with emoticons.
     */
    private Map<String, Emoticon> emoticonMap;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a MsgViewHolder built by
        // createHolder.
        bindHolder((MsgViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChatMsgAdapter2(Context context, P2PChatPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new ImageLoader(-1);
        emoticonMap = EmoticonParser.getEmoticonMap(this.context);
    }


    public MsgViewHolder createHolder(ViewGroup parent, int viewType) {
        // The layout id comes from the inherited getLayoutId for this view type; passing parent
        // with attachToRoot false gives the row the list's layout params without adding it to the
        // parent here.
        View view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        // viewType is passed on so the holder looks up only the views its layout has; fields for
        // other types stay null.
        MsgViewHolder holder = new MsgViewHolder(view, viewType);
        return holder;
    }

    /**
     * Fills one row in a fixed order. The time header is handled for every type. Tip (100) and
     * notification (99) rows then return early, because their holders have no avatar or resend
     * view. All other rows get avatar, resend and read markers, then the type-specific body, and
     * finally the shared resend and avatar listeners.
     */
    public void bindHolder(MsgViewHolder holder, int position) {
        ChatMsgDM msgDM = null;
        msgDM = presenter.getMessage(position);
        // created_at is multiplied by 1000L to turn seconds into milliseconds, e.g. 1500000000
        // becomes 1500000000000; the long literal makes the product a long.
        if (presenter.needsTimeHeader(position)) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(DateFormatUtil.formatFriendlyTime(msgDM.getCreated_at() * 1000L, context));
        } else {
            // The header is hidden explicitly so a recycled holder does not keep the header of the
            // row it showed before.
            holder.timeView.setVisibility(View.GONE);
        }
        int type = getItemViewType(position);
        if (type == 100) {
            holder.tipView.setText(msgDM.getTextContent());
            return;
        }else if(type == 99){
            UserOnline user = msgDM.getNotify();
            holder.titleView.setText(user.getTitle());
            holder.contentView.setText(user.getBody());
            // A tap on rl_item for type 99 is not 107/207, so ItemClickListener calls
            // presenter.refreshItem for it.
            holder.itemLayout.setOnClickListener(new ItemClickListener(position, holder));
            return;
        }
        // A received message without a sender keeps the empty URL and sex 0, so the loader is
        // given the default avatar resource for sex 0.
        String avatar_url = "";
        int sex = 0;
        // Own messages take the avatar and sex of the presenter's current user rather than the
        // message's sender.
        if (msgDM.isSelfSend()) {
            avatar_url = presenter.getCurrentUser().getAvatar_url();
            sex = presenter.getCurrentUser().getSex();
        } else {
            if (msgDM.getSender()!=null){
                avatar_url = msgDM.getSender().getAvatar_url();
                sex = msgDM.getSender().getSex();
            }
        }
        imageLoader.displayImage(avatar_url, holder.avatarView, AppUiUtils.getDefaultAvatarResource(sex));
        // Status 1 shows the resend button and any other status hides it, which also resets a
        // recycled row.
        if (msgDM.getStatus() == 1) {
            holder.resendView.setVisibility(View.VISIBLE);
        } else {
            holder.resendView.setVisibility(View.GONE);
        }
        // Only types 201, 202, 203 and 204 look up tv_already_read, so the null check skips the
        // other types; only the row at the presenter's last read index shows the marker.
        if (holder.alreadyReadView != null) {
            if (position == presenter.getLastReadIndex()) {
                holder.alreadyReadView.setVisibility(View.VISIBLE);
            } else {
                holder.alreadyReadView.setVisibility(View.GONE);
            }
        }
        // Text types 101/201/104/204 render the text through the emoticon view with the shared
        // map.
        if (type == 101 || type == 201 || type == 104 || type == 204) {
                holder.contentEmoticonView.setEmoticonMap(emoticonMap);
                holder.contentEmoticonView.setContent(msgDM.getTextContent());
                // For dialog tips the left icon is icon_white_call for own messages and
                // icon_call_missed_call otherwise, and a timed-out tip always uses
                // icon_chat_missed_call.
                if (msgDM.isDialogTip()) {
                    Drawable drawable = context.getResources().getDrawable(
                            msgDM.isSelfSend() ? R.mipmap.icon_white_call : R.mipmap.icon_call_missed_call);
                    if (msgDM.isTimeout()) {
                        drawable = context.getResources().getDrawable(R.mipmap.icon_chat_missed_call);
                    }
                    if (TextUtils.equals("" + msgDM.getSender_id(), presenter.getCurrentUser().getId())) {
                        holder.contentEmoticonView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        holder.contentEmoticonView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                }
        }else if (type == 102 || type == 202){
                Image image = msgDM.getImage();
                String url = image.getPreview_url();
                MLog.i("jdoe","图片url:"+url);
                // The size string is split on an uppercase X into width and height; when it is
                // empty, it is taken from the preview URL by AppUiUtils.extractNameSegment.
                String sourceImgSizeStr = image.getSize();
                if (TextUtils.isEmpty(sourceImgSizeStr)) {
                    sourceImgSizeStr = AppUiUtils.extractNameSegment(url);
                }
                // Defaults of 180 by 320 stay for any part that is missing or not numeric, e.g.
                // "640X480" gives 640 by 480, while "640Xabc" gives 640 by 320.
                int width = 180;
                int height = 320;
                if (!TextUtils.isEmpty(sourceImgSizeStr)) {
                    String[] sizes = sourceImgSizeStr.split("X");
                    if (sizes != null && sizes.length >= 2) {
                        if (AppUiUtils.isNumeric(sizes[0])) {
                            width = Integer.valueOf(sizes[0]);
                        }
                        if (AppUiUtils.isNumeric(sizes[1])) {
                            height = Integer.valueOf(sizes[1]);
                        }
                    }
                }
                ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
                // The frame gets its final scaled size from BitmapUtils.calculateScaledSize before
                // the image has loaded, so the bubble size does not depend on the download.
                int widthHeightPair[] = BitmapUtils.calculateScaledSize(width, height);
                params.width = widthHeightPair[0];
                params.height = widthHeightPair[1];
                holder.imageFrame.setLayoutParams(params);

                // The progress bar is hidden only when the loader reports true through the
                // callback; the callback value is cast to Boolean, so the loader must pass one.
                // With an empty preview URL no load starts and the bar is left as it is.
                if (!TextUtils.isEmpty(image.getPreview_url())) {
                    imageLoader.displayImage(image.getPreview_url(), holder.imageView, new DataCallback() {
                        @Override
                        public void dataCallback(Object object) {
                            hideProgressIfLoaded((Boolean) object);
                        }

                        public void hideProgressIfLoaded(Boolean successful) {
                            if (successful) {
                                holder.loadProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
                // A tap on fl_image opens the presenter's message menu for this position.
                holder.imageFrame.setOnClickListener(new ItemClickListener(position, holder));
        } else if (type == 103 || type == 203) {
            Audio audio = msgDM.getAudio();
            // Only type 103 holders look up iv_readed; it is visible for status 3 and invisible
            // for every other status.
            if (type == 103) {
                holder.readedView.setVisibility((msgDM.getStatus() == 3 ? View.VISIBLE : View.INVISIBLE));
            }
            // The duration is shown with a trailing double quote, e.g. 12 becomes 12", and the
            // same value sets the bubble width.
            holder.audioTimeView.setText(audio.getDuration() + "\"");
            setBubbleWidth(holder.audioLayout, audio.getDuration());
            holder.audioLayout.setOnClickListener(new ItemClickListener(position, holder));
        } else if (type == 105 || type == 205) {
            Gift gift = msgDM.getGift();
            imageLoader.displayImage(gift.getImage_url(), holder.giftImageView, R.mipmap.icon_gift_default);
            // Shown as name, " x ", count, e.g. a gift with num 3 ends in " x 3".
            holder.giftNameView.setText(gift.getName() + " x " + gift.getNum());
            // The caption depends only on who sent the gift: your_send_out_gift for own messages,
            // your_received_gift otherwise.
            if (msgDM.isSelfSend()) {
                holder.sendOutView.setText(R.string.your_send_out_gift);
            } else {
                holder.sendOutView.setText(R.string.your_received_gift);
            }
        } else if (type == 106) {
            holder.voiceInviteLayout.setOnClickListener(new ItemClickListener(position, holder));
        } else if (type == 107 || type == 207) {
            Gift gift = msgDM.getGift();
            imageLoader.displayImage(gift.getImage_url(), holder.giftImageView, R.mipmap.icon_gift_default);
            holder.contentView.setText(gift.getContent());
            // When the layout has no tv_title, the row also gets no item click listener.
            if(holder.titleView!=null) {
                holder.titleView.setText(gift.getTip());
                holder.itemLayout.setOnClickListener(new ItemClickListener(position, holder));
            }
        }
        // Every row past the early returns gets these listeners; binding creates new listeners
        // carrying the current position, replacing those left on a recycled holder.
        holder.resendView.setOnClickListener(new ItemClickListener(position, holder));
        holder.avatarView.setOnClickListener(new ItemClickListener(position, holder));
    }

    /**
     * Width is 14dp per unit of duration, clamped to 60 to 180dp: 3 gives 42dp, raised to 60dp; 8
     * gives 112dp; 20 gives 280dp, cut to 180dp.
     */
    private void setBubbleWidth(RelativeLayout layout, long duration) {
        float width = (float) duration * DensityUtil.dp2px(14);
        if (width < DensityUtil.dp2px(60)) {
            width = DensityUtil.dp2px(60);
        } else if (width > DensityUtil.dp2px(180)) {
            width = DensityUtil.dp2px(180);
        }
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = (int) width;
        layout.setLayoutParams(params);
    }


    /**
     * One listener class serves every clickable view and chooses the presenter call by the clicked
     * view's id; position is fixed when the row is bound.
     */
    public class ItemClickListener implements View.OnClickListener {

        private MsgViewHolder holder;
        private int position;

        public ItemClickListener(int position, MsgViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_audio_msg) {
                presenter.showMessageMenu(holder, position);
            } else if (v.getId() == R.id.iv_resend) {
                presenter.resendMessage(position);
            } else if (v.getId() == R.id.iv_avatar) {
                presenter.showAvatar(position);
            } else if (v.getId() == R.id.fl_image) {
                presenter.showMessageMenu(holder, position);
            } else if (v.getId() == R.id.rl_item) {
                // Gift notices (107/207) open the message menu, and any other row with rl_item,
                // such as notifications (99), is refreshed instead.
                if(getItemViewType(position) == 107 || getItemViewType(position) == 207)
                    presenter.showMessageMenu(holder, position);
                else
                    presenter.refreshItem(position);
            } else if (v.getId() == R.id.ll_send_voice_invitation) {
                presenter.showMessageMenu(holder, position);
            }
        }
    }

    /**
     * Looks up only the views the layout for its viewType contains and leaves every other field
     * null, so bindHolder must touch only the fields of the row's type.
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView tipView;
        private ImageView avatarView;
        private TextView nicknameView;
        private ImageView resendView;
        private TextView alreadyReadView;
        private ImageView readedView;
        private EmoticonTextView contentEmoticonView;
        private FrameLayout imageFrame;
        private ImageView imageView;
        private ProgressBar loadProgress;
        private TextView audioTimeView;
        private RelativeLayout audioLayout;
        private ImageView soundView;
        private ImageView giftImageView;
        private TextView giftNameView;
        private TextView sendOutView;
        private LinearLayout voiceInviteLayout;
        private TextView contentView;
        private RelativeLayout itemLayout;
        private TextView titleView;

        public MsgViewHolder(View itemView, int viewType) {
            super(itemView);
            // tv_time is looked up for every type because bindHolder sets the time header before
            // branching on type.
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            if (viewType == 100) {
                tipView = (TextView) itemView.findViewById(R.id.tv_tip);
                return;
            } else if (viewType == 99){
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
                return;
            }
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            resendView = (ImageView) itemView.findViewById(R.id.iv_resend);
            if (viewType == 202
                    || viewType == 201
                    || viewType == 204
                    || viewType == 203) {
                alreadyReadView = (TextView) itemView.findViewById(R.id.tv_already_read);
            }

            if (viewType == 101
                    || viewType == 201
                    || viewType == 104
                    || viewType == 204) {
                // Text layouts use tv_content as an EmoticonTextView, while types 99 and 107/207
                // read the same id into the plain contentView field.
                contentEmoticonView = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
            } else if (viewType == 102
                    || viewType == 202) {
                imageFrame = (FrameLayout) itemView.findViewById(R.id.fl_image);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
                loadProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_load_state);
            } else if (viewType == 103
                    || viewType == 203) {
                readedView = (ImageView) itemView.findViewById(R.id.iv_readed);
                audioTimeView = (TextView) itemView.findViewById(R.id.tv_audio_time);
                audioLayout = (RelativeLayout) itemView.findViewById(R.id.layout_audio_msg);
                soundView = (ImageView) itemView.findViewById(R.id.iv_sound);
            } else if (viewType == 105
                    || viewType == 205) {
                giftNameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
                giftImageView = (ImageView) itemView.findViewById(R.id.iv_gift_image);
                sendOutView = (TextView) itemView.findViewById(R.id.tv_send_out);
            } else if (viewType == 106) {
                voiceInviteLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_voice_invitation);
            } else if (viewType == 107
                    || viewType == 207) {
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                giftImageView = (ImageView) itemView.findViewById(R.id.iv_gift_image);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            }
        }

        /**
         * Gives the presenter the sound icon of an audio row; it is null for holders of any other
         * type.
         */
        public ImageView getVoiceView() {
            return soundView;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the presenter's list, the same list getMessage indexes
        // into.
        return presenter.getMessages().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both the message and the current user's id, so the current user must
        // be set before the list is laid out.
        return getItemType(presenter.getMessage(position),presenter.getCurrentUser().getId());
    }
}
