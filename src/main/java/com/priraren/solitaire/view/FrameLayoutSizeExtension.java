package com.priraren.solitaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priraren.solitaire.MainActivity;

/**
 * The board's view: tells the activity each time its size changes, so the board is laid out for
 * the new size.
 */
public final class FrameLayoutSizeExtension extends FrameLayout {

    public FrameLayoutSizeExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the board is not re-laid in the middle of this layout pass.
        if (w > 0 && h > 0) {
            post(((MainActivity) getContext())::notifyResized);
        }
    }
}
