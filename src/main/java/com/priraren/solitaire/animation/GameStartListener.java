/*
 * Logs the game-started analytics event when the animation it listens to ends, such as the welcome
 * fade-out.
 */
package com.priraren.solitaire.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.priraren.solitaire.listener.Analytics;

public final class GameStartListener extends AnimatorListenerAdapter {
    GameStartListener() {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.GAME_STARTED);
    }
}
