package com.priraren.solitaire.game;

public final class GameStats {

    private long moves;

    private long wins;

    private long streak;

    private long minScore;

    private long totalScore;

    private long totalCards;

    private long minMoves;

    private long maxFoundation;

    public final long getMinMoves() {
        return minMoves;
    }

    public final void setMinMoves(long moves) {
        minMoves = moves;
    }

    /**
     * moves counts calls. totalScore sums elapsed time and totalCards sums history sizes, whatever
     * the names suggest.
     */
    public final void update(Table table) {

        ++moves;

        totalScore += table.getElapsedTime();
        totalCards += table.getHistory().size();

        // Positive values count consecutive completions and negative values count consecutive
        // failures. A change of outcome restarts at 1 or -1. Example: streak 3 followed by a
        // failure gives -1.
        streak = table.isComplete() ? Math.max(0L, streak) + 1 : Math.min(0L, streak) - 1;
        if (table.isComplete()) {

            ++wins;

            // 0 means no win recorded yet, so the first win always sets it.
            if (minMoves == 0 || minMoves > table.getHistory().size())
                minMoves = table.getHistory().size();

            // minScore holds the shortest elapsed time among wins, with 0 meaning none.
            if (minScore == 0 || minScore > table.getElapsedTime())
                minScore = table.getElapsedTime();

            if (maxFoundation < table.getScore())
                maxFoundation = table.getScore();
        }
    }


    public final long getMaxFoundation() {
        return maxFoundation;
    }

    public final void setMaxFoundation(long highScore) {
        maxFoundation = highScore;
    }

    public final long getMinScore() {
        return minScore;
    }

    public final void setMinScore(long fastest) {
        minScore = fastest;
    }

    public final long getMoves() {
        return moves;
    }

    public final void setMoves(long plays) {
        moves = plays;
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

    public final long getTotalScore() {
        return totalScore;
    }

    public final void setTotalScore(long totalScore) {
        this.totalScore = totalScore;
    }

    public final long getTotalCards() {
        return totalCards;
    }

    public final void setTotalCards(long totalCards) {
        this.totalCards = totalCards;
    }
}
