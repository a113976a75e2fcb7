/*
 * Round-trips a played table and per-mode stats through GameStorage in a temporary folder. It
 * checks that history survives so undo still works, and that a missing or unreadable file falls
 * back to a new deal.
 */
package com.priraren.solitaire.layout;

import static com.priraren.solitaire.Tables.empty;
import static com.priraren.solitaire.Tables.put;
import static com.priraren.solitaire.Tables.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priraren.solitaire.game.AbstractMove;
import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.GameStats;
import com.priraren.solitaire.game.Move;
import com.priraren.solitaire.game.PileMove;
import com.priraren.solitaire.game.RecycleMove;
import com.priraren.solitaire.game.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameStorageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The helper undoes the way the game does: it pops the move, then drops and reverts it with a
     * fresh hand and turned-card list.
     */
    private static void undo(Table table) {
        Move move = table.getHistory().pop();
        CardPile hand = new CardPile();
        move.drop(table, hand, new ArrayList<Card>());
        move.revert(table, hand, new ArrayList<Card>());
    }

    @Test
    public void aPlayedTableComesBackWithItsHistorySoUndoStillWorks() {
        Table table = rest(put(put(put(empty(), 11, 52, Card.H1), 4, 2, Card.H9, Card.S10, Card.D2), 5, 1, Card.H11), 6);
        table.setScore(40);
        // The moves run in turn: H1 to a foundation, the H9–S10 run onto H11 (turning D2), and a
        // recycle of the waste, which is now empty.
        for (Move move : new Move[] {new PileMove(11, 0, 0), new PileMove(4, 1, 5), new RecycleMove()}) {
            ((AbstractMove) move).execute(table, new CardPile());
            table.getHistory().add(move);
        }
        table.setElapsedTime(65_000);
        GameStorage storage = new GameStorage(folder.getRoot());
        storage.saveTable(table);

        Table loaded = storage.loadTable(true);
        assertEquals(table, loaded);
        // The argument to loadTable sets the draw-three flag on the table that is read back.
        assertTrue(loaded.isDrawThree());
        undo(table);
        undo(table);
        undo(loaded);
        undo(loaded);
        // Undoing the recycle and the run move on both tables must give equal results, D2's turn
        // included.
        assertEquals(table, loaded);
        assertEquals(2, loaded.getPile(4).getFaceUp());
    }

    @Test
    public void aMissingOrUnreadableFileGivesANewDealtTable() throws IOException {
        GameStorage storage = new GameStorage(folder.getRoot());
        assertEquals(24, storage.loadTable(false).getGameDeck().getSize());
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "table.dat"))) {
            // The file is too short to hold a table, so loading must give up and deal instead.
            out.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 9, 0});
        }
        Table table = storage.loadTable(false);
        assertEquals(24, table.getGameDeck().getSize());
        assertEquals(7, table.getTableau()[6].getSize());
        assertTrue(table.getHistory().isEmpty());
    }

    @Test
    public void statsAreKeptPerDrawMode() {
        GameStorage storage = new GameStorage(folder.getRoot());
        GameStats three = new GameStats();
        three.setPlays(4);
        three.setWins(1);
        three.setStreak(-2);
        three.setFastestTime(90_000);
        storage.saveStats(true, three);
        GameStats loaded = storage.loadStats(true);
        assertEquals(4, loaded.getPlays());
        assertEquals(1, loaded.getWins());
        assertEquals(-2, loaded.getStreak());
        assertEquals(90_000, loaded.getFastestTime());
        // Stats saved for draw three leave the draw-one stats untouched.
        assertEquals(0, storage.loadStats(false).getPlays());
    }
}
