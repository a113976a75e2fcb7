/*
 * Drives the app end to end through the Play helper: each test starts MainActivity, often lays out
 * a hand-built table from Tables, then taps, drags or picks menu items and checks the Table model,
 * the card views, the saved GameStats and the score line together. Several tests fetch the live
 * table once and keep asserting on it after later moves or a new deal, so those moves must change
 * that same object in place. Stats are saved and loaded with false, the draw-one mode that a fresh
 * start plays.
 */
package com.priraren.solitaire;

import static com.priraren.solitaire.Tables.empty;
import static com.priraren.solitaire.Tables.put;
import static com.priraren.solitaire.Tables.rest;
import static com.priraren.solitaire.Tables.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.GameStats;
import com.priraren.solitaire.game.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's jobs, each through MainActivity as the app joins its parts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Test
    public void tappingTheStockTurnsOneCardAndRecyclesTheWasteWhenEmpty() {
        // A fresh start deals 24 cards to the stock, which is why one turn leaves 23.
        Play play = Play.start();
        Table table = play.activity.getTable();
        // Index 0 is the top card, so this is the card the tap should turn.
        Card first = table.getGameDeck().getCard(0);
        play.tap(play.deck());
        assertEquals(first, table.getWaste().getCard(0));
        assertEquals(23, table.getGameDeck().getSize());
        // Further cards are turned by a tap on the stock's top card.
        Card second = table.getGameDeck().getCard(0);
        // A tap on the top stock card's own view must turn it just as a tap on the stock view
        // does.
        play.tap(play.card(second));
        assertEquals(second, table.getWaste().getCard(0));
        assertTrue(play.activity.isCardFaceUp(second.ordinal()));
        // The stock's own view turns a card too while the waste holds some.
        Card third = table.getGameDeck().getCard(0);
        play.tap(play.deck());
        assertEquals(third, table.getWaste().getCard(0));
        // After a drag that the system cancels, the card's next touch is a tap again.
        Card fourth = table.getGameDeck().getCard(0);
        // The card stays in the stock after the cancelled drag, so the following tap still finds
        // it on top.
        play.cancelledDrag(play.card(fourth));
        play.tap(play.card(fourth));
        assertEquals(fourth, table.getWaste().getCard(0));

        // The waste holds C5 over D9, S13 sits on pile 4, and rest(…, 5) buries every other card
        // under pile 5, so the stock is empty and the next tap recycles.
        Table drawn = rest(put(put(empty(), 11, 52, Card.C5, Card.D9), 4, 1, Card.S13), 5);
        drawn.setScore(30);
        play.lay(drawn);
        play.tap(play.deck());
        // The recycle moves both waste cards back to the stock. The score drops from 30 to 0,
        // because it loses at most what it holds (MovesTest expects -30 here), and C5 turns face
        // down again.
        assertEquals(0, table.getWaste().getSize());
        assertEquals(2, table.getGameDeck().getSize());
        assertEquals(0, table.getScore());
        assertFalse(play.activity.isCardFaceUp(Card.C5.ordinal()));
    }

    @Test
    public void tappingAnAceSendsItToAFoundation() {
        Play play = Play.start();
        // H1 lies on pile 4 over the hidden C9, and the stock takes every card not placed.
        play.lay(rest(put(put(empty(), 4, 1, Card.H1, Card.C9), 5, 1, Card.D7)));
        play.tap(play.card(Card.H1));
        Table table = play.activity.getTable();
        assertEquals(Card.H1, table.getFoundations()[0].getCard(0));
        // Moving H1 leaves C9 on top of pile 4, and the model and the view must both turn it face
        // up.
        assertEquals(Card.C9, table.getPile(4).getCard(0));
        assertTrue(play.activity.isCardFaceUp(Card.C9.ordinal()));
        assertEquals(play.activity.getBoardLayout().getPileOrigins()[0].x, play.card(Card.H1).getX(), 0.5f);
        // The line reads "1, 15, 0:00": one move, and a score of 15, which is 10 for reaching a
        // foundation plus 5 for turning C9, the split MovesTest shows.
        assertEquals("1, 15, 0:00", play.scores());
    }

    @Test
    public void draggingARunMovesItOnlyOntoALegalPile() {
        Play play = Play.start();
        // Pile 4 holds H9 on S10 with both face up and D2 hidden below, so dragging S10 carries H9
        // with it as a run.
        play.lay(rest(put(put(put(empty(), 4, 2, Card.H9, Card.S10, Card.D2), 5, 1, Card.H11), 6, 1, Card.C11)));
        Table table = play.activity.getTable();
        View s10 = play.card(Card.S10);
        float x = s10.getX(), y = s10.getY();

        Point clubs = play.at(6, 0);
        // C11 on pile 6 refuses S10, so the run stays on pile 4 and the view snaps back to where
        // it started.
        play.drag(s10, clubs.x, clubs.y);
        assertEquals(2, table.getPile(4).getFaceUp());
        assertEquals(Card.S10, table.getPile(4).getCard(1));
        assertEquals(x, s10.getX(), 0.5f);
        assertEquals(y, s10.getY(), 0.5f);

        Point hearts = play.at(5, 0);
        // H11 takes S10. Pile 5 becomes H9, S10, H11 and D2 is turned, which is the whole score of
        // 5, since a move from one tableau pile to another adds nothing.
        play.drag(s10, hearts.x, hearts.y);
        assertEquals(3, table.getPile(5).getSize());
        assertEquals(Card.H9, table.getPile(5).getCard(0));
        assertEquals(Card.D2, table.getPile(4).getCard(0));
        assertEquals(1, table.getPile(4).getFaceUp());
        // H9 is drawn in pile 5's column, at H11's x.
        assertEquals(play.card(Card.H11).getX(), play.card(Card.H9).getX(), 0.5f);
        assertEquals(5, table.getScore());
    }

    @Test
    public void undoTakesBackTheLastMoveAndUndoAllEveryMove() {
        Play play = Play.start();
        play.lay(rest(put(put(empty(), 4, 1, Card.H1, Card.C9), 5, 1, Card.H2)));
        // A second table built the same way gives the state that undo all must return to, kept
        // apart from the one the activity plays on.
        Table start = rest(put(put(empty(), 4, 1, Card.H1, Card.C9), 5, 1, Card.H2));
        play.tap(play.card(Card.H1));
        play.tap(play.card(Card.H2));
        Table table = play.activity.getTable();
        assertEquals(2, table.getFoundations()[0].getSize());

        play.menu(R.id.menu_undo);
        assertEquals(Card.H1, table.getFoundations()[0].getCard(0));
        assertEquals(Card.H2, table.getPile(5).getCard(0));
        // One undo puts H2 back and restores the score to 15, from the first move alone, while the
        // move count stays 1.
        assertEquals("1, 15, 0:00", play.scores());

        play.menu(R.id.menu_undo_all);
        // The checks wait for settle, so undo all is allowed to finish before they look at the
        // table.
        play.settle();
        assertTrue(table.getHistory().isEmpty());
        for (int i = 0; i < 13; i++) {
            assertEquals(start.getPile(i), table.getPile(i));
        }
        assertEquals(0, table.getScore());
        assertTrue(play.activity.isCardFaceUp(Card.H1.ordinal()));
        // Undoing the first move must hide C9 again as well as return H1 to pile 4.
        assertFalse(play.activity.isCardFaceUp(Card.C9.ordinal()));
    }

    @Test
    public void aNewGameCountsTheAbandonedOneAsALoss() {
        Play play = Play.start();
        GameStats afterWins = new GameStats();
        afterWins.setStreak(2);
        // Saving a winning streak of 2 lets the test see a loss reset the streak to -1 rather than
        // just lower it.
        play.activity.getStorage().saveStats(false, afterWins);
        // One move makes the game in progress one that has been played.
        play.tap(play.deck());
        play.menu(R.id.menu_new_game);
        GameStats stats = play.activity.getStorage().loadStats(false);
        assertEquals(1, stats.getPlays());
        assertEquals(0, stats.getWins());
        assertEquals(-1, stats.getStreak());
        Table table = play.activity.getTable();
        assertTrue(table.getHistory().isEmpty());
        assertEquals(24, table.getGameDeck().getSize());
        assertEquals(7, table.getTableau()[6].getSize());
        // The counters return to zero moves, zero score and no time.
        assertEquals("0, 0, 0:00", play.scores());
    }

    @Test
    public void afterThreeLossesInARowTheNextGameIsEasier() {
        Play play = Play.start();
        GameStats stats = new GameStats();
        stats.setPlays(5);
        // One more loss brings the streak to -3, which switches on the easier deal checked below.
        stats.setStreak(-2);
        play.activity.getStorage().saveStats(false, stats);
        play.menu(R.id.menu_new_game);
        assertEquals(-3, play.activity.getStorage().loadStats(false).getStreak());
        List<Card> stock = play.activity.getTable().getGameDeck().toList();
        List<Card> inOrder = new ArrayList<>(stock);
        Collections.sort(inOrder);
        // The easier deal leaves the stock in the enums' natural order, top first.
        assertEquals(inOrder, stock);
    }

    @Test
    public void winningByTheLastMoveShowsNewGameWhichDealsAgain() {
        Play play = Play.start();
        GameStats afterLosses = new GameStats();
        afterLosses.setStreak(-2);
        play.activity.getStorage().saveStats(false, afterLosses);
        // The first three foundations each hold 13 cards, the fourth holds 12, and the only card
        // left is S13 in the waste, so one tap wins.
        Table won = put(put(put(put(empty(), 0, 13, run(0, 13, 1)), 1, 13, run(1, 13, 1)), 2, 13, run(2, 13, 1)), 3, 12, run(3, 12, 1));
        play.lay(put(won, 11, 52, Card.S13));
        play.tap(play.card(Card.S13));
        Table table = play.activity.getTable();
        assertTrue(table.isComplete());
        GameStats stats = play.activity.getStorage().loadStats(false);
        assertEquals(1, stats.getWins());
        // A win after losses restarts the streak at 1 rather than adding to -2.
        assertEquals(1, stats.getStreak());
        View button = play.activity.findViewById(ViewIds.menu_new_game_win);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, play.activity.findViewById(ViewIds.scoreView).getVisibility());
        play.menu(R.id.menu_undo);
        play.menu(R.id.menu_undo_all);
        // Neither undo nor undo all unpicks a won game.
        assertTrue(table.isComplete());

        play.tap(button);
        assertFalse(table.isComplete());
        assertEquals(24, table.getGameDeck().getSize());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, play.activity.findViewById(ViewIds.scoreView).getVisibility());
        // Dealing again from the button does not count the won game a second time, so plays stays
        // at 1.
        assertEquals(1, play.activity.getStorage().loadStats(false).getPlays());
    }

    @Test
    public void aGameWhoseCardsAllShowFinishesItself() {
        Play play = Play.start();
        // Every card lies face up and none is in the stock. put returns the table it is given, so
        // the next two calls add to open without taking the result.
        Table open = put(put(put(empty(), 0, 12, run(0, 12, 1)), 4, 13, run(1, 13, 1)), 5, 1, Card.H13);
        put(open, 6, 12, run(2, 12, 1));
        put(open, 7, 13, run(3, 13, 1));
        play.lay(put(open, 11, 52, Card.C13));
        // A single tap is the only move. Reaching a complete table needs the app to carry every
        // remaining card home by itself, and that counts as a win.
        play.tap(play.card(Card.C13));
        Table table = play.activity.getTable();
        assertTrue(table.isComplete());
        assertEquals(1, play.activity.getStorage().loadStats(false).getWins());
        assertEquals(View.VISIBLE, play.activity.findViewById(ViewIds.menu_new_game_win).getVisibility());
    }

    @Test
    public void drawThreeAndLeftHandReachTheGame() {
        Play play = Play.start();
        int stockX = play.activity.getBoardLayout().getPileOrigins()[12].x;
        play.menu(R.id.menu_draw_three);
        Table table = play.activity.getTable();
        assertTrue(table.isDrawThree());
        // In draw-three mode one tap moves three cards, leaving 21 of the 24.
        play.tap(play.deck());
        assertEquals(3, table.getWaste().getSize());
        assertEquals(21, table.getGameDeck().getSize());

        play.menu(R.id.menu_left_hand);
        assertTrue(play.activity.getSettingsManager().getPreferences().leftHand);
        // Left-hand play mirrors the board, so the stock's origin moves to another x.
        int mirroredX = play.activity.getBoardLayout().getPileOrigins()[12].x;
        assertNotEquals(stockX, mirroredX);
        assertEquals(mirroredX, play.deck().getX(), 0.5f);
        // Both the stock's view and its top card's view follow the new origin.
        assertEquals(mirroredX, play.card(table.getGameDeck().getCard(0)).getX(), 0.5f);
    }

    @Test
    public void aNewBoardSizeLaysTheBoardOutForIt() {
        Play play = Play.start();
        View board = play.activity.findViewById(ViewIds.effectsView);
        // Halving the board's height forces a new layout and a new background bitmap.
        int width = board.getWidth(), height = board.getHeight() / 2;
        board.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The board is bare until the new background is drawn.
        Play.await(() -> board.getBackground() != null && ((BitmapDrawable) board.getBackground()).getBitmap().getHeight() == height);
        play.settle();
        Point size = play.activity.getBoardLayout().getTableSize();
        assertEquals(new Point(width, height), size);
        assertEquals(width, ((BitmapDrawable) board.getBackground()).getBitmap().getWidth());
        Card top = play.activity.getTable().getTableau()[0].getCard(0);
        // Tableau pile 0 is pile 4, so its top card sits at that origin's y after the new layout.
        assertEquals(play.activity.getBoardLayout().getPileOrigins()[4].y, play.card(top).getY(), 0.5f);
        assertEquals(play.activity.getBoardLayout().getPileOrigins()[12].x, play.deck().getX(), 0.5f);
    }

    @Test
    public void aRecreatedActivityShowsTheSameTableAndCanUndo() {
        Play play = Play.start();
        play.tap(play.deck());
        Table before = play.activity.getTable();
        // Recreating the activity must keep both the table and its move history.
        Play again = play.recreate();
        Table after = again.activity.getTable();
        assertEquals(before, after);
        // Card face states are rebuilt from the model, so the turned card shows face up again.
        assertTrue(again.activity.isCardFaceUp(after.getWaste().getCard(0).ordinal()));

        again.menu(R.id.menu_undo);
        assertEquals(0, after.getWaste().getSize());
        // The turn made before recreation can still be undone, which returns the stock to 24.
        assertEquals(24, after.getGameDeck().getSize());
    }

    @Test
    @Config(instrumentedPackages = "com.priraren.solitaire.layout") // the watch reads the looper's clock
    public void pausingKeepsTheClockStill() {
        Play play = Play.start();
        // The clock does not run before the first move, so these 10 s never show.
        play.advance(10_000);
        play.tap(play.deck()); // the first move starts the clock; the tap lets 3 s pass
        play.advance(5_500);
        // 3 s during the tap plus 5.5 s gives 8.5 s, which shows as 0:08 because seconds are cut,
        // not rounded.
        assertEquals("1, 0, 0:08", play.scores());
        play.controller.pause();
        // The 60 s spent paused must not reach the clock.
        play.advance(60_000);
        play.controller.resume();
        play.advance(1_500);
        assertEquals("1, 0, 0:09", play.scores());
    }
}
