/*
 * Builds the HTTP requests for the gift endpoints and hands each one to the shared HTTP caller,
 * which delivers the parsed response to the supplied callback. Every method builds its URL from
 * the runtime base address, then adds query parameters or form fields. The plain send method
 * delegates to the note variant. History loading works out its next page from the list it received
 * before.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftRepository implements GiftApi{

    protected GiftRepository(){

    }

    private static GiftRepository instance;

    /**
     * Creates the one instance lazily on first call and returns it afterwards. The constructor is
     * protected, so callers normally obtain the instance here.
     */
    public static GiftApi getInstance(){
        if (instance == null){
            instance = new GiftRepository();
        }
        return instance;
    }

    @Override
    public void loadGiftsByType(String giftType, DataCallback<GiftListP> callback) {
        // Asks for page 1 with up to 1000 entries, so the whole list normally arrives in one call.
        String url = RuntimeData.getInstance().getURL("/api/gifts")+"?page=1";
        url += "&per_page=1000";
        // A null or empty type leaves out the from filter entirely.
        if (!TextUtils.isEmpty(giftType)){
            url += "&from="+giftType;
        }
        HTTPCaller.Instance().get(GiftListP.class, url, callback);
    }

    @Override
    public void sendGift(String toId, String giftId, int giftNum, DataCallback<Gift> callback) {
        // The empty note counts as absent in sendGiftWithNote, so no ask_gift_id field is sent.
        sendGiftWithNote(toId, giftId, giftNum, "", callback);
    }

    @Override
    public void sendGiftWithNote(String toId, String giftId, int giftNum, String note, DataCallback<Gift> callback) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/send");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("user_id", toId));
        data.add(new NameValuePair("gift_id", giftId));
        data.add(new NameValuePair("num", ""+giftNum));
        // A non-empty note is sent under ask_gift_id, not under a note field.
        if (!TextUtils.isEmpty(note)){
            data.add(new NameValuePair("ask_gift_id", note));
        }
        HTTPCaller.Instance().post(Gift.class, url, data, callback, false);
    }

    @Override
    public void loadGifts(GiftListP refer, DataCallback<GiftListP> controlFunction) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/histories");
        int page = 1;
        // Page stays 1 when refer is null, has no histories, or has a current page of 0. With
        // current 2 of total 5 the request asks for page 3. With current 5 of total 5, the next
        // page of 6 is clamped back to 5.
        if (refer!=null && refer.getGift_histories()!=null) {
            if (0!=refer.getCurrent_page()){
                page = refer.getCurrent_page()+1;
                if (page>=refer.getTotal_page()){
                    page = refer.getTotal_page();
                }
            }
        }
        url += "?page="+page;
        // The user_id and operate_type filters are taken from refer only when it is non-null and
        // the value is non-empty.
        if (refer != null && !TextUtils.isEmpty(refer.getUserId())){
            url += "&user_id="+refer.getUserId();
        }
        if (refer != null && !TextUtils.isEmpty(refer.getOperateType())){
            url += "&operate_type="+refer.getOperateType();
        }

        HTTPCaller.Instance().get(GiftListP.class, url, controlFunction, false);
    }

    //索要礼物接口
    @Override
    public void refundGift(String giftId, String userId, int giftNum, DataCallback<GeneralResultP> controlFunction) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/ask");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("gift_id", giftId));
        data.add(new NameValuePair("user_id", userId));
        // A count of zero or less is sent as 1, so -3 becomes "1".
        data.add(new NameValuePair("num", ""+(giftNum<=0?1:giftNum)));

        HTTPCaller.Instance().post(GeneralResultP.class, url, data, controlFunction, false);
    }

    @Override
    public void loadGiftBatch(String giftId, String content, DataCallback<Batch> controlFunction) {
        String url = RuntimeData.getInstance().getURL("/api/gifts/batch_ask");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("gift_id", giftId));
        data.add(new NameValuePair("content", content));

        HTTPCaller.Instance().post(Batch.class, url, data, controlFunction);
    }

}
