package com.priraren.solitaire.listener;

import com.priraren.solitaire.MainActivity;

/**
 * Records each finished game, won or abandoned, in its draw mode's stats.
 */
public final class WinLossListener implements Analytics.AnalyticsLogger {

    private final MainActivity activity;

    public WinLossListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onGameEvent(Analytics.AnalyticsEvent event) {
        activity.getStatsManager().record();
    }
}
