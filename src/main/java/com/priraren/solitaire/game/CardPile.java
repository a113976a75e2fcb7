package com.priraren.solitaire.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Encapsulates a list of cards, typically used as one of the piles.  Backed by a circular
 * array of 52 slots.
 */
public final class CardPile {

    /**
     * Capacity is one deck. Indices wrap modulo 52, so more than 52 cards in one pile would
     * overwrite earlier slots.
     */
    private static final int CARDS = 52;

    /** The slots for cards in the pile. */
    private final Card[] slots;

    /** The index of the head of the list. */
    private int start;

    /** The number of items in the list. */
    private int size;

    /** The number of face-up cards at the head of the pile. */
    private int faceUp;

    /**
     * Creates a pile from the given card list.
     *
     * @param cards are the cards to place into the pile, in order.
     */
    public CardPile(Card... cards) {

        slots = new Card[CARDS];
        // Cards fill from slot 0 with start at 0. More than 52 cards throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(cards, 0, slots, 0, size = cards.length);
    }

    private Card cardAt(int index) {

        // The index is relative to the head. Example: start 50 and index 3 give slot 1.
        return slots[(start + index) % CARDS];
    }

    /**
     * Obtains the card at the given index.
     *
     * @param slot index of the desired card, starting with 0.
     * @return the desired card if present, otherwise null.
     */
    public Card getCard(int slot) {

        return slot < size && slot >= 0 ? cardAt(slot) : null;
    }

    /**
     * Removes all cards from the pile.
     */
    public void clear() {

        // Only the counters are reset, so old slot contents stay but can no longer be reached.
        faceUp = size = 0;
    }

    /**
     * Transfers cards from the head of this pile to the end of the given one.
     *
     * @param picking the number of cards to transfer.
     * @param hand to accept cards.
     */
    public void dealTo(int picking, CardPile hand) {

        // Zero or negative does nothing, and a request larger than the size is cut to the size.
        if (picking <= 0)
            return;
        if (picking > size)
            picking = size;

        // Cards are appended after the hand's last card, keeping their order.
        for (int i = 0, slot = hand.start + hand.size, cursor = start; i < picking; i++, slot ++, cursor ++)
            hand.slots[slot % CARDS] = slots[cursor % CARDS];

        hand.size += picking;
        // Face-up cards sit at the head, so the hand gets the moved face-up ones, overwriting its
        // old count. Example: faceUp 3 and picking 2 leave hand 2 and this pile 1. Picking 5
        // leaves hand 3 and this pile 0.
        hand.faceUp = Math.min(faceUp, picking);

        start = (start + picking) % CARDS;
        // size shrinks inside this call. The face-up count never exceeds what remains, and a
        // negative count becomes zero.
        setFaceUp(Math.min(size -= picking, faceUp - picking));
    }

    /**
     * Places a card at the end of this pile.
     *
     * @param card the individual card to add.
     */
    public void push(Card card) {

        slots[(start + size ++) % CARDS] = card;
    }

    /**
     * Places the cards of the given pile ahead of this pile's cards.
     *
     * @param hand supplies the cards to place.
     */
    public void prependAll(CardPile hand) {

        // This walks backwards from the head, so the hand keeps its order and its last card lands
        // just before the old head.
        int slot = start;

        for (int i = hand.size - 1; i >= 0; i --) {
            if (--slot < 0)
                slot += CARDS;
            slots[slot] = hand.cardAt(i);
        }

        size += hand.size;
        // The hand's cards become the head, so its face-up cards add to those already showing.
        faceUp += hand.faceUp;
        start = slot;
    }

    /**
     * Converts this pile into an equivalent list.
     *
     * @return a new list copied from this pile.
     */
    public List<Card> toList() {
        ArrayList<Card> destination = new ArrayList<>();

         for (int i = 0; i < size; i++) {
             Card cardAt = cardAt(i);
             if (cardAt != null) {
                 destination.add(cardAt);
             }
         }

        return destination;
    }

    /**
     * Defines the number of face-up cards at the head of the pile, never below zero.
     *
     * @param count of visible cards.
     */
    public void setFaceUp(int count) {

        faceUp = count < 0 ? 0 : count;
    }

    /**
     * Places all cards of the given pile ahead of this pile's cards and empties the given pile.
     *
     * @param hand supplies the cards and is emptied.
     */
    public void moveAllTo(CardPile hand) {

        prependAll(hand);
        hand.faceUp = hand.size = 0;
    }

    /**
     * @return the number of cards in the pile.
     */ 
    public int getSize() {

        return size;
    }

    /**
     * @return the number of face-up cards at the head of the pile.
     */
    public int getFaceUp() {

        return faceUp;
    }

    /**
     * Sorts the cards in the pile to their natural order.
     */
    public void sortCards() {

        // Cards are rewritten in place from the head, and the face-up count is left unchanged.
        List<Card> cards = toList();
        Collections.sort(cards);

        int slot = 0;
        for (Card card : cards)
            slots[(start + slot ++) % CARDS] = card;
    }

    /**
     * Shuffles the cards in the pile to a random order.
     */
    public void shuffle() {

        List<Card> cards = toList();
        Collections.shuffle(cards);

        int slot = 0;
        for (Card card : cards)
            slots[(start + slot ++) % CARDS] = card;
    }

    @Override
    public int hashCode() {

        // Adding 1 stops a pile with no face-up cards from always hashing to 0. This is consistent
        // with equals, which compares faceUp and card order.
        return (faceUp + 1) * toList().hashCode();
    }

    @Override
    public boolean equals(Object target) {

        if (!(target instanceof CardPile))
            return false;

        CardPile other = (CardPile) target;

        return faceUp == other.faceUp && toList().equals(other.toList());
    }

    @Override
    public String toString() {

        return toList().toString();
    }

}
