package com.priraren.solitaire.game;

/**
 * The 52 cards, 13 a suit in the order clubs, diamonds, hearts, spades, each suit from ace to
 * king. The name is the suit's letter and the rank, so H1 is the ace of hearts.
 */
public enum Card {
    C1, C2, C3, C4, C5, C6, C7, C8, C9, C10, C11, C12, C13,
    D1, D2, D3, D4, D5, D6, D7, D8, D9, D10, D11, D12, D13,
    H1, H2, H3, H4, H5, H6, H7, H8, H9, H10, H11, H12, H13,
    S1, S2, S3, S4, S5, S6, S7, S8, S9, S10, S11, S12, S13;

    private static final String[] LABELS = {
        "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"
    };

    private static final String[] RANK_NAMES = {
        "Ace", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Jack", "Queen", "King"
    };

    /** 1 for an ace up to 13 for a king. */
    public int getRank() {
        return ordinal() % 13 + 1;
    }

    /** 0 clubs, 1 diamonds, 2 hearts, 3 spades. */
    public int getSuit() {
        return ordinal() / 13;
    }

    public boolean isRed() {
        return getSuit() == 1 || getSuit() == 2;
    }

    /** The text in the card's corner, such as "A" or "10". */
    public String getLabel() {
        return LABELS[getRank() - 1];
    }

    /** The start of the card's description; the suit's name follows it. */
    public String getRankName() {
        return RANK_NAMES[getRank() - 1] + " of ";
    }
}
