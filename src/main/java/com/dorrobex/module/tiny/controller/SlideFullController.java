package com.dorrobex.module.tiny.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Video controller of the slide feed. It sits over the video inside the player view, holds the
 * control components and passes them the player's play states, player states and progress. A
 * private component is the current page's own control layer: adding one drops the earlier ones.
 */
public class SlideFullController extends FrameLayout {
    /** Components mapped to their isPrivate flag, in the order added. */
    private final Map<IControlComponent, Boolean> mComponents = new LinkedHashMap<>();
    private ControlWrapper mControlWrapper;

    public SlideFullController(Context context) {
        super(context);
    }

    /**
     * Called by the player when this controller is set on it.
     */
    public void setControlWrapper(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        for (IControlComponent component : mComponents.keySet()) {
            component.attach(controlWrapper);
        }
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (isPrivate) {
            Iterator<Map.Entry<IControlComponent, Boolean>> it = mComponents.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue()) {
                    it.remove();
                }
            }
        }
        mComponents.put(component, isPrivate);
        if (mControlWrapper != null) {
            component.attach(mControlWrapper);
        }
        if (!isPrivate) {
            addView(component.getView());
        }
    }

    public void setPlayState(int playState) {
        for (IControlComponent component : components()) {
            component.onPlayStateChanged(playState);
        }
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent component : components()) {
            component.onPlayerStateChanged(playerState);
        }
    }

    public void setProgress(int duration, int position) {
        for (IControlComponent component : components()) {
            component.setProgress(duration, position);
        }
    }

    /** A copy, so a callback may add components while the states are sent. */
    private List<IControlComponent> components() {
        return new ArrayList<>(mComponents.keySet());
    }
}
