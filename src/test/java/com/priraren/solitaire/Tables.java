package com.priraren.solitaire;

import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.Table;

import java.util.EnumSet;
import java.util.Set;

/** Builds tables in a chosen state; piles list their cards top first, as CardPile indexes them. */
public final class Tables {

    /** A table with every pile empty. */
    public static Table empty() {
        Table table = new Table();
        for (CardPile pile : table.getPiles()) {
            pile.clear();
        }
        return table;
    }

    public static Table put(Table table, int pile, int faceUp, Card... topFirst) {
        for (Card card : topFirst) {
            table.getPile(pile).push(card);
        }
        table.getPile(pile).setFaceUp(faceUp);
        return table;
    }

    /** The cards of one suit from rank `from` down to rank `to`, top first. */
    public static Card[] run(int suit, int from, int to) {
        Card[] cards = new Card[from - to + 1];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = Card.values()[suit * 13 + from - 1 - i];
        }
        return cards;
    }

    /** Puts every card not yet on the table into the stock, face down. */
    public static Table rest(Table table) {
        return rest(table, 12);
    }

    /** Puts every card not yet on the table under the given pile's cards, face down. */
    public static Table rest(Table table, int pile) {
        Set<Card> placed = EnumSet.noneOf(Card.class);
        for (CardPile placedPile : table.getPiles()) {
            placed.addAll(placedPile.toList());
        }
        for (Card card : Card.values()) {
            if (!placed.contains(card)) {
                table.getPile(pile).push(card);
            }
        }
        return table;
    }

    private Tables() {
    }
}
