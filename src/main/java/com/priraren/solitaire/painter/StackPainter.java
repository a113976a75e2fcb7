/*
 * Draws an empty foundation slot: a translucent outline holding the four suit icons in a diamond,
 * suit 0 at the top, suit 2 at the bottom, and suits 1 and 3 side by side on a middle row.
 */
package com.priraren.solitaire.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public final class StackPainter extends CardPainter {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * CardPainter's drawSlot is private, so this is a separate public method rather than an
     * override, and drawDeck still calls the private one.
     */
    public final void drawSlot(final Point loc, final Canvas canvas) {
        final int at_x = loc.x;
        final int at_y = loc.y;

        if (null != layout) {
            RectF cardRect = new RectF(at_x, at_y,
                    at_x + layout.getCardSize().x, at_y + layout.getCardSize().y);

            canvas.drawRoundRect(cardRect, layout.getPadding().x, layout.getPadding().y, borderPaint);

            // Icons go through glowPaint, whose alpha of 160 makes each bitmap semi-transparent.
            Bitmap icon = layout.getSuitIcons()[0];
            if (null != icon)
                canvas.drawBitmap(icon,
                    at_x + (layout.getCardSize().x - icon.getWidth()) / 2f,
                    at_y + layout.getMargin() / 4f,
                    glowPaint);

            icon = layout.getSuitIcons()[2];
            if (null != icon)
                canvas.drawBitmap(icon,
                    at_x + (layout.getCardSize().x - icon.getWidth()) / 2f,
                    at_y + layout.getCardSize().y - layout.getMargin() - layout.getMargin() / 4,
                    glowPaint);

            // Row top that centers a margin-tall band vertically within the card.
            int here_y = at_y + (layout.getCardSize().y - layout.getMargin()) / 2;

            icon = layout.getSuitIcons()[1];
            if (null != icon)
                canvas.drawBitmap(icon,
                    at_x + layout.getCardSize().x / 2 - icon.getWidth() * 5 / 4,
                    here_y, glowPaint);

            icon = layout.getSuitIcons()[3];
            if (null != icon)
                canvas.drawBitmap(icon,
                    at_x + layout.getCardSize().x / 2 + icon.getWidth() / 4,
                    here_y, glowPaint);
        }
    }
}
