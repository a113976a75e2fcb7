/*
 * Runs the game's lifecycle transitions for the activity. A win saves the table and logs it before
 * the auto-collect animation runs. A new game or undo-all resets or rewinds the table, saves it,
 * then plays a gather animation followed by a delayed deal. A shared animating flag is set when
 * these sequences start and cleared only when the deal ends, with the options menu refreshed at
 * each change. It also builds the win-menu fade-in and writes the draw-three and left-hand
 * preferences only when they differ from the current settings.
 */
package com.priraren.solitaire.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.preference.PreferenceManager;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.R;
import com.priraren.solitaire.ViewIds;
import com.priraren.solitaire.listener.Analytics;
import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.Move;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.image.ActivityUtils;
import com.priraren.solitaire.image.SwipeTouchListener;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Controls game-lifecycle actions: win handling, starting a new game, undo-all,
 * the refresh/deal animation sequence, and the play-again menu.
 */
public final class GameFlowController {
    /**
     * Set, together with winMenuShown, only when the win-menu fade-in actually starts, not when
     * the animator is built.
     */
    private View winMenuButton;
    private boolean winMenuShown;
    /**
     * True from the start of a gather/deal or win sequence; cleared by the deal's end listener or
     * by setAnimating.
     */
    private boolean animating;
    private final MainActivity mainActivity;
    private final View scoreView;

    public GameFlowController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Looked up once here and hidden later, when the win menu begins to appear.
        scoreView = mainActivity.findCachedView(ViewIds.scoreView);
    }

    /**
     * Gathers the cards, then deals once the gather ends; the flag is set and the menu refreshed
     * before start, so the menu reflects the whole two-step sequence.
     */
    private void refreshAnimatorAndRedraw() {
        Animator anim = mainActivity.getCardAnimator().createGatherAnimation();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // once the refresh has finished, deal the cards after a short delay
                Animator dealAnim = mainActivity.getCardAnimator().getDeal();
                // The deal waits a third of the animation duration, e.g. 300 gives a 100 ms pause
                // after the refresh.
                dealAnim.setStartDelay(mainActivity.getAnimationDuration() / 3);
                dealAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The only place this sequence clears the flag, after both the gather and
                        // the deal have finished.
                        setAnimating(false);
                        mainActivity.refreshOptionsMenu();
                    }
                });
                dealAnim.start();
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        animating = true;
        mainActivity.refreshOptionsMenu();
        anim.start();
    }

    public void onGameWon() {
        Table table = mainActivity.getTable();
        Animator wonAnim = mainActivity.getCardAnimator().getAutoCollect();
        mainActivity.getStorage().saveTable(table);
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.WON);
        wonAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled collect is handled like a finished one, so the start animation still
                // plays.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ActivityUtils.INSTANCE.playStartAnimation(mainActivity);
            }
        });
        animating = true;
        mainActivity.refreshOptionsMenu();
        wonAnim.start();
    }

    public void startNewGame() {
        Table table = mainActivity.getTable();
        boolean playing;
        // An unfinished table counts as a lost game and is logged before the reset discards it.
        if (!table.isComplete()) {
            Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.LOST);
            playing = true;
        } else {
            playing = false;
        }
        table.reset();
        // Only for an abandoned game whose stored streak for the current draw mode is below -2
        // (e.g. -3, not -2) is the table passed to the auto finisher; otherwise a normal deal
        // follows.
        if (playing && mainActivity.getStorage().loadStats(table.isDrawThree()).getStreak() < -2) {
            mainActivity.getAutoFinisher().finish(table);
        } else {
            table.deal();
        }
        // The timer is cleared and zeroed before saving, so the stored game starts from a fresh
        // clock.
        mainActivity.getGameTimer().reset();
        mainActivity.getGameTimer().setElapsed(0L);
        mainActivity.getStorage().saveTable(table);
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.GAME_STARTED);
        refreshAnimatorAndRedraw();
    }

    public void undoAll() {
        Table table = mainActivity.getTable();
        // With no history there is nothing to rewind, so no save or animation runs.
        if (table.getHistory().isEmpty()) {
            return;
        }
        CardPile dummyPile = new CardPile();
        ArrayList<Card> dummyList = new ArrayList<>();
        // unwind every recorded move back to the initial deal
        while (!table.getHistory().isEmpty()) {
            Move move = table.getHistory().pop();
            // Moves pop newest first; each is dropped and then reverted against a throwaway pile
            // and list, stepping the table back to the initial deal.
            move.drop(table, dummyPile, dummyList);
            move.revert(table, dummyPile, dummyList);
        }

        // Elapsed time comes from the running timer, so undoing everything does not restart the
        // clock.
        table.setElapsedTime(mainActivity.getGameTimer().elapsed());
        mainActivity.getStorage().saveTable(table);

        refreshAnimatorAndRedraw();
    }

    public Animator createWinMenuAnimator() {
        final MaterialButton winMenu = (MaterialButton) mainActivity.findCachedView(ViewIds.menu_new_game_win);
        winMenu.setOnTouchListener(new SwipeTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                startNewGame();
            }
        });
        winMenu.setTranslationY(0.0f);
        // Alpha is zeroed before the button becomes visible, so it never flashes at full opacity
        // before fading in.
        winMenu.setAlpha(0.0f);
        winMenu.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(winMenu, "alpha", 0.0f, 1.0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hiding the score and recording the button wait until the animator starts; the
                // caller must start the returned animator.
                scoreView.setVisibility(View.GONE);
                winMenuButton = winMenu;
                winMenuShown = true;
            }
        });
        return anim;
    }

    public void redraw() {
        mainActivity.refreshOptionsMenu();
    }

    public void setDrawThree(boolean value) {
        // An unchanged value returns early with no write; apply saves the preference
        // asynchronously.
        if (value == mainActivity.getSettingsManager().getPreferences().drawThree) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
        editor.putBoolean(mainActivity.getString(R.string.pref_draw_three), value);
        editor.apply();
    }

    public boolean getAnimating() {
        return animating;
    }

    public void setAnimating(boolean value) {
        animating = value;
    }

    public void setLeftHand(boolean value) {
        // Same early return as setDrawThree, so only a real change is written.
        if (value == mainActivity.getSettingsManager().getPreferences().leftHand) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
        editor.putBoolean(mainActivity.getString(R.string.pref_left_hand), value);
        editor.apply();
    }
}
