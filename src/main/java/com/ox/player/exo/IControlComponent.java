package com.ox.player.exo;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;

/**
 * A control layer registered with the video controller. It receives the player's play states,
 * player (screen) states and progress, and drives the player through its ControlWrapper.
 */
public interface IControlComponent {

    void attach(@NonNull ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
