/*
 * Draws the overlay for one full-screen item in a vertical video feed and turns its touches and
 * player events into JSON callbacks. The player calls attach, then keeps calling
 * onPlayStateChanged and setProgress, which switch the cover, play button and progress bar and
 * forward events to the listener. setHodeData resets the overlay, reads module options, and runs
 * one update method per style entry; each places a view from dip values and tags it with the
 * style's code. updateUserInfo then fills names, counts and images from the bean's userInfo. The
 * send methods push gifts, danmaku, chat lines and members into live views, and each of those
 * views must first be set up by its matching update method.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.gif.AlxGifHelper;
import com.dorrobex.module.tiny.live.adapter.ChatMessageAdapter;
import com.dorrobex.module.tiny.live.adapter.MemberAdapter;
import com.dorrobex.module.tiny.live.entity.Gift;
import com.dorrobex.module.tiny.live.entity.Member;
import com.dorrobex.module.tiny.live.entity.Message;
import com.dorrobex.module.tiny.live.entity.TextChatMsg;
import com.dorrobex.module.tiny.live.view.DanmakuLayout;
import com.dorrobex.module.tiny.live.view.FragmentGiftDialog;
import com.dorrobex.module.tiny.live.view.HorizontialListView;
import com.dorrobex.module.tiny.live.widget.CustormAnim;
import com.dorrobex.module.tiny.live.widget.GiftControl;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.widget.AnimationImageView;
import com.dorrobex.module.tiny.widget.CircleImageView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.module.tiny.widget.FocusButton;
import com.dorrobex.module.tiny.widget.HeartLayout;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.module.tiny.widget.LikeButton;
import com.dorrobex.module.tiny.widget.MarqueeText;
import com.dorrobex.module.tiny.widget.MusicalNoteLayout;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.module.tiny.widget.material.LoadProgressBar;
import com.dorrobex.sdk.tinyplayer.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.ExoVideoView;
import com.ox.player.exo.player.L;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views placed by a style send that style's code in their JSON events, and player and heart
 * gestures use fixed codes. Views are positioned only by left and top margins inside this frame,
 * so every x and y is measured from its top-left corner.
 */
public class FullSlideView extends FrameLayout implements IControlComponent {

    private CoverImageView thumb;
    private SmartImageView mPlayBtn;
    private LoadProgressBar mLoadingProgress;
    private MusicalNoteLayout music;
    private AnimationImageView avatar;
    private SmartImageView share;
    private TextView shareNum;
    private SmartImageView comment;
    private TextView commentNum;
    private LikeButton like;
    private TextView likeNum;
    private TextView title;
    private TextView userName;
    private MarqueeText musicName;
    private FocusButton focus;
    private HeartLayout loveLayout;
    /**
     * The last list that getGifts built, as handed to giftDialog.
     */
    private List<Gift> gifts = new ArrayList<>();
    private LinearLayout liveUserInfo;
    private CircleImageView liveAvatar;
    private TextView livePoints;
    private TextView liveFocus;
    private HorizontialListView liveMembers;
    private SmartImageView liveGift;
    private DanmakuLayout liveMessages;
    private SVGAImageView svgaImageView;
    private ControlWrapper mControlWrapper;
    /**
     * This is the item that is bound now. Every click callback reads vid and userInfo from this
     * field when the click happens, not when the view was bound. So after setBean, later clicks
     * report the new item without any rebind.
     */
    private VideoInfoModel bean;
    /**
     * Set by setHodeData. Each JSON callback checks it first and sends nothing while it is null.
     * The heart's single tap does not check it, because that tap only toggles playback.
     */
    private FullBaseView.OnActionListener listener;
    private ListView mChatListView;
    /**
     * Stays null until updateLiveMessage runs with hidden false. sendLiveMessage uses that null as
     * its guard.
     */
    private List<TextChatMsg> mChatMsgList;
    private ChatMessageAdapter mChatMsgAdapter;
    /**
     * There is one dialog per view, created along with the field. Each updateLiveGift call
     * replaces the dialog's gift list and its grid listener.
     */
    private FragmentGiftDialog giftDialog = FragmentGiftDialog.newInstance();
    /**
     * Created by updateLiveMembers. sendLiveMembers does nothing while it is null. The member
     * click looks up the position in whichever adapter this field holds when the click happens.
     */
    private MemberAdapter mAdapter;
    private LinearLayout giftParent;
    private SmartImageView gifView;
    /**
     * Holds the helper instance. The GIF display in sendLiveGift goes through the static
     * AlxGifHelper.displayImage call.
     */
    private AlxGifHelper helper;
    private SVGAParser parser;
    private GiftControl giftControl;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     * sendLiveGift uses it to hide the GIF view after a delay.
     */
    Handler handler;
    /**
     * Hides the GIF view. It is kept as a single instance so that removeCallbacks in sendLiveGift
     * can cancel a hide that is still pending.
     */
    Runnable runnable;

