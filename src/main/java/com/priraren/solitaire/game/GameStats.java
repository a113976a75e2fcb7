/*
 * Keeps running statistics across games: update folds one finished Table into the counters. Every
 * game counts as played and adds its elapsed time, plus its history size as moves, while wins,
 * fewest moves, fastest time and high score change only for a completed table. Each counter also
 * has a plain getter and setter, so values can be assigned directly without going through update.
 */
package com.priraren.solitaire.game;

public final class GameStats {

    private long plays;

    private long wins;

    /**
     * Signed run length: positive for consecutive wins, negative for consecutive losses.
     */
    private long streak;

    private long fastestTime;

    private long totalTime;

    private long totalMoves;

    /**
     * Zero means no win recorded yet, so the first win always sets it.
     */
    private long minMoves;

    private long highScore;

    public final long getMinMoves() {
        return minMoves;
    }

    public final void setMinMoves(long moves) {
        minMoves = moves;
    }

    /**
     * Counts the game as played and adds its time and moves. A completed game also counts as a win
     * and may set the fewest moves, the fastest time and the high score.
     */
    public final void update(Table table) {

        ++plays;

        totalTime += table.getElapsedTime();
        totalMoves += table.getHistory().size();

        // A win after losses restarts the run at 1, and a loss after wins restarts it at -1; for
        // example streak -2 then a win gives max(0, -2) + 1 = 1, and streak 3 then a loss gives
        // min(0, 3) - 1 = -1.
        streak = table.isComplete() ? Math.max(0L, streak) + 1 : Math.min(0L, streak) - 1;
        if (table.isComplete()) {

            ++wins;

            if (minMoves == 0 || minMoves > table.getHistory().size())
                minMoves = table.getHistory().size();

            // 0 means no win recorded yet.
            if (fastestTime == 0 || fastestTime > table.getElapsedTime())
                fastestTime = table.getElapsedTime();

            // Only ever raised, and only by completed games.
            if (highScore < table.getScore())
                highScore = table.getScore();
        }
    }


    public final long getHighScore() {
        return highScore;
    }

    public final void setHighScore(long highScore) {
        this.highScore = highScore;
    }

    public final long getFastestTime() {
        return fastestTime;
    }

    public final void setFastestTime(long fastest) {
        fastestTime = fastest;
    }

    public final long getPlays() {
        return plays;
    }

    public final void setPlays(long plays) {
        this.plays = plays;
    }

    public final long getWins() {
        return wins;
    }

    public final void setWins(long successes) {
        wins = successes;
    }

    public final long getStreak() {
        return streak;
    }

    public final void setStreak(long unbroken) {
        streak = unbroken;
    }

    public final long getTotalTime() {
        return totalTime;
    }

    public final void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public final long getTotalMoves() {
        return totalMoves;
    }

    public final void setTotalMoves(long totalMoves) {
        this.totalMoves = totalMoves;
    }
}
