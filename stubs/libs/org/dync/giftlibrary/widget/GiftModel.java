// Stand-in for LiveGiftLayout's GiftModel (the app's modified copy): one gift sent by one user, with its combo count.
package org.dync.giftlibrary.widget;

public class GiftModel {
    private String giftId;
    private String giftName;
    private int giftCount;
    private String giftPic;
    private String sendUserId;
    private String sendUserName;
    private String sendUserPic;
    private int sendUserDefaultPic;
    private Long sendGiftTime;
    private boolean currentStart;
    private int hitCombo;
    private int highlight;

    public GiftModel setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public GiftModel setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    /** Number of gifts in this one sending. */
    public GiftModel setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    public GiftModel setGiftPic(String giftPic) {
        this.giftPic = giftPic;
        return this;
    }

    public GiftModel setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
        return this;
    }

    public GiftModel setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
        return this;
    }

    public GiftModel setSendUserPic(String sendUserPic) {
        this.sendUserPic = sendUserPic;
        return this;
    }

    /** Drawable shown while (or instead of, when it fails) the sender's avatar loads; added by the app. */
    public GiftModel setSendUserDefaultPic(int sendUserDefaultPic) {
        this.sendUserDefaultPic = sendUserDefaultPic;
        return this;
    }

    /** When the gift was sent, in milliseconds. */
    public GiftModel setSendGiftTime(Long sendGiftTime) {
        this.sendGiftTime = sendGiftTime;
        return this;
    }

    /** True: a combo with a gift already on screen shows this model's count instead of adding to it. */
    public GiftModel setCurrentStart(boolean currentStart) {
        this.currentStart = currentStart;
        return this;
    }

    /** The count shown as "x N". */
    public GiftModel setHitCombo(int hitCombo) {
        this.hitCombo = hitCombo;
        return this;
    }

    /** Non-zero draws the gift's row highlighted; added by the app. */
    public GiftModel setHighlight(int highlight) {
        this.highlight = highlight;
        return this;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftPic() {
        return giftPic;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getSendUserPic() {
        return sendUserPic;
    }

    public int getSendUserDefaultPic() {
        return sendUserDefaultPic;
    }

    public Long getSendGiftTime() {
        return sendGiftTime;
    }

    public boolean isCurrentStart() {
        return currentStart;
    }

    /** The count to show: the combo count, or the gift count when no combo count was set. */
    public int getShownCount() {
        return hitCombo > 0 ? hitCombo : Math.max(giftCount, 1);
    }

    public int getHighlight() {
        return highlight;
    }
}
