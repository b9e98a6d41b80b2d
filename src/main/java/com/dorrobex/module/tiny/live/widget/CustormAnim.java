/*
 * Builds and starts two property animations for a gift banner and returns each one, so a caller
 * can add listeners or cancel it.
 */
package com.dorrobex.module.tiny.live.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The gift banner's animations: sliding in from the left, and a pulse of the combo number.
 */
public class CustormAnim {

    public Animator startAnim(View banner) {
        // Starts one full screen width to the left, so the banner enters from off screen.
        float from = -banner.getResources().getDisplayMetrics().widthPixels;
        Animator anim = ObjectAnimator.ofFloat(banner, "translationX", from, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(400);
        anim.start();
        return anim;
    }

    public Animator comboAnim(View numberView) {
        // Scale goes from 1 to 1.6 and back over 300 ms, about 150 ms each way.
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(numberView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.6f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.6f, 1f));
        anim.setDuration(300);
        anim.start();
        return anim;
    }
}
