package com.priraren.solitaire.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * Represents an entire solitaire table, including all its piles.
 * <p>
 * Storage:
 * Foundations are flattened on positions [0, 3]
 * Tables are flattened on position [4, 10]
 * Waste is at [11]
 * Game deck is at [12]
 */
public final class Table {

    private final Stack<Move> history = new Stack<>();

    private CardPile[] foundations;
    private CardPile[] tableau;
    private CardPile waste;
    private CardPile gameDeck;
    
    private long score;
    private long elapsedTime;
    private long seed = -1;
    private boolean drawThree;

    public Table() {
        reset();
        deal();
    }

    public final void setSeed(final long seed) {
        this.seed = seed;
    }

    /**
     * Copies every pile and the draw-three mode of the given table onto this one.
     */
    public final void copyFrom(final Table table) {
        // Only the 13 piles and the draw-three flag are copied; score, elapsed time, seed and
        // history keep their current values.
        for (int i = 0; i < 13; i++) {
            getPile(i).clear();
            getPile(i).prependAll(table.getPile(i));
        }
        drawThree = table.drawThree;
    }

    /**
     * Returns a list of all pile indeces that the given card can be moved to.
     * Foundations are only considered when the card is on top of its pile.
     */
    public final List<Integer> findLegalTargets(final int from, final Card card) {
        // The game deck can only be dealt onto the waste
        if (from == 12)
            return Collections.singletonList(11);

        final CardPile[] piles = getPiles();
        final List<Integer> targets = new ArrayList<>();

        // Only the top card of a pile may go onto a foundation
        if (piles[from].getCard(0) == card) {
            for (int i = 0; i < 4; i++) {
                final CardPile pile = piles[i];
                // A foundation is kept when it is empty and the card is an ace, or when its top
                // card has the same suit and a rank one lower.
                if ((pile.getSize() != 0 || card.getRank() != 1) && 
                        (pile.getSize() <= 0 || 
                        pile.getCard(0).getSuit() != card.getSuit() || 
                        pile.getCard(0).getRank() + 1 != card.getRank())) 
                        continue;
                targets.add(i);
            }
        }

        // Check for pure legality of a move onto every tableau
        for (int i = 4; i <= 10; i++) {
            final CardPile pile = piles[i];
            if (pile.getSize() == 0) {
                if (card.getRank() != 13)
                    continue;
            } else if (!(pile.getCard(0).isRed() ^ card.isRed()) || 
                    pile.getCard(0).getRank() != card.getRank() + 1) {
                continue;
            }
            targets.add(i);
        }
        return targets;
    }

    /**
     * Returns the current pile at the given position.
     * Positions are in the range {@link #getPiles()} will have.
     */
    public final CardPile getPile(final int pos) {
        return getPiles()[pos];
    }

    /**
     * Checks if the given card, and all cards below it, are possible to move onto the target pile.
     */
    public final boolean canMove(final int from, final int index, final int to) {
        // Index 0 is the top card, so moving the card at index also carries every card above it;
        // index 2 moves three cards.
        final int size = index + 1;

        // Runs of several cards may only move between tableau piles
        if (size > 1 && (!columns.isTableau(from) || !columns.isTableau(to)))
            return false;

        final Card card = getPile(from).getCard(index);
        final CardPile target = getPile(to);

        // Checking a move on foundations
        if (to < 4 && size == 1)
            if (target.getSize() == 0) {
                if (card == null || card.getRank() != 1)
                    return false;
            } else {
                if (target.getCard(0).getSuit() != card.getSuit())
                    return false;
                if (target.getCard(0).getRank() + 1 != card.getRank())
                    return false;
            }

        // Checking a move on tableau
        else if (columns.isTableau(to))
            if (target.getSize() == 0) {
                return card.getRank() == 13;
            } else {
                return card.isRed() ^ target.getCard(0).isRed() && target.getCard(0).getRank() == card.getRank() + 1;
            }

        else
            return false;
        // Reached only from the foundation branch, once every foundation check has passed.
        return true;
    }

    /**
     * Returns the position and index of the given card.
     * <p>
     * Returns an array of two elements, the first being the pile it is on and the second its position in it.
     * If the card is not found anywhere on the table, the first element is past the last pile.
     */
    public final int[] findCard(final Card card) {
        final int[] position = new int[]{0, 0};
        final CardPile[] piles = getPiles();
        for (position[0] = 0; position[0] < piles.length; position[0]++) // Check every pile
            for (position[1] = 0; position[1] < piles[position[0]].getSize(); position[1]++) // Check every card
                if (piles[position[0]].getCard(position[1]) == card) // Compare memory locations
                    return position;
        // If the card is nowhere on the table, the loops leave the first element at 13 and the
        // second at the game deck's size, so callers must check the first element before indexing.
        return position;
    }

    /**
     * Returns the pile representation of this table.
     */
    public final CardPile[] getPiles() {
        // Builds a new array on every call. Changing the array changes nothing on the table, but
        // the piles in it are the table's own objects.
        return new CardPile[]{
                foundations[0], foundations[1], foundations[2], foundations[3],
                tableau[0], tableau[1], tableau[2], tableau[3], tableau[4], tableau[5], tableau[6],
                waste, gameDeck
        };
    }

    public final long getSeed() {
        return seed;
    }

    public final void setScore(final long score) {
        // A negative score is stored as 0.
        if (score < 0) // Safety.
            this.score = 0;
        else
            this.score = score;
    }

