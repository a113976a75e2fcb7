/*
 * Calls AutoFinisher directly on a bare Table: check plays a game whose cards are all in reach
 * onto the foundations, and prepare rearranges a freshly reset table into the easier deal.
 */
package com.priraren.solitaire.game;

import static com.priraren.solitaire.Tables.empty;
import static com.priraren.solitaire.Tables.put;
import static com.priraren.solitaire.Tables.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AutoFinisherTest {

    @Test
    public void checkPutsEveryCardOnItsSuitsFoundation() {
        // Foundation 1 holds spades, so spades stay there; clubs, diamonds and hearts take 0, 2, 3.
        Table table = rest(put(put(empty(), 1, 2, Card.S2, Card.S1), 4, 1, Card.H13), 4);
        new AutoFinisher().check(table);
        assertTrue(table.isComplete());
        assertEquals(Card.C13, table.getFoundations()[0].getCard(0));
        assertEquals(Card.S13, table.getFoundations()[1].getCard(0));
        // Index 12 is the bottom of a full foundation, where S1 already lay.
        assertEquals(Card.S1, table.getFoundations()[1].getCard(12));
        assertEquals(Card.D13, table.getFoundations()[2].getCard(0));
        assertEquals(Card.H13, table.getFoundations()[3].getCard(0));
        assertEquals(0, table.getTableau()[0].getSize());
    }

    @Test
    public void anEasierGameIsDealtWithTheStockInOrder() {
        Table table = new Table();
        // prepare works on a dealt table, so reset comes first.
        table.reset();
        new AutoFinisher().prepare(table);
        assertEquals(7, table.getTableau()[6].getSize());
        List<Card> stock = table.getGameDeck().toList();
        List<Card> sorted = new ArrayList<>(stock);
        sorted.sort(null);
        assertEquals(24, stock.size());
        assertEquals(sorted, stock);
    }
}
