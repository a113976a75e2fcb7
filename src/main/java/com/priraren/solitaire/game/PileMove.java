/*
 * Moves cards between numbered piles and undoes the move. pickUp deals getCount() + 1 cards from
 * the head of the source into the hand and keeps that number in picked. apply prepends the hand
 * onto the destination, turns up a newly bared source card, records the face-up counts to restore
 * in affected, and scores the move. drop deals picked cards back off the destination into the
 * hand, and revert prepends the hand onto the source, restores the recorded counts and takes back
 * the score; both rely on picked and affected left by an earlier pickUp and apply.
 */
package com.priraren.solitaire.game;

import java.util.ArrayList;
import java.util.List;

public final class PileMove extends AbstractMove {

    /** The pile from which cards are taken. */
    private final int fromPile;

    /** The pile to which cards are placed. */
    private int toPile = -1;

    /** The number of cards picked up from the source pile. */
    private int picked;

    /** Face-up counts per pile, restored when the move is reverted. */
    private List<PileCount> affected = new ArrayList<>();

    /**
     * Creates a move abstraction.
     *
     * @param fromPile of the source pile.
     * @param picking the count for this move.
     * @param toPile of the destination pile.
     */
    public PileMove(int fromPile, int picking, int toPile) {

        this.fromPile = fromPile;
        this.toPile = -1;
        setCount(picking);

        setToPile(toPile);
    }

    /**
     * Moves out of pile 11 earn 10 into a pile below 4 and 5 anywhere else; a pile below 4 onto a
     * tableau costs 15; otherwise a tableau onto a pile below 4 earns 10, plus 5 when the source's
     * face-down count changed, so such a move that bares a card scores 15.
     */
    private long scoreFor(int previousUnexposed, int newUnexposed) {

        if (getFromPile() == 11) {
            // Cards taken from the waste.
            return getToPile() < 4 ? 10 : 5;
        }

        if (getFromPile() < 4 && Table.columns.isTableau(getToPile())) {
            return -15;
        }

        long score = 0;

        if (Table.columns.isTableau(getFromPile()) && getToPile() < 4) {
            score += 10;
        }

        // Add 5 points when the source tableau pile got a card turned over.
        if (previousUnexposed != newUnexposed) {
            // Adds 5 for each entry naming the source pile; apply records such an entry whenever
            // the destination is not 11.
            for (PileCount entry : affected) {
                if (getFromPile() == entry.getPile() && Table.columns.isTableau(getFromPile())) {
                    score += 5;
                }
            }
        }

        return score;
    }

    @Override
    public int getToPile() {

        return toPile;
    }

    @Override
    public void apply(Table table, CardPile hand, List<Card> cardsToFlip) {

        CardPile source = table.getPile(getFromPile());
        // Face-down count of the source after pickUp removed the cards, before any card is turned
        // up below.
        int previousUnexposed = source.getSize() - source.getFaceUp();

        CardPile destination = table.getPile(getToPile());
        // moveAllTo prepends the hand onto the destination and empties the hand, so the moved
        // cards become its head.
        destination.moveAllTo(hand);

        affected = new ArrayList<>();

        if (getToPile() == 11) {

            // 52 is a pile's full capacity, so every waste card counts as face-up; revert sets the
            // waste back to 52 and pile 12 to 0 from these entries.
            table.getWaste().setFaceUp(52);

            affected.add(new PileCount(11, 52));
            affected.add(new PileCount(12, 0));
        }
        else {

            // Face-up count before pickUp when every picked card was face-up: 2 face-up with 2
            // picked leaves 0, so 2 is recorded.
            affected.add(new PileCount(getFromPile(), source.getFaceUp() + picked));
            // A source left with cards but none face-up gets its head card turned up and reported
            // for rendering; pile 12 is never turned up here.
            if (getFromPile() != 12 && source.getSize() > 0 && source.getFaceUp() == 0) {

                source.setFaceUp(1);

                Card flipped = source.getCard(0);
                if (flipped != null)
                    cardsToFlip.add(flipped);
            }

            // Subtracts picked to get the destination's face-up count before the hand arrived,
            // since moveAllTo added the hand's face-up count.
            affected.add(new PileCount(getToPile(), destination.getFaceUp() - picked));
        }

        // A turned-up card makes the two counts differ, e.g. 3 face-down before and 2 after, which
        // earns the extra 5.
        applyScore(scoreFor(previousUnexposed, source.getSize() - source.getFaceUp()), table);
    }

    @Override
    public int getFromPile() {

        return fromPile;
    }

    public final void setPicked(int picked) {

        this.picked = picked;
    }

