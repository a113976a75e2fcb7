/*
 * Gathers the layout ids of the board, score and welcome views and the win menu's button. Lookups
 * such as findCachedView can then name them from this one class.
 */
package com.priraren.solitaire;

/**
 * The ids of the board layout's views that the code looks up.
 */
public final class ViewIds {
    public static final int effectsView = R.id.effectsView;
    public static final int progressBar = R.id.progressBar;
    public static final int scoreView = R.id.scoreView;
    public static final int score_moves = R.id.score_moves;
    public static final int score_points = R.id.score_points;
    public static final int score_time = R.id.score_time;
    public static final int title_moves = R.id.title_moves;
    public static final int title_points = R.id.title_points;
    public static final int title_time = R.id.title_time;
    public static final int welcomeView = R.id.welcomeView;
    public static final int menu_new_game_win = R.id.menu_new_game_win;

    /**
     * Private, so no instance is made.
     */
    private ViewIds() {
    }
}
