package com.priraren.solitaire.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents actions the player can take to manipulate the table states.
 */
public abstract class AbstractMove implements Move {

    /** One less than the number of cards picked up; -1 until set. */
    private int count = -1;

    /** The score yielded by this move. */
    private long score;

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    /**
     * Processes the score for this move and adds it to the running score for the game.
     *
     * @param newScore is the score for this move, limited so the running score never drops
     *   below zero.
     * @param table provides the current score for player.
     */
    protected final void applyScore(long newScore, Table table) {

        long current = table.getScore();

        // A move can take away at most the current score, so the running score stays at zero or
        // above. Example: score 30 and newScore -100 store -70, and the table drops to 0.
        setScore(Math.max(-current, newScore));
        table.setScore(current + getScore());
    }

    /**
     * Revert the score for this move.
     *
     * @param table provides the current score for player.
     */
    protected final void revertScore(Table table) {

        // This subtracts the clamped value stored by applyScore, so it only undoes a prior apply
        // on this same move.
        table.setScore(table.getScore() - getScore());
    }

    public final void execute(Table table, CardPile hand) {
        List<Card> cardsToFlip = new ArrayList<>();

        if (table == null) {
            throw new NullPointerException();
        }
        if (hand == null) {
            throw new NullPointerException();
        }

        // pickUp must run first, because apply places the cards it left in hand.
        pickUp(table, hand, cardsToFlip);
        apply(table, hand, cardsToFlip);
    }
}
