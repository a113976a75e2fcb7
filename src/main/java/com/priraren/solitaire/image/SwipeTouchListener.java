/*
 * Turns touch events into taps and drags. A press records its position; moving more than 20 pixels
 * from it on either axis starts a drag reported from the press point, and later moves report drag
 * positions. Release either ends the drag or reports a tap at the release point. Subclasses must
 * implement onTap; the drag hooks do nothing by default.
 */
package com.priraren.solitaire.image;

import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    /**
     * The press position serves both for the threshold test and as the drag's start point.
     */
    private int downX;
    private int downY;
    private boolean dragging;
    private final int threshold = 20;

    protected abstract void onTap(int x, int y);

    protected void onDragStart(int x, int y) {
    }

    protected void onDrag(int x, int y) {
    }

    protected void onDragEnd() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = Math.round(motionEvent.getX());
        int y = Math.round(motionEvent.getY());
        int action = motionEvent.getAction();
        // Any other action returns false and leaves dragging as it is; the next ACTION_DOWN clears
        // it, as after a cancelled drag.
        if (action == MotionEvent.ACTION_DOWN) {
            this.dragging = false;
            this.downX = x;
            this.downY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            if (this.dragging) {
                this.dragging = false;
                onDragEnd();
            } else {
                onTap(x, y);
            }
        } else if (action != MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            // The threshold is tested per axis, not as a distance: moving 15 on x and 15 on y
            // stays a potential tap.
            if (!this.dragging && (Math.abs(x - this.downX) > this.threshold || Math.abs(y - this.downY) > this.threshold)) {
                this.dragging = true;
                onDragStart(this.downX, this.downY);
            }
            if (this.dragging) {
                onDrag(x, y);
            }
        }
        return true;
    }
}
