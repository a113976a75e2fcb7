/*
 * Turns the waste back into the deck and undoes that. pickUp only sets the count to the waste size
 * minus one and reports each waste card for flipping. apply prepends the waste onto the deck,
 * leaves the deck face-down and the emptied waste at full face-up count, sorts the deck and
 * deducts up to 100 points. revert moves the deck back onto the waste the same way and restores
 * the score, and drop does nothing; the hand is only cleared.
 */
package com.priraren.solitaire.game;

import java.util.List;

public final class RecycleMove extends AbstractMove {

    /**
     * Creates a move abstraction for recycling the waste.
     */
    public RecycleMove() {
        super();
    }

    @Override
    public int getFromPile() {

        return 11;
    }

    @Override
    public int getToPile() {

        return 12;
    }

    @Override
    public void apply(Table table, CardPile hand, List<Card> cardsToFlip) {

        table.getGameDeck().moveAllTo(table.getWaste());
        table.getGameDeck().setFaceUp(0);
        table.getWaste().setFaceUp(52);

        table.getGameDeck().sortCards();

        // applyScore keeps the running score at or above zero: with 40 points the move scores -40,
        // leaving 0.
        applyScore(-100, table);
    }

    @Override
    public void pickUp(Table table, CardPile hand, List<Card> cardsToFlip) {

        hand.clear();

        setCount(table.getWaste().getSize() - 1);

        CardPile source = table.getWaste();
        for (int slot = 0, size = source.getSize(); slot < size; slot ++) {

            Card card = source.getCard(slot);
            // A null card inside the waste stops the move with NullPointerException before
            // anything is moved.
            if (card == null)
                throw new NullPointerException();
            cardsToFlip.add(card);
        }
    }

    @Override
    public void drop(Table table, CardPile hand, List<Card> cardsToFlip) {

    }

    @Override
    public void revert(Table table, CardPile hand, List<Card> cardsToFlip) {

        hand.clear();
        table.getWaste().moveAllTo(table.getGameDeck());

        table.getGameDeck().setFaceUp(0);
        table.getWaste().setFaceUp(52);

        table.getWaste().sortCards();

        revertScore(table);

        int count = table.getWaste().getSize();

        for (int slot = 0; slot < count; slot ++) {
            Card card = table.getWaste().getCard(slot);
            if (card == null)
                throw new NullPointerException();
            cardsToFlip.add(card);
        }
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        // Hash and equality depend only on the score, so any two recycles with the same deduction
        // are equal.
        result = result * prime + (int) getScore();

        return result;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other)
            return true;
        if (other == null)
            return false;
        if (RecycleMove.class != other.getClass())
            return false;

        AbstractMove castOther = (RecycleMove) other;
        return getScore() == castOther.getScore();
    }

    @Override
    public String toString() {

        return "Recycle waste";
    }

}
