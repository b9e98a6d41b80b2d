package com.ox.player.exo;

import android.os.Handler;
import android.os.Looper;

import com.dorrobex.module.tiny.controller.SlideFullController;
import com.ox.player.exo.player.ExoVideoView;

/**
 * Gives control components access to the player: play/pause toggling, video size, scale type,
 * and a progress ticker that sends (duration, position) to the controller's components about once
 * a second on the main thread.
 */
public class ControlWrapper {
    private final ExoVideoView mPlayer;
    private final SlideFullController mController;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            int position = (int) mPlayer.getCurrentPosition();
            mController.setProgress((int) mPlayer.getDuration(), position);
            // Aim at the next whole second of the video.
            mHandler.postDelayed(this, 1000 - position % 1000);
        }
    };

    public ControlWrapper(ExoVideoView player, SlideFullController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public void startProgress() {
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void stopProgress() {
        mHandler.removeCallbacks(mProgressTask);
    }

    public int[] getVideoSize() {
        return mPlayer.getVideoSize();
    }

    public void setScreenScaleType(int screenScaleType) {
        mPlayer.setScreenScaleType(screenScaleType);
    }
}
