/*
 * Runs a small stack of gift banners inside a given layout. loadGift either adds the gift's count
 * to a showing banner with the same sender and giftId, or builds a new banner, first sending the
 * oldest away when the limit is reached. Each banner has its own timer on a main-looper Handler,
 * restarted by every matching gift; when it fires, the banner leaves. setGiftLayout and
 * setCustormAnim have to be called before loadGift, since it uses both the parent and the
 * animations.
 */
package com.dorrobex.module.tiny.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.live.entity.Gift;
import com.dorrobex.module.tiny.widget.CircleImageView;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows gift banners ("avatar, name 送出 gift, image, xN") in a parent layout, at most max at
 * once. A gift from the same sender with the same giftId adds its count to that banner's combo;
 * a banner leaves 3 s after its last gift (removed, or made invisible in hide mode).
 */
public class GiftControl {

    /**
     * How long a banner stays after its last gift, in ms.
     */
    private static final long SHOW_TIME = 3000;

    private Context context;
    private LinearLayout parent;
    /**
     * Most banners on show at once; a new one beyond this sends the oldest away first.
     */
    private int max;
    /**
     * When true, a leaving banner is made invisible and kept in the layout, so the others do not
     * shift; later banners reuse its slot.
     */
    private boolean hideMode;
    private CustormAnim anim;
    private Handler handler = new Handler(Looper.getMainLooper());
    /** Banners on show, oldest first; each is tagged with its first Gift, whose hitCombo is the total. */
    private List<LinearLayout> banners = new ArrayList<>();

    public GiftControl(Context context) {
        this.context = context;
    }

    public GiftControl setGiftLayout(LinearLayout parent, int max) {
        this.parent = parent;
        this.max = max;
        return this;
    }

    public GiftControl setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
        return this;
    }

    public GiftControl setCustormAnim(CustormAnim anim) {
        this.anim = anim;
        return this;
    }

    public void loadGift(Gift gift) {
        for (LinearLayout banner : banners) {
            Gift shown = (Gift) banner.getTag();
            // Sender name and giftId together decide a match; TextUtils.equals treats two nulls as
            // equal.
            if (TextUtils.equals(shown.getSendUserName(), gift.getSendUserName())
                    && TextUtils.equals(shown.getGiftId(), gift.getGiftId())) {
                shown.setHitCombo(shown.getHitCombo() + gift.getGiftCount());
                // Index 3 is the combo label, after the avatar, text and image added in
                // createBanner.
                TextView combo = (TextView) banner.getChildAt(3);
                combo.setText("x" + shown.getHitCombo());
                anim.comboAnim(combo);
                // Each combo restarts the 3 s timer, so a steady stream keeps the banner up.
                scheduleLeave(banner);
                return;
            }
        }
        if (banners.size() >= max) {
            // The oldest banner leaves at once; leave also cancels its timer.
            leave(banners.get(0));
        }
        // The new gift's own count starts its combo, so a gift of 2 shows x2.
        gift.setHitCombo(gift.getGiftCount());
        LinearLayout banner = createBanner(gift);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UZUtility.dipToPix(4);
        // In hide mode a hidden banner's place is taken by the new one.
        int slot = -1;
        for (int i = 0; hideMode && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() == View.INVISIBLE) {
                slot = i;
                break;
            }
        }
        // Reusing the invisible slot puts the new banner where the hidden one was; with no such
        // slot it goes at the bottom.
        if (slot >= 0) {
            parent.removeViewAt(slot);
            parent.addView(banner, slot, lp);
        } else {
            parent.addView(banner, lp);
        }
        banners.add(banner);
        anim.startAnim(banner);
        scheduleLeave(banner);
    }

    private LinearLayout createBanner(Gift gift) {
        LinearLayout banner = new LinearLayout(context);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundResource(R.drawable.bg_round_gray);
        int pad = UZUtility.dipToPix(4);
        banner.setPadding(pad, pad, pad * 2, pad);
        int size = UZUtility.dipToPix(36);
        CircleImageView avatar = new CircleImageView(context);
        // The avatar loads only for a picture starting with "http"; the gift image follows the
        // same bitmap-then-URL rule as the gift panel.
        if (gift.getSendUserPic().startsWith("http")) {
            avatar.setImageUrl(gift.getSendUserPic());
        }
        banner.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(13);
        text.setPadding(pad, 0, pad, 0);
        text.setText(gift.getSendUserName() + " 送出 " + gift.getGiftName());
        banner.addView(text);
        SmartImageView image = new SmartImageView(context);
        if (gift.getBitmap() != null) {
            image.setImageBitmap(gift.getBitmap());
        } else if (gift.getGiftImg().startsWith("http")) {
            image.setImageUrl(gift.getGiftImg());
        }
        banner.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView combo = new TextView(context);
        combo.setTextColor(Color.YELLOW);
        combo.setTextSize(20);
        combo.setTypeface(Typeface.DEFAULT_BOLD);
        combo.setPadding(pad, 0, 0, 0);
        combo.setText("x" + gift.getHitCombo());
        banner.addView(combo);
        // The tag is the gift object itself, so later combos update this same instance.
        banner.setTag(gift);
        return banner;
    }

    /** (Re)starts the banner's 3 s timer; the banner itself is the token of its callback. */
    private void scheduleLeave(final LinearLayout banner) {
        // Using the banner as the token drops only this banner's pending leave before a new one is
        // posted.
        handler.removeCallbacksAndMessages(banner);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                leave(banner);
            }
        }, banner, SystemClock.uptimeMillis() + SHOW_TIME);
    }

    private void leave(LinearLayout banner) {
        handler.removeCallbacksAndMessages(banner);
        // Once out of the list, later gifts from this sender and giftId start a new banner.
        banners.remove(banner);
        if (hideMode) {
            banner.setVisibility(View.INVISIBLE);
        } else {
            parent.removeView(banner);
        }
    }
}
