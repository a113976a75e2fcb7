/*
 * Stand-in for a scores service. MainActivity.submitAllScores() hands the scores on, but no scores
 * service is named anywhere in the app's code, so there is none to reach: this plain stand-in only
 * writes what it is given to the log, and nothing leaves the device.
 */
package com.priraren.solitaire.scores;

import android.util.Log;

import com.priraren.solitaire.game.GameStats;

public final class ScoresService {

    public static void submit(boolean drawThree, GameStats stats) {
        Log.i("ScoresService", (drawThree ? "draw three: " : "draw one: ") + stats.getWins() + " wins, best score " + stats.getHighScore()
                + ", fastest " + stats.getFastestTime() + " ms, fewest moves " + stats.getMinMoves());
    }

    private ScoresService() {
    }
}
