/*
 * Holds small shared helpers: closing streams while ignoring IOException, reading a boolean
 * preference by string resource key, and a sequence on a MainActivity that submits scores and then
 * combines flip-out, stats and win-menu animators.
 */
package com.priraren.solitaire.image;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.animation.GameFlowController;

import java.io.Closeable;
import java.io.IOException;

public final class ActivityUtils {
    public static final ActivityUtils INSTANCE = new ActivityUtils();

    public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The key string comes from resolving keyResId through the context and is read from the
     * default shared preferences; a missing key reads as false.
     */
    public static final boolean getBooleanPref(int keyResId, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(keyResId), false);
    }

    /**
     * Scores are submitted before any animator is built. The flip-out set gets a one-second start
     * delay and is handed to the stats animator together with the table. Nothing is started unless
     * getGame() is non-null and returns a non-null win-menu animator.
     */
    public final void playStartAnimation(MainActivity mainActivity) {
        mainActivity.submitAllScores();
        AnimatorSet set = mainActivity.getCardAnimator().createFlipOutAnimation();
        set.setStartDelay(1000);
        Animator statsAnimator = mainActivity.getStatsManager().createAnimator(set, mainActivity.getTable());
        GameFlowController game = mainActivity.getGame();
        Animator createWinMenuAnimator = game != null ? game.createWinMenuAnimator() : null;
        if (createWinMenuAnimator != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(statsAnimator, createWinMenuAnimator);
            // The duration is five times getAnimationDuration(), in milliseconds.
            animatorSet.setDuration(mainActivity.getAnimationDuration() * 5);
            animatorSet.start();
        }
    }

    private ActivityUtils() {
    }
}
