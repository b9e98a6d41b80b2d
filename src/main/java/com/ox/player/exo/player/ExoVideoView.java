/*
 * Plays one URL through a MediaPlayer that is created anew for each opening. mState tracks that
 * player's lifecycle, and setPlayState both stores it and forwards it to the controller. start
 * decides by state whether to open a player, resume, or rewind and play. The TextureView's surface
 * is attached whenever both the surface and the player exist, whichever comes second. Full screen
 * moves this view into the Activity's content view and back, remembering its old parent, index and
 * params.
 */
package com.ox.player.exo.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.controller.SlideFullController;
import com.ox.player.exo.ControlWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Video view playing one URL through the platform MediaPlayer into a TextureView. It reports its
 * play states and screen states to the SlideFullController set on it, loops by itself when
 * looping is on, can keep played http(s) videos in the app's cache folder, and can move itself
 * into the Activity's content view for full screen.
 */
public class ExoVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {

    /**
     * STATE_ codes are play states sent through setPlayState; PLAYER_ codes are screen states sent
     * through setPlayerState. BUFFERING and BUFFERED go to the controller only from onInfo and are
     * never stored in mState.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /**
     * onMeasure crops only for this value; every other scale type fits the video inside the view.
     */
    private static final int SCALE_CENTER_CROP = 5;
    /** URLs being downloaded into the cache, so one URL is fetched once at a time. */
    private static final Set<String> DOWNLOADING = Collections.synchronizedSet(new HashSet<String>());

    private final TextureView mTextureView;
    /**
     * Non-null only while the TextureView's surface exists: set in onSurfaceTextureAvailable,
     * cleared in onSurfaceTextureDestroyed.
     */
    private Surface mSurface;
    private MediaPlayer mPlayer;
    private String mUrl;
    private int mState = STATE_IDLE;
    /**
     * Volume is stored so that applyVolume can give it to each new player; mute sends 0 without
     * losing these values.
     */
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private boolean mMute;
    private float mSpeed = 1f;
    private boolean mLooping;
    private boolean mCacheEnabled;
    private int mScaleType;
    private int mVideoWidth;
    private int mVideoHeight;
    private SlideFullController mController;
    private ControlWrapper mControlWrapper;

    private boolean mFullScreen;
    /**
     * Where the view sat before full screen; stopFullScreen puts it back there.
     */
    private ViewGroup mFormerParent;
    private int mFormerIndex;
    private ViewGroup.LayoutParams mFormerParams;

