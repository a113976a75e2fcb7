package com.priraren.solitaire.listener;

import android.os.Handler;
import android.os.Looper;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.layout.Stopwatch;

/**
 * Freezes the clock while the game is paused and resumes it after, and refreshes the score board
 * on each event and every second while the game is shown.
 */
public final class StateChangeListener implements Analytics.AnalyticsLogger, Runnable {

    private static final long TICK = 1000;

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StateChangeListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onGameEvent(Analytics.AnalyticsEvent event) {
        Stopwatch timer = activity.getGameTimer();
        Table table = activity.getTable();
        handler.removeCallbacks(this);
        if (event == Analytics.AnalyticsEvent.PAUSED) {
            timer.freeze();
            table.setElapsedTime(timer.elapsed());
            activity.getStorage().saveTable(table);
        } else {
            // A won game's clock stays frozen.
            if (event == Analytics.AnalyticsEvent.UN_PAUSED && !table.isComplete()) {
                timer.resume();
            }
            handler.postDelayed(this, TICK);
        }
        activity.getStatsManager().update();
    }

    @Override
    public void run() {
        activity.getStatsManager().update();
        handler.postDelayed(this, TICK);
    }
}
