/*
 * Callback contract for gifts: loading the list, by type or by batch, sending with or without a
 * note, and refunding.
 */
package com.app.controller;

import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Gift;

/**
 * 作用：礼物功能接口
 */
public interface GiftApi {
    /**
     * Takes a GiftListP and delivers the same type, which loadGiftsByType also delivers.
     */
    void loadGifts(GiftListP giftListP, final DataCallback<GiftListP> callback);
    void loadGiftsByType(String type,final DataCallback<GiftListP> callback);
    void sendGift(String mProfileId,String mAnchorId,int mGiftId,final DataCallback<Gift>callback);
    void sendGiftWithNote(String tagKey,String mPhotoId,int mAmount,String mNote,final DataCallback<Gift>callback);
    void loadGiftBatch(String lastBatchId,String lastBatchCount,final DataCallback<Batch>callback);
    /**
     * refund_count is an int while gift_id and send_count are strings.
     */
    void refundGift(String gift_id,String send_count,int refund_count,final DataCallback<GeneralResultP>callback);
}