    public ExoVideoView(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The controller is added after the TextureView, so it is drawn above the video. It also
     * receives the ControlWrapper it uses to drive this view.
     */
    public void setVideoController(SlideFullController controller) {
        mController = controller;
        mControlWrapper = new ControlWrapper(this, controller);
        controller.setControlWrapper(mControlWrapper);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        // Used at the next openPlayer; a player that is already open keeps playing its old source.
        mUrl = url;
    }

    public void start() {
        // Idle or error opens a new player, which onPrepared then plays; prepared or paused
        // resumes; completed rewinds to 0 and plays; preparing and playing need nothing.
        switch (mState) {
            case STATE_IDLE:
            case STATE_ERROR:
                openPlayer();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
                play();
                break;
            case STATE_PLAYBACK_COMPLETED:
                mPlayer.seekTo(0);
                play();
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void replay(boolean resetPosition) {
        // In a playback state this plays from the current position or from 0; otherwise it falls
        // back to start, which opens a player.
        if (isInPlaybackState()) {
            if (resetPosition) {
                mPlayer.seekTo(0);
            }
            play();
        } else {
            start();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mControlWrapper != null) {
            mControlWrapper.stopProgress();
        }
        // A zero size makes onMeasure fill the view again until the next video reports its size.
        mVideoWidth = 0;
        mVideoHeight = 0;
        // After release the state is idle, so the next start opens a fresh player.
        setPlayState(STATE_IDLE);
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mPlayer.seekTo((int) position);
        }
    }

    public long getDuration() {
        // Returns 0 until preparation finishes and after an error or release, so the progress
        // ticker can call it at any time.
        return isInPlaybackState() ? mPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public int[] getVideoSize() {
        return new int[]{mVideoWidth, mVideoHeight};
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        applyVolume();
    }

    public void setMute(boolean mute) {
        mMute = mute;
        applyVolume();
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // Speed is applied only while playing: on a paused player it would start playback.
        if (mState == STATE_PLAYING) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * 0 fits the video in the view keeping its aspect, 5 crops it to fill the view.
     */
    public void setScreenScaleType(int screenScaleType) {
        mScaleType = screenScaleType;
        requestLayout();
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public Bitmap doScreenShot() {
        // Takes the current video frame when the texture is available. Otherwise the view is drawn
        // into a bitmap of at least 1x1, because Bitmap.createBitmap rejects a zero width or
        // height.
        if (mTextureView.isAvailable()) {
            return mTextureView.getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void startFullScreen() {
        if (mFullScreen) {
            return;
        }
        Context context = getContext();
        // A view's context may be a ContextWrapper around the Activity, so wrappers are unwrapped
        // until the Activity is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        mFormerParent = (ViewGroup) getParent();
        if (mFormerParent != null) {
            // The index and params are kept so that stopFullScreen restores the view's place and
            // size among its siblings.
            mFormerIndex = mFormerParent.indexOfChild(this);
            mFormerParams = getLayoutParams();
            mFormerParent.removeView(this);
        }
        // Added last, so the view is drawn above the rest of the Activity's content and fills it.
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullScreen = true;
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (!mFullScreen) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mFormerParent != null) {
            mFormerParent.addView(this, mFormerIndex, mFormerParams);
        }
        mFullScreen = false;
        setPlayerState(PLAYER_NORMAL);
    }

    private void openPlayer() {
        // An earlier player, such as one left behind by an error, is released before a new one
        // replaces it.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        // PREPARING is set before setDataSource, so a failure below goes straight to ERROR and a
        // later start tries again.
        setPlayState(STATE_PREPARING);
        try {
            mPlayer.setDataSource(dataSource());
            // If the surface is not ready yet, onSurfaceTextureAvailable attaches it when it
            // appears.
            if (mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            // Gives the new player the stored volume and mute.
            applyVolume();
            // prepareAsync returns at once; onPrepared later records the video size and starts
            // playback.
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            L.e("open " + mUrl + ": " + e);
            setPlayState(STATE_ERROR);
        }
    }

    /**
     * The cached file of the URL when there is one; else the URL itself, whose download into the
     * cache starts when caching is on.
     */
    private String dataSource() {
        // When caching is off, or the source is not http(s) (for example a local path), the URL
        // goes to the player unchanged.
        if (!mCacheEnabled || !(mUrl.startsWith("http://") || mUrl.startsWith("https://"))) {
            return mUrl;
        }
        // The file name is the URL's hashCode in hex inside a video-cache folder, so the same URL
        // always maps to the same file.
        File file = new File(new File(getContext().getCacheDir(), "video-cache"),
                Integer.toHexString(mUrl.hashCode()));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // This opening still streams from the network; the cached file is used only by a later
        // opening that finds it complete.
        download(mUrl, file);
        return mUrl;
    }

    private static void download(final String url, final File file) {
        // add returns false while the URL is already downloading, so several openings of the same
        // URL start only one download.
        if (!DOWNLOADING.add(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download goes to a .tmp file that is renamed only after the copy ends, so
                // dataSource never finds a partly written video under the final name.
                File temp = new File(file.getPath() + ".tmp");
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream; until then each chunk of up to
                        // 8 KB is copied.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    temp.renameTo(file);
                } catch (IOException e) {
                    L.e("cache " + url + ": " + e);
                    // The partial file is removed on failure, so a later opening can start a new
                    // download.
                    temp.delete();
                } finally {
                    // Removed in finally, so after success or failure a later opening may download
                    // the URL again.
                    DOWNLOADING.remove(url);
                }
            }
        }).start();
    }

    private void play() {
        mPlayer.start();
        // A stored non-default speed is applied again each time playback starts; at speed 1 the
        // call is skipped.
        if (mSpeed != 1f) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
        setPlayState(STATE_PLAYING);
    }

    private void applyVolume() {
        if (mPlayer != null) {
            mPlayer.setVolume(mMute ? 0 : mLeftVolume, mMute ? 0 : mRightVolume);
        }
    }

    private boolean isInPlaybackState() {
        // A playback state means that a player exists and has finished preparing; only then are
        // seek, duration and position passed to it.
        return mPlayer != null && mState != STATE_IDLE && mState != STATE_ERROR
                && mState != STATE_PREPARING;
    }

    private void setPlayState(int state) {
        mState = state;
        if (mController != null) {
            mController.setPlayState(state);
        }
    }

    private void setPlayerState(int state) {
        if (mController != null) {
            mController.setPlayerState(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size feeds onMeasure and getVideoSize; requestLayout after play then resizes the
        // texture to it.
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        setPlayState(STATE_PREPARED);
        play();
        requestLayout();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the ticker so that no later tick overwrites the final progress sent below.
        mControlWrapper.stopProgress();
        // One last tick at the end, so the components see the whole video played.
        int duration = mp.getDuration();
        mController.setProgress(duration, duration);
        setPlayState(STATE_PLAYBACK_COMPLETED);
        // Looping restarts through start, which sees PLAYBACK_COMPLETED and rewinds to 0 before
        // playing.
        if (mLooping) {
            start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e("error " + what + "," + extra);
        setPlayState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering is reported without changing the state, which stays playing.
        if (mController != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mController.setPlayState(STATE_BUFFERING);
        } else if (mController != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mController.setPlayState(STATE_BUFFERED);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size the TextureView from the video: fit inside the view, or cover it for center crop.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            float sx = (float) width / mVideoWidth;
            float sy = (float) height / mVideoHeight;
            // View 1080x1920 and video 1920x1080: sx is 0.5625 and sy 1.778. Fit takes 0.5625 and
            // gives a 1080x608 texture; crop takes 1.778 and gives 3413x1920, which the centered
            // texture lets overflow on both sides.
            float scale = mScaleType == SCALE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
            lp.width = Math.round(mVideoWidth * scale);
            lp.height = Math.round(mVideoHeight * scale);
        }
        // super measures the children with the params just set, so they must be set before this
        // call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the texture; a player that already exists gets it at once, and
        // openPlayer gives it to any later one.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached first so that it stops rendering into the surface before it is
        // released.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
