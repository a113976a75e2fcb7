package com.priraren.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.Table;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the program does and acts on it as a player does. */
public final class Play {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private Play(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // BoardSetupTask draws on a background thread; its onPostExecute puts the cards down.
        await(() -> activity.getCardImage(Card.S13.ordinal()) != null);
        settle();
    }

    public static Play start() {
        return new Play(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Builds the activity again, as a rotation does, keeping the app's files. */
    public Play recreate() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Runs the main looper until the condition holds, waiting for background tasks. */
    public static void await(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app never got there");
        }
    }

    /** Lets the given time pass on the main looper's clock. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets running animations end. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Puts the given table on the board, as the game in play with no history. */
    public Play lay(Table table) {
        activity.getTable().copyFrom(table);
        activity.getTable().setScore(table.getScore());
        activity.getTable().getHistory().clear();
        activity.getCardAnimator().cancelAndLayout();
        settle();
        return this;
    }

    /** The middle of a pile's place on the board, `down` card steps below its origin. */
    public Point at(int pile, int down) {
        Point origin = activity.getBoardLayout().getPileOrigins()[pile];
        Point size = activity.getBoardLayout().getCardSize();
        return new Point(origin.x + size.x / 2, origin.y + size.y / 2 + down * activity.getBoardLayout().getVisibleStep());
    }

    public View card(Card card) {
        return activity.getCardImage(card.ordinal());
    }

    /** The stock's view, named "Deck". */
    public View deck() {
        ViewGroup board = activity.findViewById(ViewIds.effectsView);
        for (int i = 0; i < board.getChildCount(); i++) {
            if (activity.getString(R.string.deck).contentEquals(board.getChildAt(i).getContentDescription())) {
                return board.getChildAt(i);
            }
        }
        throw new AssertionError("no deck view");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        settle();
    }

    /** A drag that the system cancels, as a parent that takes the gesture over does. */
    public void cancelledDrag(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_CANCEL, 100, 100);
        settle();
    }

    /** Drags the card's view so that the finger ends at the board point x, y. */
    public void drag(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, x - view.getX(), y - view.getY());
        touch(view, MotionEvent.ACTION_UP, x - view.getX(), y - view.getY());
        settle();
    }

    public void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    public String scores() {
        return text(ViewIds.score_moves) + ", " + text(ViewIds.score_points) + ", " + text(ViewIds.score_time);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