    /**
     * All three constructors run the same setup, so any change here must be made in each of them.
     * Inflating with attachToRoot true makes the layout's views children of this frame, which is
     * why the findViewById calls right after it succeed.
     */
    public FullSlideView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn= findViewById(R.id.play_btn);
        mLoadingProgress = findViewById(R.id.loading);
        music = findViewById(R.id.tv_music_note);
        avatar= findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        liveUserInfo = findViewById(R.id.live_user_info);
        liveAvatar = findViewById(R.id.live_user_avatar);
        livePoints = findViewById(R.id.live_points);
        liveFocus = findViewById(R.id.live_focus);
        liveMembers = findViewById(R.id.live_user_list);
        liveGift = findViewById(R.id.gift);
        liveMessages = findViewById(R.id.list_message);
        svgaImageView=findViewById(R.id.gift_type);
        mChatListView=findViewById(R.id.chat_list_view);
        giftParent=findViewById(R.id.ll_gift_parent);
        // The SVGA gift animation plays once each time sendLiveGift starts it, instead of looping.
        svgaImageView.setLoops(1);
        gifView=findViewById(R.id.gift_type_gif);
        helper=AlxGifHelper.instance();
        // The heart layer handles three gestures. Double tap marks the item liked and reports code
        // 3. Single tap pauses or resumes the player. Long press reports code 11.
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if (listener != null){
                    try {
                        // The liked flag is written into the bean's own userInfo, when it has one,
                        // before the event is sent. A later updateUserInfo on this bean then shows
                        // the heart as liked. This only happens when a listener is set.
                        if (bean.getUserInfo() != null){
                            bean.getUserInfo().put("isLike",true);
                        }
                        JSONObject back = new JSONObject();
                        back.put("code",3);
                        back.put("text","双击事件");
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        listener.onClick(back);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onClick() {
                // Needs attach to have run first, because mControlWrapper is null before then.
                mControlWrapper.togglePlay();
            }
            @Override
            public void onLongClick() {
                // Sends vid and userInfo with fixed code 11. Unlike the double tap, it does not
                // change userInfo.
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",11);
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        back.put("text","长按事件");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
            }
        });
        // Shared by every SVGA gift played through sendLiveGift.
        parser=new SVGAParser(getContext());
        giftControl=new GiftControl(getContext());
        // Gift entries passed to loadGift in sendLiveGift are drawn inside giftParent, using the
        // CustormAnim animation.
        giftControl.setGiftLayout(giftParent, 3)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());
        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                gifView.setVisibility(INVISIBLE);
            }
        };
    }

    /**
     * Same setup as the one-argument constructor; the attributes are only passed on to
     * FrameLayout.
     */
    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn= findViewById(R.id.play_btn);
        mLoadingProgress = findViewById(R.id.loading);
        music = findViewById(R.id.tv_music_note);
        avatar= findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        liveUserInfo = findViewById(R.id.live_user_info);
        liveAvatar = findViewById(R.id.live_user_avatar);
        livePoints = findViewById(R.id.live_points);
        liveFocus = findViewById(R.id.live_focus);
        liveMembers = findViewById(R.id.live_user_list);
        liveGift = findViewById(R.id.gift);
        liveMessages = findViewById(R.id.list_message);
        svgaImageView=findViewById(R.id.gift_type);
        mChatListView=findViewById(R.id.chat_list_view);
        giftParent=findViewById(R.id.ll_gift_parent);
        svgaImageView.setLoops(1);
        gifView=findViewById(R.id.gift_type_gif);
        helper=AlxGifHelper.instance();
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if (listener != null){
                    try {
                        if (bean.getUserInfo() != null){
                            bean.getUserInfo().put("isLike",true);
                        }
                        JSONObject back = new JSONObject();
                        back.put("code",3);
                        back.put("text","双击事件");
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        listener.onClick(back);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onClick() {
                mControlWrapper.togglePlay();
            }
            @Override
            public void onLongClick() {
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",11);
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        back.put("text","长按事件");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
            }
        });
        parser=new SVGAParser(getContext());
        giftControl=new GiftControl(getContext());
        giftControl.setGiftLayout(giftParent, 3)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());
        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                gifView.setVisibility(INVISIBLE);
            }
        };
    }

    /**
     * Same setup as the one-argument constructor; the attributes and default style are only passed
     * on to FrameLayout.
     */
    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn= findViewById(R.id.play_btn);
        mLoadingProgress = findViewById(R.id.loading);
        music = findViewById(R.id.tv_music_note);
        avatar= findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        liveUserInfo = findViewById(R.id.live_user_info);
        liveAvatar = findViewById(R.id.live_user_avatar);
        livePoints = findViewById(R.id.live_points);
        liveFocus = findViewById(R.id.live_focus);
        liveMembers = findViewById(R.id.live_user_list);
        liveGift = findViewById(R.id.gift);
        liveMessages = findViewById(R.id.list_message);
        svgaImageView=findViewById(R.id.gift_type);
        mChatListView=findViewById(R.id.chat_list_view);
        giftParent=findViewById(R.id.ll_gift_parent);
        svgaImageView.setLoops(1);
        gifView=findViewById(R.id.gift_type_gif);
        helper=AlxGifHelper.instance();
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if (listener != null){
                    try {
                        if (bean.getUserInfo() != null){
                            bean.getUserInfo().put("isLike",true);
                        }
                        JSONObject back = new JSONObject();
                        back.put("code",3);
                        back.put("text","双击事件");
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        listener.onClick(back);
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onClick() {
                mControlWrapper.togglePlay();
            }
            @Override
            public void onLongClick() {
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",11);
                        back.put("vid",bean.getVid());
                        back.put("userInfo",bean.getUserInfo());
                        back.put("text","长按事件");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
            }
        });
        parser=new SVGAParser(getContext());
        giftControl=new GiftControl(getContext());
        giftControl.setGiftLayout(giftParent, 3)
                .setHideMode(false)
                .setCustormAnim(new CustormAnim());
        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                gifView.setVisibility(INVISIBLE);
            }
        };
    }

    /**
     * Called by the player with its control wrapper. Until then, a heart tap and the PLAYING and
     * PAUSED branches have no wrapper to call.
     */
    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty: the overlay does not react when the player asks components to show or hide.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    /**
     * Time of the last completion event that setProgress sent. It limits that event to at most one
     * per second.
     */
    private long beforeMillis = 0;
    @Override
    public void onPlayStateChanged(int playState) {
        // Maps each player state onto the cover, play button and progress bar. Start, pause,
        // buffering and error are also forwarded to the listener with codes 6, 7, 8 and 9. The
        // completion event is not sent here; setProgress sends it.
        switch (playState) {
            case ExoVideoView.STATE_IDLE:
                L.e("STATE_IDLE " + hashCode());
                // The cover image stays on top until playback actually starts, and it is shown
                // again when the player goes idle.
                thumb.setVisibility(View.VISIBLE);
                break;
            case ExoVideoView.STATE_PLAYING:
                L.e("STATE_PLAYING " + hashCode());
                thumb.setVisibility(View.GONE);
                mPlayBtn.setVisibility(GONE);
                // Starts the wrapper's progress updates, which come back through setProgress. The
                // PAUSED branch stops them.
                mControlWrapper.startProgress();
                // The scale type depends on the integer quotient h/w. For 720x1280, 1280/720 is 1,
                // so type 5. For 720x720, the quotient is also 1, so type 5. For 1280x720,
                // 720/1280 is 0, so type 0.
                int[] size=mControlWrapper.getVideoSize();
                int w=size[0];
                int h=size[1];
                if (h/w>=1){
                    mControlWrapper.setScreenScaleType(5);
                }else {
                    mControlWrapper.setScreenScaleType(0);
                }
                // Code 6 is sent on every entry to PLAYING, so a resume after a pause sends it
                // again.
                if (listener != null){
                   try {
                       JSONObject back = new JSONObject();
                       back.put("code",6);
                       back.put("text","start");
                       listener.onClick(back);
                   } catch (JSONException e) {
                   }
                }
                break;
            case ExoVideoView.STATE_PAUSED:
                L.e("STATE_PAUSED " + hashCode());
                thumb.setVisibility(View.GONE);
                // When paused, the cover stays hidden and the play button sits over the frozen
                // frame. Progress polling is stopped until PLAYING starts it again.
                mPlayBtn.setVisibility(View.VISIBLE);
                mControlWrapper.stopProgress();
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",7);
                        back.put("text","pause");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
                break;
            case ExoVideoView.STATE_PREPARED:
                // A newly prepared source starts its progress bar at zero, so the last item's
                // position does not carry over.
                mLoadingProgress.setProgress(0);
                L.e("STATE_PREPARED " + hashCode());
                break;
            case ExoVideoView.STATE_BUFFERING:
                L.e("STATE_BUFFERING");
                // The bar switches to its indeterminate animation and code 8 is sent. The BUFFERED
                // state below only logs.
                mLoadingProgress.startIndeterminate();
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",8);
                        back.put("text","缓冲返回");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
                break;
            case ExoVideoView.STATE_BUFFERED:
                L.e("STATE_BUFFERED");
                break;
            case ExoVideoView.STATE_ERROR:
                L.e("STATE_ERROR " + hashCode());
                // Code 9 is sent on any player error. The overlay's views are left as they are.
                if (listener != null){
                    try {
                        JSONObject back = new JSONObject();
                        back.put("code",9);
                        back.put("text","网络错误");
                        listener.onClick(back);
                    } catch (JSONException e) {}
                }
                break;
            case ExoVideoView.STATE_PLAYBACK_COMPLETED:
                L.e("STATE_PLAYBACK_COMPLETED");
                // Resets the bar to zero. The completion callback comes from setProgress once
                // position reaches duration.
                mLoadingProgress.setProgress(0);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; player state changes are not used by this overlay.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    /**
     * The bar is scaled in per-mille. For duration 60000 and position 15000, pos is 0.25*1000 =
     * 250, and the listener gets progress 250/10 = 25. Nothing happens while duration is 0 or
     * less, which also avoids a division by zero.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (duration>0){
            int pos= (int) ((position*1.0/duration)*1000);
            mLoadingProgress.setProgress(pos);
            if (listener != null){
                try {
                    JSONObject back = new JSONObject();
                    back.put("code",16);
                    // Integer division turns per-mille into a whole percent from 0 to 100. Code 16
                    // is sent on every progress tick.
                    back.put("progress",pos/10);
                    listener.onClick(back);
                } catch (JSONException e) {}
            }
            // Once position reaches duration, code 10 is sent. Later ticks within 1000 ms of the
            // last send are skipped, so repeated end ticks produce one event.
            if (position>=duration) {
                long timeMillis = System.currentTimeMillis();
                if (timeMillis - beforeMillis > 1000 ) {
                    if (listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",10);
                            back.put("text","播放完成");
                            listener.onClick(back);
                            // The timestamp is updated only after a send that went through. With
                            // no listener, nothing is recorded and nothing is suppressed.
                            beforeMillis = System.currentTimeMillis();
                        } catch (JSONException e) { }
                    }
                }
            }
        }
    }

    /**
     * Pass true to remove the progress bar as GONE, and false to show it again.
     */
    public void hideProgress(boolean isLive){
        if (isLive){
            mLoadingProgress.setVisibility(GONE);
        }else{
            mLoadingProgress.setVisibility(VISIBLE);
        }
    }
    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /**
     * Makes every style-driven view invisible and removes the custom buttons that addComponent
     * created, so the next bind starts from a blank overlay. The cover, play button, progress bar,
     * heart layer, SVGA view and gift parent are left as they are.
     */
    public void hideAllControls(){
        music.setVisibility(INVISIBLE);
        avatar.setVisibility(INVISIBLE);
        share.setVisibility(INVISIBLE);
        shareNum.setVisibility(INVISIBLE);
        comment.setVisibility(INVISIBLE);
        commentNum.setVisibility(INVISIBLE);
        like.setVisibility(INVISIBLE);
        likeNum.setVisibility(INVISIBLE);
        title.setVisibility(INVISIBLE);
        userName.setVisibility(INVISIBLE);
        // The marquee is stopped as well as hidden. updateUserInfo restarts it only when the music
        // name becomes visible again.
        musicName.stopScroll();musicName.setVisibility(INVISIBLE);
        focus.setVisibility(INVISIBLE);
        liveUserInfo.setVisibility(INVISIBLE);
        liveMembers.setVisibility(INVISIBLE);
        liveGift.setVisibility(INVISIBLE);
        liveMessages.setVisibility(INVISIBLE);
        gifView.setVisibility(INVISIBLE);
        mChatListView.setVisibility(INVISIBLE);
        // Walks the children from last to first. Each removeView then shifts only the children
        // that have already been checked.
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof ImageTextButton){
                removeView(view);
            }
        }
    }

    /**
     * Binds a new item. It hides everything, reads the module options, and then applies the bean's
     * style entries in order. It throws JSONException if a style entry is not a JSON object. Each
     * update method leaves its view invisible when the style's hidden flag is true.
     */
    public void setHodeData(VideoInfoModel videoBean, final FullBaseView.OnActionListener listener,final UZModuleContext mContext) throws JSONException {
        hideAllControls();
        this.bean = videoBean;
        // Option defaults: long press off, heart layer hidden, no play button image, a 180 dip
        // bottom margin for the progress bar, and a black background.
        boolean longClick=mContext.optBoolean("longClick",false);
        boolean showDoubleClick=mContext.optBoolean("showDoubleClick",false);
        String pb=mContext.optString("playBtn","");
        int marginBottom=mContext.optInt("marginBottom",180);
        String backgroundColor=mContext.optString("backgroundColor","#000000");
        // Any value but #RRGGBB or #AARRGGBB falls back to "#01000000". The colors below fall
        // back the same way when the leading '#' is missing, except chat message text.
        if (!backgroundColor.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")){
            backgroundColor="#01000000";
        }
        String backgroundHolder = mContext.optString("backgroundHolder", "");
        String avatarHolder = mContext.optString("avatarHolder", "");
        loveLayout.setLongClick(longClick);
        // Paths starting with "widget" are resolved with makeRealPath and read as a local bitmap.
        // Paths starting with "http" are loaded by URL. Any other value, including the empty
        // default, leaves the button image unchanged.
        if (pb.startsWith("widget")){
            String realPath = mContext.makeRealPath(pb);
            Bitmap bitmap = UZUtility.getLocalImage(realPath);
            if (bitmap != null) {
                mPlayBtn.setBackBitmap(bitmap);
            }
        }else if (pb.startsWith("http")){
            mPlayBtn.setImageUrl(pb);
        }

        // Double tap, single tap and long press all come from the heart layer. While it is GONE,
        // none of them reach this view.
        if (!showDoubleClick){
            loveLayout.setVisibility(GONE);
        }else{
            loveLayout.setVisibility(VISIBLE);
        }
        // With the default of 180, the bar sits dipToPix(180) pixels above the bottom of this
        // frame.
        int mb = UZUtility.dipToPix(marginBottom);
        // The cast works because the bar is a direct child of this FrameLayout.
        FrameLayout.LayoutParams params = (LayoutParams) mLoadingProgress.getLayoutParams();
        params.bottomMargin = mb;
        mLoadingProgress.setLayoutParams(params);
        thumb.setMyBackgroundColor(backgroundColor);
        // The placeholder images are applied only for "widget" paths, and only when the bitmap
        // loads. URLs are not used for placeholders.
        if (backgroundHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(backgroundHolder);
            Bitmap bitmap = UZUtility.getLocalImage(realPath);
            if (bitmap != null) {
                thumb.setMyBackgroundImage(bitmap);
            }
        }

        if (avatarHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(avatarHolder);
            Bitmap bitmap = UZUtility.getLocalImage(realPath);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            }
        }
        // Stored before the styles run, so the click listeners they install can send events as
        // soon as they are set.
        this.listener = listener;
        JSONArray styles = videoBean.getmStyles();
        if (styles != null && styles.length() > 0){
            for (int i = 0; i < styles.length(); i++) {
                JSONObject style = styles.getJSONObject(i);
                String type = style.optString("type","");
                // An entry with no type is skipped entirely, including the updateUserInfo call
                // below. An unknown non-empty type changes no view but still triggers
                // updateUserInfo.
                if (type.length() > 0){
                    if (type.equals("music")){
                        updateMusic(style,mContext);
                    }else if (type.equals("avatar")){
                        updateAvatar(style,mContext);
                    }else if (type.equals("share")){
                        updateShare(style,mContext);
                    }else if (type.equals("comment")){
                        updateComment(style,mContext);
                    }else if (type.equals("like")){
                        updateLike(style,mContext);
                    }else if (type.equals("title")){
                        updateTitle(style);
                    }else if (type.equals("userName")){
                        updateUserName(style);
                    }else if (type.equals("musicName")){
                        updateMusicName(style);
                    }else if (type.equals("focus")){
                        updateFocus(style,mContext);
                    } else if (type.equals("live_avatar")){
                        updateLiveAvatar(style);
                    }else if (type.equals("live_gift")){
                        updateLiveGift(style,mContext);
                    }else if (type.equals("live_members")){
                        updateLiveMembers(style);
                    }else if (type.equals("live_danmaku")){
                        updateLiveDanmaku(style,mContext);
                    }else if (type.equals("live_messages")){
                        updateLiveMessage(style,mContext);
                    }else if (type.equals("component")){
                        addComponent(style,mContext);
                    }
                    // Runs after every typed entry. With three styles, it runs three times. Each
                    // run only fills views that are visible so far, so the run after the last
                    // entry sees the complete layout.
                    updateUserInfo(mContext);
                }
            }
        }
    }

    /**
     * hidden defaults to true, so the danmaku area appears only when the style sets hidden to
     * false. Each tap on a danmaku item reports that message's avatar, name, uid and content
     * together with the item's vid and userInfo.
     */
    public void updateLiveDanmaku(JSONObject style, UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            liveMessages.setVisibility(INVISIBLE);
        }else{
            liveMessages.setVisibility(VISIBLE);
            // Missing x and y place the view at the frame's top-left corner. A missing w or h
            // gives 0, and the view then has no size.
            final int x = UZUtility.dipToPix(style.optInt("x", 0));
            final int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            final int code = style.optInt("code",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            liveMessages.setLayoutParams(layoutParams);
            // The tag is the style code. addComponent removes any child whose tag equals a new
            // component's code, so a component with the same code replaces this view.
            liveMessages.setTag(code);
            liveMessages.setOnItemListener(new DanmakuLayout.OnItemListener() {
                @Override
                public void onClick(Message data) {
                    if (FullSlideView.this.listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",code);
                            back.put("avatar",data.getImg());
                            back.put("name",data.getName());
                            back.put("uid",data.getUid());
                            back.put("content",data.getMessage());
                            back.put("text","弹幕点击事件");
                            back.put("vid",FullSlideView.this.bean.getVid());
                            back.put("userInfo",FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call with hidden false starts an empty list and a new adapter. Chat lines from earlier
     * binds are dropped, and sendLiveMessage starts working from this point.
     */
    public void updateLiveMessage(JSONObject style, UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden", true);
        if (hidden){
            mChatListView.setVisibility(INVISIBLE);
        }else{
            mChatListView.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            final int  code = style.optInt("code",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            mChatListView.setLayoutParams(layoutParams);
            mChatListView.setTag(code);
            mChatMsgList = new ArrayList<>();
            mChatMsgAdapter = new ChatMessageAdapter(getContext(),mChatMsgList);
            mChatListView.setAdapter(mChatMsgAdapter);
            // The tap event carries only the code, vid and userInfo. It does not say which chat
            // line was tapped.
            mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (FullSlideView.this.listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",code);
                            back.put("text","滚动信息点击事件");
                            back.put("vid",FullSlideView.this.bean.getVid());
                            back.put("userInfo",FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Places the member strip and gives it a new, empty adapter. Members appear only after
     * sendLiveMembers fills it.
     */
    public void updateLiveMembers(JSONObject style) throws JSONException {
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            liveMembers.setVisibility(INVISIBLE);
        }else {
            liveMembers.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            final int code = style.optInt("code", 0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            liveMembers.setLayoutParams(layoutParams);
            liveMembers.setTag(code);
            mAdapter = new MemberAdapter(getContext());
            liveMembers.setAdapter(mAdapter);
            liveMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            // The position is looked up in the adapter's datas list, so the member
                            // sent is whichever entry is at that index when the tap happens.
                            Member m=mAdapter.datas.get(i);
                            JSONObject member=new JSONObject();
                            member.put("avatar",m.getAvatar());
                            member.put("name",m.getName());
                            member.put("uid",m.getUid());
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "分享按钮点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            back.put("member", member);
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Places the gift button, builds the dialog's gift list on a background thread, and wires the
     * dialog's choices to the listener. A chosen gift is only reported; this method does not
     * animate it. sendLiveGift plays gifts.
     */
    public void updateLiveGift(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden", true);
        if(hidden){
            liveGift.setVisibility(INVISIBLE);
        }else{
            liveGift.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic","");
            final int code = style.optInt("code",0);
            if (pic.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                liveGift.setBackBitmap(bitmap);
            }else if (pic.startsWith("http")){
                liveGift.setImageUrl(pic);
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            liveGift.setLayoutParams(layoutParams);
            liveGift.setTag(code);
            // A missing "gifts" array gives null, and getGifts then returns an empty list.
            final JSONArray list = style.optJSONArray("gifts");
            // getGifts resolves "widget" image paths and reads bitmaps, and that work runs here
            // rather than on the calling thread. The dialog receives the list whenever the thread
            // finishes. If parsing throws, the dialog keeps the list it had before.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        gifts = getGifts(list, mContext);
                        giftDialog.setGifts(gifts);
                    } catch (JSONException e) {
                    }
                }
            });
            thread.start();
            liveGift.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is shown only when the module's context is an Activity, through
                    // that Activity's framework FragmentManager. Otherwise the tap does nothing.
                    if(mContext.getContext() instanceof Activity){
                        Activity activity=(Activity) mContext.getContext();
                        giftDialog.show(activity.getFragmentManager(),"dialog");
                    }
                }
            });
            giftDialog.setOnGridViewClickListener(new FragmentGiftDialog.OnGridViewClickListener() {
                @Override
                public void click(int type, int num,Gift gift) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            // Type 0 is a gift choice: it reports action "gift" with the gift
                            // details and num. Any other type reports action "money" with no gift
                            // data.
                            if (type==0){//礼物
                                String avatar = gift.getSendUserPic();
                                String name = gift.getSendUserName();
                                // When the item has userInfo, its avatar and userName replace the
                                // sender fields stored in the gift. A missing key then gives an
                                // empty string.
                                if (FullSlideView.this.bean.getUserInfo() != null){
                                    avatar = FullSlideView.this.bean.getUserInfo().optString("avatar","");
                                    name = FullSlideView.this.bean.getUserInfo().optString("userName","");
                                }
                                JSONObject g = new JSONObject();
                                g.put("avatar",avatar);
                                g.put("name",name);
                                g.put("giftId", gift.getGiftId());
                                g.put("giftSvga", gift.getGiftSvga());
                                g.put("giftImg", gift.getGiftImg());
                                g.put("giftName", gift.getGiftName());
                                g.put("giftValue", gift.getGiftValue());
                                g.put("num",num);
                                JSONObject back = new JSONObject();
                                back.put("code", code);
                                back.put("action", "gift");
                                back.put("text", "发送点击事件");
                                back.put("vid", FullSlideView.this.bean.getVid());
                                back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                                back.put("gift",g);
                                FullSlideView.this.listener.onClick(back);
                            }else{//充值

                                JSONObject back = new JSONObject();
                                back.put("code", code);
                                back.put("action", "money");
                                back.put("text", "充值点击事件");
                                back.put("vid", FullSlideView.this.bean.getVid());
                                back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                                FullSlideView.this.listener.onClick(back);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // The dialog closes after every choice, even when there is no listener to
                    // tell.
                    giftDialog.dismiss();
                }
            });
        }
    }

    private List<Gift> getGifts(JSONArray list, UZModuleContext mContext)throws JSONException {
        // Fills a new list on each call, so a list that the dialog holds is never changed under it
        // by another bind's thread. The loop stops at the first element that is not a JSON
        // object, and the list is then dropped.
        List<Gift> giftList = new ArrayList<>();
        if (list != null && list.length() > 0){
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Missing fields become empty strings, a count of 0, and a value of 0.0. The
                // sender avatar and name come from the entry itself.
                String giftImage=item.optString("giftImg","");
                Gift gift=new Gift();
                gift.setGiftId(item.optString("giftId",""));
                gift.setGiftSvga(item.optString("giftSvga",""));
                gift.setGiftImg(giftImage);
                gift.setGiftName(item.optString("giftName",""));
                gift.setGiftCount(item.optInt("num",0));
                gift.setGiftValue(item.optDouble("giftValue",0.0));
                gift.setSendUserPic(item.optString("avatar",""));
                gift.setSendUserName(item.optString("name",""));
                // Only "widget" images are read into bitmaps here. Any other image string is kept
                // as text, and the gift's bitmap is left unset.
                if (giftImage.startsWith("widget")){
                    String realPath = mContext.makeRealPath(giftImage);
                    Bitmap bitmap = UZUtility.getLocalImage(realPath);
                    if (bitmap != null){
                        gift.setBitmap(bitmap);
                    }
                }
                giftList.add(gift);
            }
        }
        return giftList;

    }
    /**
     * Places the live host block. Inside it, the avatar reports this style's code and the follow
     * label reports focusCode. updateUserInfo fills in the avatar, follow text and points.
     */
    public void updateLiveAvatar(JSONObject style) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            liveUserInfo.setVisibility(INVISIBLE);
        }else{
            liveUserInfo.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            final int code = style.optInt("code",0);
            // Both codes default to 0. If neither is given, an avatar tap and a follow tap send
            // the same code.
            final int focusCode=style.optInt("focusCode",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            liveUserInfo.setLayoutParams(layoutParams);
            liveUserInfo.setTag(code);
            liveAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "头像点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
            liveFocus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", focusCode);
                            back.put("text", "关注点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the follow button's icon from a "widget" image when one loads. The button's liked and
     * unLiked callbacks report isFocus true and false. updateUserInfo, which runs after each
     * style, may still hide or show this button depending on the item's follow state.
     */
    public void updateFocus(JSONObject style, UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            focus.setVisibility(INVISIBLE);
        }else{
            focus.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic","");
            if (pic.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                if (bitmap != null){
                    focus.setIcon(bitmap);
                }
            }
            final int code = style.optInt("code",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            focus.setLayoutParams(layoutParams);
            focus.setTag(code);
            focus.setOnLikeListener(new FocusButton.OnLikeListener() {
                @Override
                public void liked() {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "关注按钮点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            back.put("isFocus", true);
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
                @Override
                public void unLiked() {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "关注按钮点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            back.put("isFocus", false);
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    public void updateMusicName(JSONObject style) {
        // Unlike the other styles, hidden defaults to false here, so the music name is shown
        // whenever its style entry exists.
        boolean hidden=style.optBoolean("hidden",false);
        if(hidden){
            musicName.setVisibility(INVISIBLE);
        }else{
            musicName.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            final int code = style.optInt("code",0);
            int textSize=style.optInt("textSize",12);
            // textColor must be a color string that Color.parseColor accepts; its default is
            // "#01000000". A value that starts with '#' but cannot be parsed throws
            // IllegalArgumentException out of setHodeData.
            String textColor=style.optString("textColor","#01000000");
            if (!textColor.startsWith("#")){
                textColor="#01000000";
            }
            // The height wraps the text, so only w limits the marquee. The text size is taken as
            // sp by TextView.setTextSize.
            LayoutParams layoutParams = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            musicName.setLayoutParams(layoutParams);
            musicName.setTag(code);
            musicName.setTextSize(textSize);
            musicName.setTextColor(Color.parseColor(textColor));
            musicName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "音乐标题点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            // Also reports the bean's music object, which no other click event
                            // includes.
                            back.put("music", FullSlideView.this.bean.getMusic());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    public void updateTitle(JSONObject style) {
        // The code is only used as this view's tag. The title sends no click event.
        final int code = style.optInt("code",0);
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            title.setVisibility(INVISIBLE);
        }else{
            title.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            int textSize=style.optInt("textSize",12);
            String textColor=style.optString("textColor","#FFFFFF");
            if (!textColor.startsWith("#")){
                textColor="#01000000";
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            title.setLayoutParams(layoutParams);
            title.setTag(code);
            title.setTextSize(textSize);
            title.setTextColor(Color.parseColor(textColor));
            // A null title leaves whatever text the view already held.
            String descn = bean.getTitle();
            if  (descn != null) {
                title.setText(descn);
            }
        }
    }

    /**
     * Places and styles the user name. The name text itself comes from updateUserInfo, which
     * writes it only when the name is not empty.
     */
    public void updateUserName(JSONObject style) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            userName.setVisibility(INVISIBLE);
        }else{
            userName.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            int textSize=style.optInt("textSize",12);
            String textColor=style.optString("textColor","#FFFFFF");
            if (!textColor.startsWith("#")){
                textColor="#01000000";
            }
            final int code = style.optInt("code",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            userName.setLayoutParams(layoutParams);
            userName.setTag(code);
            userName.setTextSize(textSize);
            userName.setTextColor(Color.parseColor(textColor));
            userName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "用户名点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    public void updateLike(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            like.setVisibility(INVISIBLE);
        }else{
            like.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            // The like button is the only view with a default size: 40x40 dip when w or h is
            // missing.
            int w = UZUtility.dipToPix(style.optInt("w", 40));
            int h = UZUtility.dipToPix(style.optInt("h", 40));
            int code = style.optInt("code",0);
            String pic=style.optString("pic","");
            String pic1=style.optString("pic1","");
            Bitmap bitmap=null;
            Bitmap bitmap1=null;
            if (pic.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic);
                bitmap = UZUtility.getLocalImage(realPath);
            }
            if (pic1.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic1);
                bitmap1 = UZUtility.getLocalImage(realPath);
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            like.setLayoutParams(layoutParams);
            like.setTag(code);
            // Custom icons apply only when both images load. If either is missing, the button
            // keeps its current pair.
            if (bitmap != null && bitmap1 != null){
                like.setIcon(bitmap, bitmap1);
            }
            // The icon is 80% of the button width in pixels. For w = 120 px, it is (int) 96.0 = 96
            // px.
            like.setIconSizePx((int) (w * 0.8));
            JSONObject num=style. optJSONObject("num");
            if(num!=null){
                boolean numHidden=num.optBoolean("hidden",true);
                int xx = UZUtility.dipToPix(num.optInt("x", 0));
                int yy = UZUtility.dipToPix(num.optInt("y", 0));
                int ww = UZUtility.dipToPix(num.optInt("w", 0));
                int hh = UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize",12);
                String textColor=num.optString("textColor","#FFFFFF");
                if (!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                if(numHidden){
                    likeNum.setVisibility(INVISIBLE);
                }else{
                    likeNum.setVisibility(VISIBLE);
                    // The count label is tagged code + 1000000, so code 5 gives 1000005. That
                    // keeps its tag distinct from its button's tag, which addComponent and
                    // findViewWithTag match on.
                    likeNum.setTag(1000000+code);
                    LayoutParams textParams = new LayoutParams(ww, hh);
                    textParams.leftMargin = xx;
                    textParams.topMargin = yy;
                    likeNum.setLayoutParams(textParams);
                    likeNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    likeNum.setTextColor(Color.parseColor(textColor));
                    likeNum.setTextSize(textSize);
                }
            }
            // Each toggle reports isLike true or false with the same code. It does not write
            // userInfo, whereas the heart double tap does.
            like.setOnLikeListener(new LikeButton.OnLikeListener() {
                @Override
                public void liked() {
                    if (listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",code);
                            back.put("text","爱心点击事件");
                            back.put("vid",bean.getVid());
                            back.put("userInfo",bean.getUserInfo());
                            back.put("isLike",true);
                            listener.onClick(back);
                        } catch (JSONException e) {}
                    }
                }

                @Override
                public void unLiked() {
                    if (listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",code);
                            back.put("text","爱心点击事件");
                            back.put("vid",bean.getVid());
                            back.put("userInfo",bean.getUserInfo());
                            back.put("isLike",false);
                            listener.onClick(back);
                        } catch (JSONException e) {}
                    }
                }
            });
        }
    }

    /**
     * Places the comment icon and, when a "num" object exists, its count label. Tapping either one
     * sends the same code and text.
     */
    public void updateComment(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            comment.setVisibility(INVISIBLE);
        }else{
            comment.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic","");
            final int code = style.optInt("code", 0);
            // A "widget" image is passed to setBackBitmap even if it failed to load. An "http"
            // image is loaded by URL.
            if (pic.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                comment.setBackBitmap(bitmap);
            }else if (pic.startsWith("http")){
                comment.setImageUrl(pic);
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            comment.setLayoutParams(layoutParams);
            comment.setTag(code);
            JSONObject num=style. optJSONObject("num");
            if(num!=null){
                boolean numHidden=num.optBoolean("hidden",true);
                int xx = UZUtility.dipToPix(num.optInt("x", 0));
                int yy = UZUtility.dipToPix(num.optInt("y", 0));
                int ww = UZUtility.dipToPix(num.optInt("w", 0));
                int hh = UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize",12);
                String textColor=num.optString("textColor","#FFFFFF");
                if (!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                // A "num" object without hidden false leaves the count label invisible. The count
                // text itself is set by updateUserInfo.
                if(numHidden){
                    commentNum.setVisibility(INVISIBLE);
                }else{
                    commentNum.setVisibility(VISIBLE);
                    commentNum.setTag(1000000+code);
                    commentNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FullSlideView.this.listener != null) {
                                try {
                                    JSONObject back = new JSONObject();
                                    back.put("code", code);
                                    back.put("text", "评论点击事件");
                                    back.put("vid", FullSlideView.this.bean.getVid());
                                    back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                                    FullSlideView.this.listener.onClick(back);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
                    LayoutParams textParams = new LayoutParams(ww, hh);
                    textParams.leftMargin = xx;
                    textParams.topMargin = yy;
                    commentNum.setLayoutParams(textParams);
                    commentNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    commentNum.setTextColor(Color.parseColor(textColor));
                    commentNum.setTextSize(textSize);
                }
            }
            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "评论点击事件");
                            back.put("vid", bean.getVid());
                            back.put("userInfo", bean.getUserInfo());
                            listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Same layout as the comment control: a share icon plus an optional count label tagged code +
     * 1000000, and both report the same code.
     */
    public void updateShare(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            share.setVisibility(INVISIBLE);
        }else{
            share.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            String pic=style.optString("pic","");
            final int code = style.optInt("code", 0);
            if (pic.startsWith("widget")) {
                String realPath = mContext.makeRealPath(pic);
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                share.setBackBitmap(bitmap);
            }else if (pic.startsWith("http")){
                share.setImageUrl(pic);
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            share.setLayoutParams(layoutParams);
            share.setTag(code);
            JSONObject num=style. optJSONObject("num");
            if(num!=null){
                boolean numHidden=num.optBoolean("hidden",true);
                int xx = UZUtility.dipToPix(num.optInt("x", 0));
                int yy = UZUtility.dipToPix(num.optInt("y", 0));
                int ww = UZUtility.dipToPix(num.optInt("w", 0));
                int hh = UZUtility.dipToPix(num.optInt("h", 0));
                int textSize=num.optInt("textSize",12);
                String textColor=num.optString("textColor","#FFFFFF");
                if (!textColor.startsWith("#")){
                    textColor="#01000000";
                }
                if(numHidden){
                    shareNum.setVisibility(INVISIBLE);
                }else{
                    shareNum.setVisibility(VISIBLE);
                    shareNum.setTag(1000000+code);
                    shareNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FullSlideView.this.listener != null) {
                                try {
                                    JSONObject back = new JSONObject();
                                    back.put("code", code);
                                    back.put("text", "分享点击事件");
                                    back.put("vid", FullSlideView.this.bean.getVid());
                                    back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                                    FullSlideView.this.listener.onClick(back);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
                    LayoutParams textParams = new LayoutParams(ww, hh);
                    textParams.leftMargin = xx;
                    textParams.topMargin = yy;
                    shareNum.setLayoutParams(textParams);
                    shareNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    shareNum.setTextColor(Color.parseColor(textColor));
                    shareNum.setTextSize(textSize);
                }
            }
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "分享点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Places the avatar and sets its border. The image is loaded later by updateUserInfo, which
     * compares URLs so an unchanged avatar is not reloaded.
     */
    public void updateAvatar(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            avatar.setVisibility(INVISIBLE);
        }else{
            avatar.setVisibility(VISIBLE);
            final int code = style.optInt("code",0);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            // The border width goes to setBorderWidth as given, without dipToPix, unlike the
            // position and size.
            int border=style.optInt("border",0);
            String borderColor=style.optString("borderColor","#FFFFFF");
            if (!borderColor.startsWith("#")){
                borderColor="#01000000";
            }
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            avatar.setLayoutParams(layoutParams);
            avatar.setTag(code);
            avatar.setBorderWidth(border);
            avatar.setBorderColor(Color.parseColor(borderColor));
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code",code);
                            back.put("text","头像点击事件");
                            back.put("vid",bean.getVid());
                            back.put("userInfo",bean.getUserInfo());
                            listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Places the music icon and reports taps on it. The icon image is set by updateUserInfo from
     * userInfo's musicIcon.
     */
    public void updateMusic(JSONObject style, final UZModuleContext mContext) {
        boolean hidden=style.optBoolean("hidden",true);
        if(hidden){
            music.setVisibility(INVISIBLE);
        }else{
            music.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt("x", 0));
            int y = UZUtility.dipToPix(style.optInt("y", 0));
            int w = UZUtility.dipToPix(style.optInt("w", 0));
            int h = UZUtility.dipToPix(style.optInt("h", 0));
            final int code = style.optInt("code",0);
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            music.setLayoutParams(layoutParams);
            music.setTag(code);
            music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            JSONObject back = new JSONObject();
                            back.put("code", code);
                            back.put("text", "旋转音乐点击事件");
                            back.put("vid", FullSlideView.this.bean.getVid());
                            back.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            FullSlideView.this.listener.onClick(back);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies values from the bean's userInfo into the views that are currently visible.
     * setHodeData calls it after each style entry. With no userInfo, nothing changes.
     */
    public void updateUserInfo(UZModuleContext mContext) {
        JSONObject user = bean.getUserInfo();
        try {
            if (user != null){
                String musicIcon = user.optString("musicIcon","");
                String userN = user.optString("userName","");
                // Every value is read with optString and then parsed. So "isLike" may be true or
                // "true", and a count may be 5 or "5". Boolean.parseBoolean treats anything other
                // than "true" as false.
                boolean isSelected = Boolean.parseBoolean(user.optString("isLike","false"));
                boolean isFocus=Boolean.parseBoolean(user.optString("isFocus","false"));
                // All three counts are parsed before any view is touched. A count such as "1.2K"
                // makes parseInt throw, and the catch below then skips every update in this call.
                int cNum = Integer.parseInt(user.optString("commentNum","0"));
                int num = Integer.parseInt(user.optString("likeNum","0"));
                int snum=Integer.parseInt(user.optString("shareNum","0"));
                String avatarUrl = user.optString("avatar","");
                String musicN=user.optString("musicName","");
                String points=user.optString("points","0");
                boolean isLive=Boolean.parseBoolean(user.optString("isLive","false"));
                if (musicName.getVisibility()==VISIBLE){
                    musicName.setText(musicN);
                    // Restarts the marquee that hideAllControls stopped, once the new text is in
                    // place.
                    musicName.startScroll();
                }

                // For a live bean, the follow button is only marked liked and its visibility is
                // not changed. Otherwise, a visible button is hidden when the item is already
                // followed. A hidden button is shown again, unliked, when it is not followed, even
                // if its style asked for hidden.
                if(bean.isLive()){
                    focus.setLiked(true);
                }else{
                    if (focus.getVisibility() == VISIBLE){
                        focus.setLiked(isFocus);
                        if(isFocus){
                            focus.setVisibility(INVISIBLE);
                        }else{
                            focus.setVisibility(VISIBLE);
                        }
                    }else{
                        if(!isFocus){
                            focus.setLiked(false);
                            focus.setVisibility(VISIBLE);
                        }
                    }
                }

                if (userName.getVisibility() == VISIBLE && userN.length() > 0){
                    userName.setText(userN);
                }

                if (like.getVisibility() == VISIBLE){
                    like.setLiked(isSelected);
                    // Counts are written only when above zero. A count of 0 leaves the label's
                    // existing text.
                    if (num > 0){
                        likeNum.setText(getBigNum(num));
                    }
                }

                if (comment.getVisibility() == VISIBLE && cNum > 0){
                    commentNum.setText(getBigNum(cNum));
                }

                if (share.getVisibility() == VISIBLE && snum > 0){
                    shareNum.setText(getBigNum(snum));
                }

                if (avatar.getVisibility() == VISIBLE){
                    String imageUrl = avatar.getImageUrl();
                    // The image is reloaded only when the URL differs from the one the view holds.
                    // Sources starting with "widget" load from a local file, and those starting
                    // with "http" load by URL.
                    if (!imageUrl.equals(avatarUrl)){
                        if (avatarUrl.startsWith("widget")){
                            String realPath = mContext.makeRealPath(avatarUrl);
                            Bitmap bitmap = UZUtility.getLocalImage(realPath);
                            if (bitmap != null) {
                                avatar.setImageBitmap(bitmap);
                            }
                        }else if (avatarUrl.startsWith("http")){
                            avatar.setImageUrl(avatarUrl);
                        }
                    }
                    // Uses the "isLive" flag from userInfo, which is read separately from
                    // bean.isLive() used for the follow button above.
                    avatar.setEnablePlay(isLive);
                }

                if (music.getVisibility() == VISIBLE ){
                    String musicUrl = music.getImageUrl();
                    if (!musicIcon.equals(musicUrl)){
                        if (musicIcon.startsWith("widget")){
                            String realPath = mContext.makeRealPath(musicIcon);
                            Bitmap bitmap = UZUtility.getLocalImage(realPath);
                            if (bitmap != null) {
                                music.setImageBitmap(bitmap);
                            }
                        }else if (musicIcon.startsWith("http")){
                            music.setImageUrl(musicIcon);
                        }
                    }
                }

                // The live block sets the avatar URL on every call. It then switches the follow
                // label between a gray followed look and a pink follow look, and shows the points
                // string as given (default "0").
                if (liveUserInfo.getVisibility() == VISIBLE ){
                    liveAvatar.setImageUrl(avatarUrl);
                    if (isFocus){
                        liveFocus.setBackgroundResource(R.drawable.bg_round_gray);
                        liveFocus.setText("已关注");
                    }else{
                        liveFocus.setBackgroundResource(R.drawable.bg_round_pink);
                        liveFocus.setText("关注");
                    }
                    livePoints.setText(points);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a custom ImageTextButton described by the style. The button reports its own JSON, and
     * this view adds the item's fields before passing it on. It throws JSONException only through
     * what the button setters declare.
     */
    public void addComponent(final JSONObject component, final UZModuleContext uzContext) throws JSONException {
        final int code = component.optInt("code",0);
        // Any child with this code as its tag is removed first. Binding the same code twice
        // replaces the button instead of stacking a second one. A built-in view that carries the
        // same code is removed too.
        View view = findViewWithTag(code);
        if (view != null){
            removeView(view);
        }
        final boolean hidden=component.optBoolean("hidden",true);
        if(!hidden){
            final int x = UZUtility.dipToPix(component.optInt("x", 0));
            final int y = UZUtility.dipToPix(component.optInt("y", 0));
            final int w = UZUtility.dipToPix(component.optInt("w", 0));
            final int h = UZUtility.dipToPix(component.optInt("h", 0));
            // alpha is read as a string and parsed with Float.parseFloat, so "0.5" and 0.5 both
            // work. The default is "1.0".
            final String alpha=component.optString("alpha","1.0");
            final int radius=UZUtility.dipToPix(component.optInt("radius",0));
            final int border=component.optInt("border",0);
            String borderColor=component.optString("borderColor","#01000000");
            String backgroundColor=component.optString("backgroundColor","#01000000");
            if (!borderColor.startsWith("#")){
                borderColor="#01000000";
            }
            if (!backgroundColor.startsWith("#")){
                backgroundColor="#01000000";
            }
            JSONArray pics=component.optJSONArray("pics");
            JSONArray texts=component.optJSONArray("texts");
            ImageTextButton itb=new ImageTextButton(getContext());
            itb.setImageView(pics,uzContext);
            itb.setTextView(texts);
            itb.setBackgroundColor(Color.TRANSPARENT);
            itb.setBackgrundColor(backgroundColor,Float.parseFloat(alpha),code);
            itb.setRadius(radius);
            itb.setStrokeWidth(border);itb.setStrokeColor(Color.parseColor(borderColor));
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            itb.setTag(code);
            if (hidden){
                itb.setVisibility(INVISIBLE);
            }else {
                itb.setVisibility(VISIBLE);
            }
            // Added last, so it draws above the built-in views. hideAllControls removes it on the
            // next bind.
            addView(itb, layoutParams);
            itb.setOnActionListener(new ImageTextButton.OnActionListener() {
                @Override
                public void onClick(JSONObject json) {
                    if (FullSlideView.this.listener != null) {
                        try {
                            // text, vid and userInfo are added to the button's JSON only when a
                            // bean is bound. Without a bean, the JSON is forwarded as the button
                            // built it.
                            if(FullSlideView.this.bean != null){
                                json.put("text", "自定义控件点击事件");
                                json.put("vid", FullSlideView.this.bean.getVid());
                                json.put("userInfo", FullSlideView.this.bean.getUserInfo());
                            }
                            FullSlideView.this.listener.onClick(json);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts below 10000 are printed as they are. Larger counts are divided by 10000, formatted
     * with two decimals and given a "W" suffix. For example, 123456 becomes 12.3456 and prints as
     * "12.35W", and 10000 prints as "1.00W".
     */
    private String getBigNum(int num) {
        String s;
        if (num < 10000) {
            s = num + "";
        }else{
            double m = num/10000.0;
            DecimalFormat df  = new DecimalFormat("#.00");
            s = df.format(m)+"W";
        }
        return s;
    }

    public VideoInfoModel getBean() {
        return bean;
    }

    /**
     * Replaces the bound item without touching any view. Later clicks report the new vid and
     * userInfo, but names and counts stay as they are until updateUserInfo runs.
     */
    public void setBean(VideoInfoModel bean) {
        this.bean = bean;
    }

    /**
     * Plays a received gift in two layers. The gift entry always goes to giftControl. Then a
     * full-screen animation is chosen by the suffix of giftSvga: an SVGA file plays in the SVGA
     * view, and a GIF plays in the GIF view for three seconds. A null gift does nothing.
     */
    public void sendLiveGift(JSONObject gift,UZModuleContext mContext){
        if(gift!=null){
            Gift m=new Gift();
            m.setSendUserPic(gift.optString("avatar",""));
            m.setSendUserName(gift.optString("name",""));
            m.setGiftId(gift.optString("giftId",""));
            m.setGiftImg(gift.optString("giftImg",""));
            m.setGiftSvga(gift.optString("giftSvga",""));
            m.setGiftName(gift.optString("giftName",""));
            // num defaults to 1 here, whereas getGifts defaults it to 0. The send time is the
            // moment this call runs.
            m.setGiftCount(gift.optInt("num",1));
            m.setGiftValue(gift.optDouble("giftValue",0.0));
            m.setSendGiftTime(System.currentTimeMillis());
            m.setCurrentStart(true);
            m.setHitCombo(0);
            if (m.getGiftImg().startsWith("widget")) {
                String realPath = mContext.makeRealPath(m.getGiftImg());
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                if (bitmap != null) {
                    m.setBitmap(bitmap);
                }
            }
            giftControl.loadGift(m);
            // Made visible for every gift, even when giftSvga names a GIF or nothing at all.
            svgaImageView.setVisibility(VISIBLE);
            final String giftImg = m.getGiftSvga();
            if (giftImg.endsWith("svga")) {
                if (giftImg.startsWith("http")) {
                    try {
                        // Parsing finishes in the callback. The animation starts only when parsing
                        // succeeds, and a failed download or parse is ignored.
                        parser.parse(new URL(giftImg), new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                svgaImageView.setVideoItem(videoItem);
                                svgaImageView.startAnimation();
                            }
                            @Override
                            public void onError() {
                            }
                        });
                    } catch (MalformedURLException e) {
                    }
                } else if (giftImg.startsWith("widget")) {
                    String assetUrl = giftImg.replace(":/", "");
                    parser.parse(assetUrl, new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            svgaImageView.setVideoItem(videoItem);
                            svgaImageView.startAnimation();
                        }
                        @Override
                        public void onError() {
                        }
                    });
                }
            }else if (giftImg.endsWith("gif")){
                // Each GIF cancels any hide that is still pending, shows the view, and schedules a
                // new hide 3000 ms later. Two GIFs two seconds apart therefore keep the view up
                // until three seconds after the second one.
                handler.removeCallbacks(runnable);
                gifView.setVisibility(VISIBLE);
                AlxGifHelper.displayImage(giftImg.startsWith("widget") ? mContext.makeRealPath(giftImg) : giftImg,gifView);
                handler.postDelayed(runnable,3000);
            }
        }
    }

    /**
     * Adds one message to the danmaku area. Nothing checks whether updateLiveDanmaku showed it, so
     * messages can pile up in a hidden area.
     */
    public void sendLiveDanmaku(JSONObject message){
        if (message != null){
            Message m = new Message();
            m.setUid(message.optString("uid",""));
            m.setImg(message.optString("avatar",""));m.setName(message.optString("name",""));
            m.setMessage(message.optString("content",""));
            liveMessages.addData(m);
            // The animator starts from a posted runnable, so it runs after the message queue has
            // handled the new item.
            liveMessages.post(new Runnable() {
                @Override
                public void run() {
                    liveMessages.startAnimator();
                }
            });
        }
    }

    /**
     * Appends one chat line, stamped with the local time, and scrolls to it. type defaults to 3,
     * and an icon given as a "widget" path is read into a bitmap.
     */
    public void sendLiveMessage(JSONObject message,UZModuleContext mContext){
        if (message != null && mChatMsgList != null){
            String textColor=message.optString("textColor","#FFFFFF");
            if (!textColor.startsWith("#")){
                textColor="#FFFFFF";
            }
            int type=message.optInt("type",3);
            String icon=message.optString("icon","");
            // "HH:mm" gives 24-hour time, so 3:07 pm prints as "15:07".
            SimpleDateFormat TIME_FORMAT =new SimpleDateFormat("HH:mm");
            TextChatMsg msg = new TextChatMsg();
            msg.setTime(TIME_FORMAT.format(new Date())); msg.setUid(message.optString("uid",""));
            msg.setMsg(message.optString("userMsg","")); msg.setName(message.optString("userName",""));
            msg.setTextColor(textColor);msg.setType(type);msg.setIcon(icon);
            if (icon.startsWith("widget")) {
                String realPath = mContext.makeRealPath(icon);
                Bitmap bitmap = UZUtility.getLocalImage(realPath);
                if (bitmap != null) {
                    msg.setBitmap(bitmap);
                }
            }
            // Nothing is added until updateLiveMessage has run with hidden false (checked above),
            // since that is where the list and adapter are created.
            mChatMsgList.add(msg);
            mChatMsgAdapter.notifyDataSetChanged();
            // The scroll is posted so that it runs after the list has taken in the adapter change.
            // The last row then exists when setSelection asks for it.
            mChatListView.post(new Runnable() {
                @Override
                public void run() {
                    mChatListView.setSelection(mChatMsgList.size()-1);
                }
            });
        }
    }

    /**
     * Replaces the whole member list. ms must not be null. An empty array changes nothing, and
     * nothing is shown until updateLiveMembers has created the adapter. If an element is not an
     * object, the exception is caught and the old list stays.
     */
    public void sendLiveMembers(JSONArray ms){
        if (ms.length()>0&&mAdapter!=null){
            try {
                mAdapter.setDatas(getMembers(ms));
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds members in array order, with an empty string for each missing field. The first
     * element that is not a JSON object throws, and the list is dropped.
     */
    private List<Member> getMembers(JSONArray list)throws JSONException {
        List<Member> members=new ArrayList<>();
        if (list != null && list.length() > 0){
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Member member=new Member();
                member.setAvatar(item.optString("avatar",""));
                member.setName(item.optString("name",""));
                member.setUid(item.optString("uid",""));
                members.add(member);
            }
        }
        return members;

    }
}