    @Override
    public void pickUp(Table table, CardPile hand, List<Card> cardsToFlip) {

        CardPile source = table.getPile(getFromPile());

        // Deck to waste normally moves one card. In draw-three mode, up to three move, limited by
        // deck size. Example: a deck of 2 gives count 1, so 2 cards.
        boolean fromDeck = getFromPile() == 12 && getToPile() == 11;
        if (fromDeck) {
            // An empty deck gives count -1, so picked is 0 and nothing is dealt.
            setCount(table.isDrawThree() ? Math.min(2, source.getSize() - 1) : 0);
        }

        hand.clear();
        source.dealTo(picked = (getCount() + 1), hand);

        if (fromDeck) {
            // Deck draws are sorted and made fully face-up, and every drawn card is reported for
            // flipping.
            hand.sortCards();

            hand.setFaceUp(picked);
            cardsToFlip.addAll(hand.toList());
        }
    }

    public void setToPile(int toPile) {

        this.toPile = toPile;
    }

    @Override
    public void drop(Table table, CardPile hand, List<Card> cardsToFlip) {

        hand.clear();
        CardPile destination = table.getPile(getToPile());
        // Takes the picked cards back off the destination's head, where apply prepended them.
        destination.dealTo(picked, hand);

        if (Table.columns.isTableau(getFromPile()) && affected != null) {

            for (PileCount entry : affected) {
                // A recorded count equal to the number picked means pickUp left the source with no
                // face-up cards, so apply turned up its head card; that card is reported so it can
                // be shown turning back.
                if (entry.getPile() == getFromPile() && entry.getCount() == getCount() + 1) {
                    if (table.getPile(getFromPile()).getSize() > 0) {

                        Card flipped = table.getPile(getFromPile()).getCard(0);
                        if (flipped != null)
                            cardsToFlip.add(flipped);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void revert(Table table, CardPile hand, List<Card> cardsToFlip) {

        boolean fromDeck = (getFromPile() == 12 && getToPile() == 11);
        // Deck draws are sorted again and reported so they can be shown turning face-down.
        if (fromDeck) {
            hand.sortCards();
            cardsToFlip.addAll(hand.toList());
        }

        table.getPile(getFromPile()).moveAllTo(hand);

        // These counts replace the ones moveAllTo just added, which also turns the card flipped by
        // apply back down.
        if (affected != null) {
            for (PileCount entry : affected)
                table.getPile(entry.getPile()).setFaceUp(entry.getCount());
        }

        revertScore(table);
    }

    /**
     * @return the picked
     */
    public final int getPicked() {

        return picked;
    }

    /**
     * @return the affected
     */
    public final List<PileCount> getAffected() {

        return affected;
    }

    /**
     * Hash and equality cover count, picked, affected, score and both piles, so moves match only
     * when pickUp and apply left the same state; the score is cast to int here.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        result = result * prime + getCount();
        result = result * prime + picked;
        result = result * prime + (affected != null ? affected.hashCode() : 0);
        result = result * prime + (int) getScore();
        result = result * prime + getFromPile();
        result = result * prime + getToPile();

        return result;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other)
            return true;
        if (other == null)
            return false;
        if (PileMove.class != other.getClass())
            return false;

        PileMove castOther = (PileMove) other;

        if (getCount() != castOther.getCount())
            return false;
        if (picked != castOther.picked)
            return false;

        if (affected == null) {
            if (castOther.affected != null)
                return false;
        }
        else if (!affected.equals(castOther.affected))
            return false;

        if (getScore() != castOther.getScore())
            return false;
        return getFromPile() == castOther.getFromPile() && getToPile() == castOther.getToPile();
    }

    @Override
    public String toString() {

        // A move from pile 5 with count 2 to pile 0 prints "5[2] -> 0".
        return getFromPile() + "[" + getCount() + "] -> " + getToPile();
    }

    /**
     * A pile index paired with a face-up count.
     */
    public static final class PileCount {

        private final int pile;

        private final int count;

        /**
         * pile is a pile index and count the face-up count revert sets on it.
         */
        public PileCount(int pile, int count) {
            this.pile = pile;
            this.count = count;
        }

        /**
         * @return the pile
         */
        public final int getPile() {
            return pile;
        }

        /**
         * @return the count
         */
        public final int getCount() {
            return count;
        }

        @Override
        public int hashCode() {

            final int prime = 31;
            int result = 1;

            result = result * prime + pile;
            result = result * prime + count;

            return result;
        }

        @Override
        public boolean equals(Object other) {

            if (this == other)
                return true;
            if (other == null)
                return false;
            if (PileCount.class != other.getClass())
                return false;

            PileCount castOther = (PileCount) other;

            return pile == castOther.pile && count == castOther.count;
        }
    }

}
