package com.priraren.solitaire.view;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.game.GameStats;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.layout.Stopwatch;

/**
 * Follows the game in play: records it once in its draw mode's stats when it ends, and keeps the
 * score board up to date.
 */
public final class StatsManager {

    private final MainActivity activity;
    private ScoreBoard scoreBoard;
    /** Set while the game in play is not yet recorded. */
    private boolean active = true;

    public StatsManager(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /** Begins a new game; its clock is returned, to be frozen until the first move. */
    public Stopwatch newGame() {
        active = true;
        return activity.getGameTimer();
    }

    public boolean isActive() {
        return active;
    }

    public void update() {
        if (scoreBoard == null) {
            scoreBoard = new ScoreBoard(activity);
        }
        scoreBoard.refresh();
    }

    /** Records the game in play, won or not, in its draw mode's stats; only once a game. */
    public void record() {
        if (!active) {
            return;
        }
        active = false;
        Table table = activity.getTable();
        table.setElapsedTime(activity.getGameTimer().elapsed());
        GameStats stats = activity.getStorage().loadStats(table.isDrawThree());
        stats.update(table);
        activity.getStorage().saveStats(table.isDrawThree(), stats);
        update();
    }

    /** The win sequence's part: the cards' flip-out, once the won table is recorded. */
    public Animator createAnimator(AnimatorSet cards, Table table) {
        if (table.isComplete()) {
            record();
        }
        return cards;
    }
}
