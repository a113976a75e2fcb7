/*
 * Runs the activity under Robolectric and checks the first launch's deal. It looks at the seven
 * tableau piles, the stock, the board's child views and a zeroed score board.
 */
package com.priraren.solitaire;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchDealsTheBoard() {
        Play play = Play.start();
        Table table = play.activity.getTable();
        for (int i = 0; i < 7; i++) {
            CardPile pile = table.getTableau()[i];
            // Pile i holds i + 1 cards with only its top one face up and shown so: 1 to 7 cards,
            // 28 in all.
            assertEquals(i + 1, pile.getSize());
            assertEquals(1, pile.getFaceUp());
            assertEquals(true, play.activity.isCardFaceUp(pile.getCard(0).ordinal()));
        }
        // 52 - 28 = 24 cards are left for the stock.
        assertEquals(24, table.getGameDeck().getSize());
        ViewGroup board = play.activity.findViewById(ViewIds.effectsView);
        // One view per card plus one more child.
        assertEquals(52 + 1, board.getChildCount());
        // Moves, points and time, as Play.scores joins them, all start at zero.
        assertEquals("0, 0, 0:00", play.scores());
    }
}
