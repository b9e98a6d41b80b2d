/*
 * Plain holder for one gift, read and written by the gift panel and the banner control. The panel
 * shows the name, the value and the bitmap or giftImg URL. The banner control matches gifts by
 * sender name and giftId, and keeps a running total in hitCombo of the first gift shown.
 */
package com.dorrobex.module.tiny.live.entity;

import android.graphics.Bitmap;

/**
 * A gift: its id, animation file, image and value, and who sent it how many times.
 */
public class Gift {

    private String giftId;
    private String giftSvga;
    private String giftImg;
    private String giftName;
    /**
     * How many of this gift one send carries; the banner control adds it to the shown gift's
     * hitCombo.
     */
    private int giftCount;
    /**
     * Shown in the panel with at most two decimals, so 10.0 reads as 10.
     */
    private double giftValue;
    private String sendUserPic;
    private String sendUserName;
    private long sendGiftTime;
    private boolean currentStart;
    /**
     * Running total for a banner: set to giftCount when the banner is made, then raised by each
     * matching gift's count, so counts of 2 then 3 give 5.
     */
    private int hitCombo;
    /** The image decoded from a local file, used instead of giftImg when set. */
    private Bitmap bitmap;

    public String getGiftId() { return giftId; }
    public void setGiftId(String giftId) { this.giftId = giftId; }
    public String getGiftSvga() { return giftSvga; }
    public void setGiftSvga(String giftSvga) { this.giftSvga = giftSvga; }
    public String getGiftImg() { return giftImg; }
    public void setGiftImg(String giftImg) { this.giftImg = giftImg; }
    public String getGiftName() { return giftName; }
    public void setGiftName(String giftName) { this.giftName = giftName; }
    public int getGiftCount() { return giftCount; }
    public void setGiftCount(int giftCount) { this.giftCount = giftCount; }
    public double getGiftValue() { return giftValue; }
    public void setGiftValue(double giftValue) { this.giftValue = giftValue; }
    public String getSendUserPic() { return sendUserPic; }
    public void setSendUserPic(String sendUserPic) { this.sendUserPic = sendUserPic; }
    public String getSendUserName() { return sendUserName; }
    public void setSendUserName(String sendUserName) { this.sendUserName = sendUserName; }
    public void setSendGiftTime(long sendGiftTime) { this.sendGiftTime = sendGiftTime; }
    public void setCurrentStart(boolean currentStart) { this.currentStart = currentStart; }
    public int getHitCombo() { return hitCombo; }
    public void setHitCombo(int hitCombo) { this.hitCombo = hitCombo; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
