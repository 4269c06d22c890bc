/*
 * Base for chat message adapters that maps each ChatMsgDM to a view-type code and each code to a
 * row layout. Subclasses call getItemType(message, userId) from their own type lookup and
 * getLayoutId(viewType) when inflating. Codes in the 100s are incoming (left) and those in the
 * 200s outgoing (right); 100 is a tip row and 99 a notify row.
 */
package com.tordavel.app.adapter;

import android.support.v7.widget.RecyclerView;

import com.app.model.dao.bean.ChatMsgDM;
import com.tordavel.app.R;

public abstract class ChatMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Left and right codes of the same kind differ by exactly 100 (101/201 through 107/207).
     * bannerLeft 106 has no right-side partner.
     */
    protected final int textLeft   = 101;
    protected final int imageLeft  = 102;
    protected final int audioLeft  = 103;
    protected final int dialogLeft = 104;
    protected final int giftLeft   = 105;
    protected final int bannerLeft = 106;
    protected final int giftAskLeft   = 107;

    protected final int textRight   = 201;
    protected final int imageRight  = 202;
    protected final int audioRight  = 203;
    protected final int dialogRight = 204;
    protected final int giftRight   = 205;
    protected final int giftAskRight   = 207;

    protected final int tipType     = 100;

    protected final int notifyType  = 99;

    /**
     * Any code not listed, including tipType, falls through to the tip layout. giftLeft and
     * giftRight share one layout.
     */
    protected int getLayoutId(int viewType) {

        switch (viewType) {
            case textLeft:
                return R.layout.item_msg_text_left;
            case textRight:
                return R.layout.item_msg_text_right;
            case imageLeft:
                return R.layout.item_msg_img_left;
            case imageRight:
                return R.layout.item_msg_img_right;
            case audioLeft:
                return R.layout.item_msg_audio_left;
            case audioRight:
                return R.layout.item_msg_audio_right;
            case dialogLeft:
                return R.layout.item_chat_dialog_left;
            case dialogRight:
                return R.layout.item_chat_dialog_right;
            case giftLeft:
            case giftRight:
                return R.layout.item_msg_gift;
            case bannerLeft:
                return R.layout.item_msg_banner_left;
            case notifyType:
                return R.layout.item_msg_online;
            case giftAskLeft:
                return R.layout.item_gift_ask_left;
            case giftAskRight:
                return R.layout.item_gift_ask_right;
        }

        return R.layout.item_msg_tip;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a message flagged as a tip is a tip
     * whatever else it is. For text, image, audio, dialog tip and gift, the side comes from
     * comparing sender_id with userId parsed as an int: userId "42" with sender 42 gives textRight
     * 201, and sender 7 gives textLeft 101. Integer.parseInt throws NumberFormatException for a
     * non-numeric or null userId.
     */
    protected int getItemType(ChatMsgDM message, String userId) {
        if (message.isTip()) {
            return tipType;
        } else if (message.isText()) {
            return message.getSender_id() == Integer.parseInt(userId) ? textRight : textLeft;
        } else if (message.isImage()) {
            return message.getSender_id() == Integer.parseInt(userId) ? imageRight : imageLeft;
        } else if (message.isAudio()) {
            return message.getSender_id() == Integer.parseInt(userId) ? audioRight : audioLeft;
        } else if (message.isDialogTip()) {
            return message.getSender_id() == Integer.parseInt(userId) ? dialogRight : dialogLeft;
        } else if (message.isGift()) {
            return message.getSender_id() == Integer.parseInt(userId) ? giftRight : giftLeft;
        } else if (message.isDialogBanner()) {
            // Banners are always placed left, and notify rows have no side.
            return bannerLeft;
        } else if (message.isNotify()) {
            return notifyType;
        } else if (message.isGiftAsk()) {
            // Gift requests take their side from the message's own isSelfSend flag, not from
            // userId.
            return message.isSelfSend() ? giftAskRight : giftAskLeft;
        }

        // Messages that match no check fall back to a tip row.
        return tipType;
    }
}
