package com.priraren.solitaire.listener;

import android.view.View;

import com.priraren.solitaire.MainActivity;
import com.priraren.solitaire.ViewIds;

/**
 * When a game starts or goes on, hides the win menu's button and shows the score view again.
 */
public final class GameStartListener implements Analytics.AnalyticsLogger {

    private final MainActivity activity;

    public GameStartListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onGameEvent(Analytics.AnalyticsEvent event) {
        activity.findCachedView(ViewIds.menu_new_game_win).setVisibility(View.GONE);
        activity.findCachedView(ViewIds.scoreView).setVisibility(View.VISIBLE);
    }
}
