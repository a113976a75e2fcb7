/*
 * Saves and restores the game in play and each draw mode's stats as binary files in one folder,
 * writing and reading them field by field with data streams. saveTable and readTable share one
 * layout: score, elapsed time, then each pile's face-up count, card count and card ordinals, then
 * the history as tagged moves. saveStats and loadStats share eight longs. Each writer must keep
 * the order its reader expects. A failed table read falls back to new Table(), a failed stats read
 * to empty stats, and write errors are dropped.
 */
package com.priraren.solitaire.layout;

import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.GameStats;
import com.priraren.solitaire.game.Move;
import com.priraren.solitaire.game.PileMove;
import com.priraren.solitaire.game.RecycleMove;
import com.priraren.solitaire.game.Table;
import com.priraren.solitaire.image.ActivityUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the table of the game in play, with its history so that undo works after a restart, and
 * the stats of each draw mode, as files in the given folder.
 */
public final class GameStorage {

    /**
     * One file holds the game in play, whichever draw mode it uses.
     */
    private static final String TABLE = "table.dat";

    private final File dir;

    public GameStorage(File dir) {
        this.dir = dir;
    }

    /**
     * Each draw mode keeps its stats in its own file.
     */
    private static String statsFile(boolean drawThree) {
        return drawThree ? "stats-draw3.dat" : "stats-draw1.dat";
    }

    /**
     * The saved table, set to the given draw mode. A missing or unreadable file gives a new dealt
     * table.
     */
    public Table loadTable(boolean drawThree) {
        Table table;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(new File(dir, TABLE)));
            table = readTable(in);
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime error lands here, such as a file cut short or a card byte outside
            // Card's range.
            table = new Table();
        } finally {
            ActivityUtils.closeQuietly(in);
        }
        // The mode comes from the caller, not the file, so a loaded game follows the current
        // setting.
        table.setDrawThree(drawThree);
        return table;
    }

    private static Table readTable(DataInputStream in) throws IOException {
        Table table = new Table();
        // Field order here must match saveTable exactly; one mismatch shifts every later read.
        table.setScore(in.readLong());
        table.setElapsedTime(in.readLong());
        // Reads 13 pile records, while saveTable writes one per entry of getPiles, so the two must
        // agree in count and order.
        for (int i = 0; i < 13; i++) {
            CardPile pile = table.getPile(i);
            // Cleared first, so only the saved cards end up in the pile.
            pile.clear();
            int faceUp = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                // Each card is one byte, its ordinal; 0 to 51 fits a signed byte.
                pile.push(Card.values()[in.readByte()]);
            }
            // The face-up count is set once the pile's cards are in place.
            pile.setFaceUp(faceUp);
        }
        for (int n = in.readInt(); n > 0; n--) {
            table.getHistory().add(readMove(in));
        }
        return table;
    }

    private static Move readMove(DataInputStream in) throws IOException {
        // This is the tag writeMove puts first: true for a RecycleMove, false for a PileMove.
        if (in.readBoolean()) {
            RecycleMove recycle = new RecycleMove();
            recycle.setCount(in.readInt());
            recycle.setScore(in.readLong());
            return recycle;
        }
        // The three ints come in the order writeMove writes them, from pile, count, to pile, and
        // are passed to the constructor in that order.
        PileMove move = new PileMove(in.readInt(), in.readInt(), in.readInt());
        move.setPicked(in.readInt());
        move.setScore(in.readLong());
        for (int n = in.readInt(); n > 0; n--) {
            // Each affected entry is a pile index followed by a count.
            move.getAffected().add(new PileMove.PileCount(in.readInt(), in.readInt()));
        }
        return move;
    }

    public void saveTable(Table table) {
        DataOutputStream out = null;
        try {
            // FileOutputStream replaces the old file from the start.
            out = new DataOutputStream(new FileOutputStream(new File(dir, TABLE)));
            out.writeLong(table.getScore());
            out.writeLong(table.getElapsedTime());
            for (CardPile pile : table.getPiles()) {
                out.writeInt(pile.getFaceUp());
                out.writeInt(pile.getSize());
                for (Card card : pile.toList()) {
                    out.writeByte(card.ordinal());
                }
            }
            out.writeInt(table.getHistory().size());
            for (Move move : table.getHistory()) {
                writeMove(move, out);
            }
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(out);
        }
    }

    private static void writeMove(Move move, DataOutputStream out) throws IOException {
        // Anything that is not a RecycleMove takes the PileMove branch below and is cast.
        out.writeBoolean(move instanceof RecycleMove);
        if (move instanceof RecycleMove) {
            out.writeInt(move.getCount());
            out.writeLong(move.getScore());
            return;
        }
        PileMove pileMove = (PileMove) move;
        out.writeInt(pileMove.getFromPile());
        out.writeInt(pileMove.getCount());
        out.writeInt(pileMove.getToPile());
        out.writeInt(pileMove.getPicked());
        out.writeLong(pileMove.getScore());
        out.writeInt(pileMove.getAffected().size());
        for (PileMove.PileCount count : pileMove.getAffected()) {
            out.writeInt(count.getPile());
            out.writeInt(count.getCount());
        }
    }

    /**
     * The stats of the given draw mode; none saved yet, or an unreadable file, gives empty ones.
     */
    public GameStats loadStats(boolean drawThree) {
        GameStats stats = new GameStats();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(new File(dir, statsFile(drawThree))));
            // Filled in a separate object and kept only once all eight longs are read, so a short
            // file gives empty stats rather than half-read ones.
            GameStats read = new GameStats();
            read.setPlays(in.readLong());
            read.setWins(in.readLong());
            read.setStreak(in.readLong());
            read.setFastestTime(in.readLong());
            read.setTotalTime(in.readLong());
            read.setTotalMoves(in.readLong());
            read.setMinMoves(in.readLong());
            read.setHighScore(in.readLong());
            stats = read;
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(in);
        }
        return stats;
    }

    public void saveStats(boolean drawThree, GameStats stats) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(new File(dir, statsFile(drawThree))));
            // The eight longs go in the same order loadStats reads them.
            out.writeLong(stats.getPlays());
            out.writeLong(stats.getWins());
            out.writeLong(stats.getStreak());
            out.writeLong(stats.getFastestTime());
            out.writeLong(stats.getTotalTime());
            out.writeLong(stats.getTotalMoves());
            out.writeLong(stats.getMinMoves());
            out.writeLong(stats.getHighScore());
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(out);
        }
    }
}
