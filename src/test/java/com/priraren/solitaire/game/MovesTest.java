/*
 * Tests each move type by executing it on a hand-built table with a fresh hand, then checking the
 * score it returns, the table's running score and how revert undoes it. The play helper also
 * records the move in the history, as the game does.
 */
package com.priraren.solitaire.game;

import static com.priraren.solitaire.Tables.empty;
import static com.priraren.solitaire.Tables.put;
import static com.priraren.solitaire.Tables.rest;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MovesTest {

    /**
     * Each move gets its own empty hand, so no cards carry over from one move to the next.
     */
    private static long play(Table table, AbstractMove move) {
        move.execute(table, new CardPile());
        table.getHistory().add(move);
        return move.getScore();
    }

    @Test
    public void eachPileMoveScoresByItsPiles() {
        // The waste holds D1 over S12 over C7, H13 sits on pile 4, and pile 5 holds D2 face up
        // over a hidden C3.
        Table table = put(put(put(empty(), 11, 52, Card.D1, Card.S12, Card.C7), 4, 1, Card.H13), 5, 1, Card.D2, Card.C3);
        assertEquals(10, play(table, new PileMove(11, 0, 0)));  // waste to foundation
        assertEquals(5, play(table, new PileMove(11, 0, 4)));   // waste to tableau
        assertEquals(15, play(table, new PileMove(5, 0, 0)));   // tableau to foundation, C3 turned
        assertEquals(-15, play(table, new PileMove(0, 0, 5)));  // foundation to tableau
        // The table started at 0, so its score is the sum 10 + 5 + 15 - 15 = 15.
        assertEquals(15, table.getScore());
    }

    @Test
    public void recycleTakesAHundredButNoMoreThanTheScore() {
        Table table = put(empty(), 11, 52, Card.C5, Card.D9);
        table.setScore(30);
        RecycleMove recycle = new RecycleMove();
        assertEquals(-30, play(table, recycle));
        assertEquals(0, table.getScore());
        assertEquals(2, table.getGameDeck().getSize());
        assertEquals(0, table.getGameDeck().getFaceUp());
        // revert needs only the table here. A fresh hand and an empty list of turned cards are
        // enough to bring back the 30 points and both waste cards.
        recycle.revert(table, new CardPile(), new ArrayList<Card>());
        assertEquals(30, table.getScore());
        assertEquals(2, table.getWaste().getSize());
    }

    @Test
    public void drawThreeDealsUpToThreeCards() {
        Table table = put(empty(), 12, 0, Card.C5, Card.D9, Card.H2, Card.S7);
        table.setDrawThree(true);
        play(table, new PileMove(12, 0, 11));
        assertEquals(3, table.getWaste().getSize());
        play(table, new PileMove(12, 0, 11));
        // The second deal finds just one card left and moves only that one.
        assertEquals(4, table.getWaste().getSize());
        assertEquals(0, table.getGameDeck().getSize());
    }

    @Test
    public void revertRestoresPilesFaceUpCountsAndScore() {
        Table table = rest(put(put(empty(), 4, 2, Card.H9, Card.S10, Card.D2, Card.C4), 5, 1, Card.H11));
        Table before = rest(put(put(empty(), 4, 2, Card.H9, Card.S10, Card.D2, Card.C4), 5, 1, Card.H11));
        table.setScore(20);
        before.setScore(20);
        PileMove move = new PileMove(4, 1, 5);
        assertEquals(5, play(table, move));
        List<Card> flipped = new ArrayList<>();
        CardPile hand = new CardPile();
        // The move is taken off the history before undoing it, in the order the app uses.
        table.getHistory().pop();
        // drop fills the hand and the list of turned cards that revert then reads, so the two
        // calls must share them and run in this order.
        move.drop(table, hand, flipped);
        move.revert(table, hand, flipped);
        assertEquals(before, table);
        // Reverting also hides D2 again, so pile 4 is back to two face-up cards.
        assertEquals(2, table.getPile(4).getFaceUp());
    }
}
