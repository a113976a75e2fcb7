package com.priraren.solitaire.game;

import java.util.List;

/**
 * Represents actions the player can take to manipulate the table states.
 */
public interface Move {

    /**
     * Indicates which pile this move takes cards from.
     *
     * @return the pile number for the source pile.
     */
    int getFromPile();

    /**
     * Indicates which pile this move places onto.
     *
     * @return the pile number for the destination pile.
     */
    int getToPile();

    /**
     * Indicates the count of this move; the cards picked up are one more than this.
     *
     * @return the count for this move.
     */
    int getCount();

    /**
     * Indicates the score assigned to this move once applied. A negative value implies that
     * points are being deducted.
     *
     * @return the score assigned to this move.
     */
    long getScore();

    /**
     * Places the cards in hand onto the destination pile and updates face-up state and score.
     *
     * @param table provides current cards by pile.
     * @param hand contains the cards picked up during {@link #pickUp(Table, CardPile, List)}.
     * @param toFlip receives cards exposed for animation / rendering.
     */
    void apply(Table table, CardPile hand, List<Card> toFlip);

    /**
     * Takes the moved cards back from the destination pile into the hand.
     *
     * @param table provides current cards by pile.
     * @param hand receives the cards taken back.
     * @param toFlip receives cards exposed for animation / rendering.
     */
    void drop(Table table, CardPile hand, List<Card> toFlip);

    /**
     * Picks up the cards for this move from the source pile into the hand.
     *
     * @param table provides current cards by pile.
     * @param hand receives the cards for this move.
     * @param toFlip receives cards exposed for animation / rendering.
     */
    void pickUp(Table table, CardPile hand, List<Card> toFlip);

    /**
     * Returns the cards in hand to the source pile, restoring face-up counts and the score.
     *
     * @param table provides current cards by pile.
     * @param hand contains the cards to return.
     * @param toFlip receives cards exposed for animation / rendering.
     */
    void revert(Table table, CardPile hand, List<Card> toFlip);
}