    public final void setElapsedTime(final long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public final CardPile[] getFoundations() {
        return foundations;
    }

    public final CardPile getGameDeck() {
        return gameDeck;
    }

    public final Stack<Move> getHistory() {
        return history;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (Table.class != obj.getClass())
            return false;
        final Table other = (Table) obj;
        // Equality covers the piles, history, score and elapsed time, but not seed or draw-three
        // mode.
        if (!Arrays.equals(foundations, other.foundations))
            return false;
        if (!gameDeck.equals(other.gameDeck))
            return false;
        if (!history.equals(other.history))
            return false;
        if (score != other.score)
            return false;
        if (!Arrays.equals(tableau, other.tableau))
            return false;
        if (elapsedTime != other.elapsedTime)
            return false;
        return waste.equals(other.waste);
    }

    public final long getScore() {
        return score;
    }

    /**
     * Finds every legal move on the table.
     * <p>
     * Recycle will only appear once the game deck is empty and the waste is not.
     */
    public final List<Move> availableMoves() {
        final CardPile[] piles = getPiles();
        final List<Move> moves = new ArrayList<>();

        // Check for moves from every pile
        for (int i = 0; i < piles.length; i++) {
            final CardPile pile = piles[i];
            if (pile.getSize() == 0)
                continue;
            if (columns.isTableau(i)) {
                final int faceUp = pile.getFaceUp();
                // Every face-up card can start a run, so each index below getFaceUp() is tried as
                // a move source; other piles only offer their top card.
                for (int j = 0; j < faceUp; j++)
                    for (final int target : findLegalTargets(i, pile.getCard(j)))
                        moves.add(new PileMove(i, j, target));
            } else {
                for (final int target : findLegalTargets(i, pile.getCard(0)))
                    moves.add(new PileMove(i, 0, target));
            }
        }
        
        // Check for recycle
        if (waste.getSize() > 0 && gameDeck.getSize() == 0)
            moves.add(new RecycleMove());
        return moves;
    }

    public final CardPile[] getTableau() {
        return tableau;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(foundations);
        result = prime * result + gameDeck.hashCode();
        result = prime * result + history.hashCode();
        // The cast keeps only the low 32 bits of score, which still gives equal tables equal
        // hashes.
        result = prime * result + (int) score;
        result = prime * result + Arrays.hashCode(tableau);
        result = prime * result + (int) (elapsedTime ^ (elapsedTime >>> 32));
        result = prime * result + waste.hashCode();
        return result;
    }
    
    public final long getElapsedTime() {
        return elapsedTime;
    }

    public final CardPile getWaste() {
        return waste;
    }

    /**
     * Deals a new triangular dealt card game.
     */
    public final void deal() {
        // Round i deals one card to each pile from i on, so pile j ends with j+1 cards, 28 in all.
        // Pile i gets no more cards after its own round, so its top card can be turned face up
        // here.
        for (int i = 0; i < 7; i++) {
            for (int j = i; j < 7; j++)
                gameDeck.dealTo(1, tableau[j]);
            tableau[i].setFaceUp(1);
            tableau[i].sortCards();
        }
    }

    public final boolean isDrawThree() {
        return drawThree;
    }

    /**
     * Checks if the current table is completely filled.
     */
    public final boolean isComplete() {
        for (final CardPile c : foundations)
            if (c.getSize() != 13)
                return false;
        return true;
    }

    /**
     * Resets the table to be entirely empty.
     */
    public final void reset() {
        // Seed and draw-three mode are left unchanged by a reset.
        history.clear();

        // The deck gets its own copy of the values array before it is shuffled.
        gameDeck = new CardPile(Arrays.copyOf(Card.values(), Card.values().length));
        waste = new CardPile();
        foundations = new CardPile[]{new CardPile(), new CardPile(), new CardPile(), new CardPile()};
        tableau = new CardPile[]{
            new CardPile(), new CardPile(), new CardPile(), new CardPile(), new CardPile(), new CardPile(), new CardPile()
        };
        gameDeck.shuffle();
        
        elapsedTime = 0;
        score = 0;
    }

    public final void setDrawThree(final boolean drawThree) {
        this.drawThree = drawThree;
    }

    public @Override String toString() {
        final StringBuilder b = new StringBuilder("\n");

        // Keep printing rows while any tableau still has cards, and always for the foundation rows
        int found;
        // After row i, c is nonzero when any tableau had a card in that row or the old i was below
        // 4. So rows 0 to 4 always print, printing stops at the first later empty row, and it
        // never goes past 52 rows.
        for (int i = 0, c = 1; c != 0 && i < 52; c = found | (i++ < 4 ? 1 : 0)) {
            if (i < 4)
                b.append(Objects.toString(foundations[i].getCard(0), "[]"));
            b.append("\t\t");
            found = 0;
            for (final CardPile pile : tableau) {
                // Rows count from the bottom of each pile, since index 0 is the top card. With 5
                // cards, row 0 reads index 4 and row 4 reads index 0. A negative index means the
                // pile has no card in this row.
                final int index = pile.getSize() - i - 1;
                final Card card = pile.getCard(index);
                if (card != null) {
                    // Cards at indices below getFaceUp() are face up; the rest get a "^" prefix to
                    // mark them face down.
                    b.append(index < pile.getFaceUp() ? card : "^" + card);
                    found = 1;
                }
                b.append('\t');
            }
            if (i == 0) {
                b.append('\t');
                b.append(Objects.toString(waste.getCard(0), "[]"));
                b.append('\t');
                final Card top = gameDeck.getCard(0);
                b.append(top == null ? "[]" : "^" + top);
            }
            b.append('\n');
        }
        return b.toString();
    }

    public static final Columns columns = new Columns();

    public static final class Columns {
        private Columns() {
        }

        public final boolean isTableau(final int index) {
            return index >= 4 && index < 11;
        }
    }
}
