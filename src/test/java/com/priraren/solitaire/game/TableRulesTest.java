/*
 * Checks Table's move rules on hand-built states through findLegalTargets, which lists target
 * piles in ascending order, and canMove. Piles 0 to 3 are foundations, 4 to 10 the tableau, 11 the
 * waste and 12 the stock.
 */
package com.priraren.solitaire.game;

import static com.priraren.solitaire.Tables.empty;
import static com.priraren.solitaire.Tables.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TableRulesTest {

    @Test
    public void foundationsTakeAnAceThenTheNextCardOfItsSuit() {
        Table table = put(put(put(empty(), 1, 1, Card.D1), 4, 1, Card.C1), 5, 1, Card.D2);
        // C1 can go to the three empty foundations (pile 1 already holds D1) or onto D2 on pile 5.
        assertEquals(Arrays.asList(0, 2, 3, 5), table.findLegalTargets(4, Card.C1));
        assertEquals(Collections.singletonList(1), table.findLegalTargets(5, Card.D2));
        assertTrue(table.canMove(4, 0, 0));
        assertTrue(table.canMove(5, 0, 1));
        // An empty foundation takes no D2, and the D1 foundation refuses H2 because the suit
        // differs.
        assertFalse(table.canMove(5, 0, 0));
        put(table, 6, 1, Card.H2);
        assertFalse(table.canMove(6, 0, 1));
    }

    @Test
    public void tableauTakesTheOtherColourOneLowerAndOnlyAKingWhenEmpty() {
        Table table = put(put(put(put(empty(), 4, 1, Card.S10), 5, 1, Card.H9), 6, 1, Card.C9), 7, 1, Card.D13);
        assertEquals(Collections.singletonList(4), table.findLegalTargets(5, Card.H9));
        assertTrue(table.canMove(5, 0, 4));
        // C9 on S10 is refused because both cards are the same colour.
        assertFalse(table.canMove(6, 0, 4));
        // Piles 8 to 10 are empty: only the king may go there.
        assertEquals(Arrays.asList(8, 9, 10), table.findLegalTargets(7, Card.D13));
        assertTrue(table.canMove(7, 0, 8));
        // S10 is no king, so empty pile 8 refuses it.
        assertFalse(table.canMove(4, 0, 8));
    }

    @Test
    public void runsMoveOnlyBetweenTableauPilesAndOnlyTopCardsToFoundations() {
        Table table = put(put(empty(), 4, 2, Card.H1, Card.C2), 5, 1, Card.H3);
        // Index 1 is C2 with H1 on it, a two-card run that pile 5's H3 accepts.
        assertTrue(table.canMove(4, 1, 5));
        assertFalse(table.canMove(4, 1, 0));
        put(table, 11, 52, Card.S5, Card.D6);
        // From the waste, only the top card moves.
        assertFalse(table.canMove(11, 1, 4));
        // A card under the top one is offered no foundation.
        put(table, 0, 1, Card.C1);
        assertEquals(Collections.singletonList(5), table.findLegalTargets(4, Card.C2));
        // A card in the stock has one target, the waste.
        assertEquals(Collections.singletonList(11), table.findLegalTargets(12, Card.S5));
    }
}
