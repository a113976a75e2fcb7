package com.priraren.solitaire.animation;

import android.animation.ObjectAnimator;
import android.widget.FrameLayout;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.ViewIds;

public final class WelcomeAnimator {
    public WelcomeAnimator(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Fades the welcome view from opaque to transparent over the animation duration in ms, then
     * logs the game start.
     */
    public void fadeOutWelcome() {
        ObjectAnimator appear = ObjectAnimator.ofFloat((FrameLayout) mainActivity.findCachedView(
                ViewIds.welcomeView), "alpha", 1.0f, 0.0f);
        appear.setDuration(mainActivity.getAnimationDuration());
        appear.addListener(new GameStartListener());
        appear.start();
    }

    private final MainActivity mainActivity;
}
