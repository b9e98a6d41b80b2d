/*
 * Hosts a full-screen paged video feed and the overlays drawn on top of it. It holds the player,
 * the list of feed items, the index of the current item, the adapter that displays the items and
 * the page now shown. Playback calls go to the player and do nothing, or return null, 0 or false,
 * while the player is unset. JSON specs build overlays: a shared circular "hongbao" view and
 * tagged image/text buttons, whose clicks reach the OnActionListener as JSON. Style, user-info and
 * live-event calls are routed by type to the current page, and they do nothing while no page is
 * set.
 */
package com.dorrobex.module.tiny.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.support.fresh.adapter.SlideFullAdapter;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.module.tiny.widget.AroundCircleView;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.ox.player.exo.player.ExoVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class FullBaseView<T extends ExoVideoView> extends FrameLayout {
    /**
     * Receives every overlay event as a JSONObject; each handler checks it for null, so events are
     * dropped while no listener is set.
     */
    protected OnActionListener listener;
    /**
     * Never assigned in this class; each playback method below, except openCache, checks it for
     * null first.
     */
    protected T mVideoView;
    /**
     * Told about list changes by addDataAfter (range insert) and addDataBefore (full replacement).
     */
    protected SlideFullAdapter mTiktok2Adapter;
    /**
     * One model per feed page, indexed by mCurPos; stop clears it, after which click handlers find
     * no current item.
     */
    protected List<VideoInfoModel> mBeans = new ArrayList<>();

    /**
     * The click handlers bounds-check this index, but addStyle, updateStyles and updateUserInfo
     * call mBeans.get(mCurPos) directly, so those need a valid position in a non-empty list.
     */
    protected int mCurPos;
    protected UZModuleContext mContext;
    /**
     * Dereferenced without a null check by hongbaoAction, setHBProgress and addComponent, so it
     * must be assigned before any of them runs.
     */
    protected AroundCircleView hongbaoView;

    protected boolean mShowBack;
    protected boolean openCache;
    /**
     * Filled from the "scrollType" key in setData, 0 when absent.
     */
    protected int slideType = 0;
    protected boolean leftSlide;
    protected boolean rightSlide;
    protected boolean freshUp;
    protected boolean freshDown;
    protected boolean isLive;
    /**
     * Target of all style, user-info and live calls below; when null those calls skip the page.
     */
    protected FullSlideView currentSlideFullView;
    protected String backgroundHolder;
    protected String backgroundColor = "#000000";


    public FullBaseView(@NonNull Context context) {
        super(context);

    }

    public FullBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Stores the module context that later style calls fall back to and reads the scroll type from
     * it; slideType keeps 0 if the key is missing.
     */
    public void setData(UZModuleContext uzContext, boolean isLive) {
        this.mContext = uzContext;
        this.isLive = isLive;
        this.slideType = uzContext.optInt("scrollType", 0);
    }

    public void initData(UZModuleContext uzContext) {

    }


    /**
     * Type codes: 0 starts the animation, 1 stops it, 2 only makes the view visible without
     * starting it, and any other value (for example 3 or -1) stops it and hides it.
     */
    public void hongbaoAction(int type) {
        if (type == 0) {
            hongbaoView.start();
        } else if (type == 1) {
            hongbaoView.stop();
        } else if (type == 2) {
            hongbaoView.setVisibility(VISIBLE);

        } else {
            hongbaoView.stop();
            hongbaoView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Only changes the stored model; an index at or beyond the list size is ignored, and the
     * adapter is not notified, so a page that is already bound keeps what it has.
     */
    public void updateIndexUrl(int index, String url) {
        if (index < mBeans.size()) {
            VideoInfoModel model = mBeans.get(index);
            model.setUrl(url);
        }
    }

    /**
     * Progress sent while the view is hidden or invisible is discarded rather than stored.
     */
    public void setHBProgress(int progress) {
        if (hongbaoView.getVisibility() == VISIBLE) {
            hongbaoView.setProgress(progress);
        }
    }

    /**
     * Unlike the other player calls this has no null check, so the player must already exist.
     */
    public void openCache() {
        mVideoView.setCacheEnabled(true);
    }

    public void addDataAfter(List<VideoInfoModel> beans) {
        // Appending works only onto a non-empty list; with no items held the new items are
        // ignored.
        if (mBeans != null && mBeans.size() > 0) {
            mBeans.addAll(mBeans.size(), beans);
            // With 5 items already held and 3 appended, the size becomes 8, so this reports 3 items
            // inserted at 5 (the first new index).
            mTiktok2Adapter.notifyItemRangeInserted(mBeans.size() - beans.size(), beans.size());
        }
    }

    public void addDataBefore(List<VideoInfoModel> beans) {
        // This replaces the whole list with the caller's list rather than prepending to it, and
        // hands it to the adapter, which rebinds the pages. A null or empty list is skipped, so the
        // feed keeps its list; a list shorter than the current index plays its last page.
        if (beans != null && beans.size() > 0) {
            mBeans = beans;
            mTiktok2Adapter.setData(mBeans);
            if (mCurPos >= mBeans.size()) {
                playIndex(mBeans.size() - 1);
            }
        }
    }

    public void start() {
        // Same guard as every playback method below: with no player the call is a no-op.
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void replay() {
        if (mVideoView != null) {
            mVideoView.replay(true);
        }
    }

    public void seekTo(long seek) {
        if (mVideoView != null) {
            mVideoView.seekTo(seek);
        }
    }

    /**
     * Returns null when no player exists, so callers must handle a missing image.
     */
    public Bitmap doScreenShot() {
        if (mVideoView != null) {
            return mVideoView.doScreenShot();
        } else {
            return null;
        }
    }

    public long getDuration() {
        if (mVideoView != null) {
            return mVideoView.getDuration();
        } else {
            return 0;
        }
    }

    public long getCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Releases the player and clears the items only when a player exists; the field itself stays
     * set.
     */
    public void stop() {

        if (mVideoView != null) {
            mVideoView.release();
            mBeans.clear();
        }
    }

    public boolean isFull() {
        if (mVideoView != null) {
            return mVideoView.isFullScreen();
        }
        return false;
    }

    public void setVolume(float volume) {
        if (mVideoView != null) {
            // The same value is given to the left and right channels.
            mVideoView.setVolume(volume, volume);
        }
    }

    public void setMuted(boolean isMute) {
        if (mVideoView != null) {
            mVideoView.setMute(isMute);
        }
    }

    public void setSpeed(float speed) {
        if (mVideoView != null) {
            mVideoView.setSpeed(speed);
        }
    }

    public void stopFullScreen() {
        if (mVideoView != null) {
            mVideoView.stopFullScreen();
        }
    }

    public void startFullScreen() {
        if (mVideoView != null) {
            mVideoView.startFullScreen();
        }
    }

    public void next() {

    }

    public void prev() {

    }

    public void playIndex(int index) {

    }

    public void stopFresh() {

    }


    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Single callback for every overlay event; the payload carries "code" and "text", plus "vid"
     * and "userInfo" when a current item exists.
     */
    public interface OnActionListener {
        void onClick(JSONObject object);
    }


    /**
     * Type "hongbao" reconfigures the one shared hongbao view, while type "component" creates or
     * replaces a button keyed by its code; an empty or other type is ignored. "hidden" defaults to
     * true, so a spec without it hides or removes the overlay.
     */
    public void addComponent(JSONObject data, final UZModuleContext uzContext) throws JSONException {
        String type = data.optString("type", "");
        // Used as the click code for the hongbao view and as the view tag that identifies a
        // component button.
        final int code = data.optInt("code", 0);
        if (type.length() > 0) {
            if (type.equals("hongbao")) {
                boolean hidden = data.optBoolean("hidden", true);
                if (!hidden) {
                    // Position and size come in dp and become pixels; missing keys give 0, so a
                    // spec without "w" and "h" yields a zero-size view.
                    int x = UZUtility.dipToPix(data.optInt("x", 0));
                    int y = UZUtility.dipToPix(data.optInt("y", 0));
                    int w = UZUtility.dipToPix(data.optInt("w", 0));
                    int h = UZUtility.dipToPix(data.optInt("h", 0));
                    // Passed to setTime; the default is 10 when the key is absent.
                    int time = data.optInt("time", 10);
                    final int finishCode = data.optInt("finishCode", 0);

                    hongbaoView.setVisibility(VISIBLE);
                    // Reuses the view's existing layout params, so it must already be a child of
                    // this FrameLayout for the cast to succeed.
                    LayoutParams layoutParams = (LayoutParams) hongbaoView.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    hongbaoView.setLayoutParams(layoutParams);
                    hongbaoView.setTime(time);

                    // Each call replaces both listeners, so the latest spec's finishCode and code
                    // are the ones reported.
                    hongbaoView.setOnCompleteListener(new AroundCircleView.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            if (listener != null) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("code", finishCode);
                                    object.put("text", "红包旋转一圈事件");
                                    listener.onClick(object);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    });
                    hongbaoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                try {
                                    // The item is read at click time, so vid and userInfo belong
                                    // to whichever item is current then, not when the component
                                    // was added; after stop has cleared the list there is none.
                                    VideoInfoModel bean = mCurPos < mBeans.size() ? mBeans.get(mCurPos) : null;
                                    JSONObject object = new JSONObject();
                                    object.put("code", code);
                                    object.put("text", "红包点击事件");
                                    if (bean != null) {
                                        object.put("vid", bean.getVid());
                                        object.put("userInfo", bean.getUserInfo());
                                    }
                                    listener.onClick(object);
                                } catch (JSONException e) {

                                }
                            }
                        }
                    });
                } else {
                    hongbaoView.setVisibility(INVISIBLE);
                    hongbaoView.stop();
                }
            } else if (type.equals("component")) {
                // Removing any view tagged with the same code first means repeated calls replace a
                // button instead of stacking copies. For example, adding code 7 twice leaves one
                // button, and a second spec for 7 with hidden true just removes it.
                View view = this.findViewWithTag(code);
                if (view != null) {
                    this.removeView(view);
                }
                boolean hidden = data.optBoolean("hidden", true);
                if (!hidden) {
                    int x = UZUtility.dipToPix(data.optInt("x", 0));
                    int y = UZUtility.dipToPix(data.optInt("y", 0));
                    int w = UZUtility.dipToPix(data.optInt("w", 0));
                    int h = UZUtility.dipToPix(data.optInt("h", 0));
                    String alpha = data.optString("alpha", "1.0");
                    int radius = UZUtility.dipToPix(data.optInt("radius", 0));
                    int border = data.optInt("border", 0);
                    String borderColor = data.optString("borderColor", "#01000000");
                    String backgroundColor = data.optString("backgroundColor", "#01000000");
                    // A color that does not start with "#" falls back to the default before
                    // Color.parseColor sees it.
                    if (!borderColor.startsWith("#")) {
                        borderColor = "#01000000";
                    }
                    if (!backgroundColor.startsWith("#")) {
                        backgroundColor = "#01000000";
                    }
                    JSONArray pics = data.optJSONArray("pics");
                    JSONArray texts = data.optJSONArray("texts");
                    // The pics array is handed over together with the module context, and texts is
                    // handed over alone.
                    ImageTextButton itb = new ImageTextButton(
                            this.getContext());
                    // 设置图片
                    itb.setImageView(pics, uzContext);
                    itb.setTextView(texts);
                    itb.setBackgroundColor(Color.TRANSPARENT);
                    // 设置背景
                    itb.setBackgrundColor(backgroundColor,
                            Float.parseFloat(alpha), code);
                    // 设置圆角
                    itb.setRadius(radius);
                    // 设置线宽
                    itb.setStrokeWidth(border);
                    // 设置边框颜色
                    itb.setStrokeColor(Color.parseColor(borderColor));

                    LayoutParams layoutParams = new LayoutParams(w, h);
                    /** 位置 */
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;

                    // The Integer tag is what the removal step above and addStyle's loop match
                    // against.
                    itb.setTag(code);
                    if (hidden) {
                        itb.setVisibility(View.INVISIBLE);
                    } else {
                        itb.setVisibility(View.VISIBLE);
                    }
                    //添加到页面上去
                    addView(itb, layoutParams);
                    itb.setOnActionListener(
                            new ImageTextButton.OnActionListener() {

                                @Override
                                public void onClick(JSONObject extra) {
                                    if (listener != null) {
                                        try {
                                            // The current item is read at click time; with no
                                            // item, the button's own payload is forwarded without
                                            // text, vid or userInfo.
                                            VideoInfoModel bean = mCurPos < mBeans.size() ? mBeans.get(mCurPos) : null;
                                            if (bean != null) {
                                                extra.put("text", "自定义控件点击事件");
                                                extra.put("vid", bean.getVid());
                                                extra.put("userInfo", bean.getUserInfo());
                                            }
                                            listener.onClick(extra);
                                        } catch (JSONException e) {

                                        }
                                    }

                                }
                            });
                }
            }
        }


    }

    /**
     * Only type "component" is handled, and only while a page is current. The style is appended to
     * the current item's stored styles so it stays with that item, buttons with the same code on
     * the page are removed, and the page builds the new one.
     */
    public void addStyle(JSONObject style, UZModuleContext uzContext) throws JSONException {

        String type = style.optString("type", "");
        if (type.length() > 0) {
            if (type.equals("component")) {
                if (currentSlideFullView != null) {
                    VideoInfoModel model = mBeans.get(mCurPos);
                    model.getmStyles().put(style);
                    int code = style.optInt("code", 0);
                    int count = currentSlideFullView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = currentSlideFullView.getChildAt(i);
                        if (view instanceof ImageTextButton) {
                            // Any ImageTextButton child on the page must carry an Integer tag, or
                            // this cast fails.
                            int tag = (Integer) view.getTag();
                            if (tag == code) {
                                currentSlideFullView.removeView(view);
                            }
                        }
                    }
                    currentSlideFullView.addComponent(style, uzContext);
                }
            }
        }


    }

    /**
     * The item's stored styles are replaced by the given array, then each entry is dispatched to
     * the page by its "type". Entries with an empty or unknown type are skipped, and a null or
     * empty array is stored but dispatches nothing. For example,
     * [{"type":"like"},{"type":"component","code":3}] calls updateLike and then addComponent. The
     * parameter shadows the field, so the caller's context is used.
     */
    public void updateStyles(JSONArray styles, UZModuleContext mContext) throws JSONException {

        if (currentSlideFullView != null) {
            VideoInfoModel model = mBeans.get(mCurPos);
            model.setmStyles(styles);
            if (styles != null && styles.length() > 0) {
                for (int i = 0; i < styles.length(); i++) {
                    JSONObject style = styles.getJSONObject(i);
                    String type = style.optString("type", "");
                    if (type.length() > 0) {
                        if (type.equals("music")) {
                            currentSlideFullView.updateMusic(style, mContext);
                        } else if (type.equals("avatar")) {
                            currentSlideFullView.updateAvatar(style, mContext);
                        } else if (type.equals("share")) {
                            currentSlideFullView.updateShare(style, mContext);
                        } else if (type.equals("comment")) {
                            currentSlideFullView.updateComment(style, mContext);
                        } else if (type.equals("like")) {
                            currentSlideFullView.updateLike(style, mContext);
                        } else if (type.equals("title")) {
                            currentSlideFullView.updateTitle(style);
                        } else if (type.equals("userName")) {
                            currentSlideFullView.updateUserName(style);
                        } else if (type.equals("musicName")) {
                            currentSlideFullView.updateMusicName(style);
                        } else if (type.equals("focus")) {
                            currentSlideFullView.updateFocus(style, mContext);
                        } else if (type.equals("live_avatar")) {
                            currentSlideFullView.updateLiveAvatar(style);
                        } else if (type.equals("live_members")) {
                            currentSlideFullView.updateLiveMembers(style);
                        } else if (type.equals("live_messages")) {
                            currentSlideFullView.updateLiveMessage(style, mContext);
                        } else if (type.equals("live_danmaku")) {
                            currentSlideFullView.updateLiveDanmaku(style, mContext);
                        } else if (type.equals("live_gift")) {
                            currentSlideFullView.updateLiveGift(style, mContext);
                        } else if (type.equals("component")) {
                            currentSlideFullView.addComponent(style, mContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * The model is updated even when no page is shown; when one is, it is rebound to the model
     * before it refreshes the user display.
     */
    public void updateUserInfo(JSONObject userInfo) {
        VideoInfoModel model = mBeans.get(mCurPos);
        model.setUserInfo(userInfo);
        if (currentSlideFullView != null) {
            currentSlideFullView.setBean(model);
            currentSlideFullView.updateUserInfo(mContext);
        }
    }

    /**
     * The message goes to the page unchecked; only a missing page stops it.
     */
    public void sendLiveMessage(JSONObject msg, UZModuleContext mContext) {
        if (currentSlideFullView != null) {
            currentSlideFullView.sendLiveMessage(msg, mContext);
        }
    }

    public void sendLiveDanmaku(JSONObject msg) {
        if (currentSlideFullView != null) {
            currentSlideFullView.sendLiveDanmaku(msg);
        }
    }

    /**
     * Unlike the other live calls, a null gift is dropped here before reaching the page.
     */
    public void sendLiveGift(JSONObject gift, UZModuleContext mContext) {
        if (gift != null) {
            if (currentSlideFullView != null) {
                currentSlideFullView.sendLiveGift(gift, mContext);
            }
        }
    }

    /**
     * The members array is passed to the page as given, null included.
     */
    public void sendLiveMembers(JSONArray members) {
        if (currentSlideFullView != null) {
            currentSlideFullView.sendLiveMembers(members);
        }
    }
}
