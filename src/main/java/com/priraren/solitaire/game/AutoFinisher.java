package com.priraren.solitaire.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deals easier games (the first ones, and after three losses in a row), and finishes a game whose
 * cards all show by putting every card on its foundation.
 */
public final class AutoFinisher {

    /**
     * Deals the reset table as an easier game: the stock is put in order, so it turns up each
     * suit's cards from the ace.
     */
    public void prepare(Table table) {
        table.deal();
        table.getGameDeck().sortCards();
    }

    /** Deals the reset table as an easier game, like {@link #prepare(Table)}. */
    public void finish(Table table) {
        prepare(table);
    }

    /**
     * Puts every card on its foundation as CardAnimator.autoCollect animates it: a foundation that
     * holds a card keeps its suit, and the empty ones take the unused suits in ascending order.
     * The other piles are left empty and the table complete.
     */
    public void check(Table table) {
        int[] suits = new int[4];
        List<Integer> unmapped = new ArrayList<>();
        List<Integer> suitList = new ArrayList<>(Arrays.asList(0, 1, 2, 3));
        for (int i = 0; i < 4; i++) {
            Card top = table.getFoundations()[i].getCard(0);
            if (top != null) {
                suits[top.getSuit()] = i;
                suitList.remove(Integer.valueOf(top.getSuit()));
            } else {
                unmapped.add(i);
            }
        }
        while (!unmapped.isEmpty()) {
            suits[suitList.remove(0)] = unmapped.remove(0);
        }
        for (CardPile pile : table.getPiles()) {
            pile.clear();
        }
        for (int suit = 0; suit < 4; suit++) {
            CardPile foundation = table.getFoundations()[suits[suit]];
            // Index 0 is the top card, so the king goes in first.
            for (int rank = 12; rank >= 0; rank--) {
                foundation.push(Card.values()[suit * 13 + rank]);
            }
            foundation.setFaceUp(13);
        }
    }
}
