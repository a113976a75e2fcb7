/*
 * Draws single cards and card piles onto an Android canvas, taking card size, padding, margin,
 * back image and suit icons from the board layout. setLayout must run before drawing gives any
 * result: it builds the shade gradient and text sizes from the layout, and the drawing helpers
 * return without painting while layout is null. drawDeck is the public entry and chooses between
 * an empty outline, a face-down slot and a face-up card from the pile's counts. A face-up card is
 * painted in layers: white fill, rank label, corner icon, a large suit image loaded through
 * BitmapLoader, then outline and shade.
 */
package com.priraren.solitaire.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.priraren.solitaire.R;
import com.priraren.solitaire.game.Card;
import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.image.BitmapLoader;
import com.priraren.solitaire.layout.BoardLayout;

public class CardPainter extends BasePainter {
    /**
     * Semi-transparent white stroke, alpha 160 of 255, used for empty-slot outlines.
     */
    public Paint borderPaint;
    public Paint glowPaint;
    private final Paint shadePaint;
    private final Paint fillPaint;
    private final Paint redTextPaint;
    private final Paint blackTextPaint;
    private final Paint outlinePaint;

    /**
     * Reused by every drawCard call instead of allocating a rectangle per card.
     */
    private final RectF cardRect = new RectF();
    private final RectF topHalfRect = new RectF();

    public CardPainter() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(160);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Copied before the stroke width is set below, so glowPaint keeps the white alpha-160
        // settings but not the 5-pixel width.
        glowPaint = new Paint(borderPaint);
        glowPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(5);

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setAntiAlias(true);
        shadePaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        redTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTextPaint.setAntiAlias(true);
        redTextPaint.setColor(Color.RED);

        blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setColor(Color.BLACK);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    // 13 cards per suit, so the card's ordinal picks the suit image
    private int suitDrawable(final int ordinal) {
        // Integer division groups ordinals by thirteen, for example ordinal 27 gives 2 and suit2;
        // ordinals of 39 and above all fall to suit3.
        switch (ordinal / 13) {
            case 0: return R.drawable.suit0;
            case 1: return R.drawable.suit1;
            case 2: return R.drawable.suit2;
            default: return R.drawable.suit3;
        }
    }

    private void drawSlotAt(final int at_x, final int at_y, final Canvas canvas) {
        if (null == layout)
            return;

        RectF cardRect = new RectF(at_x, at_y,
            at_x + layout.getCardSize().x, at_y + layout.getCardSize().y);

        // A back image is drawn unscaled at the slot's top-left corner; without one, a white
        // rounded card crossed by two diagonals inset by the padding is drawn instead.
        if (null != layout.getBackImage()) {
            Bitmap bitmap = layout.getBackImage();
            canvas.drawBitmap(bitmap, at_x, at_y, null);
        } else {
            // Padding x and y double as the corner radii here and in every other rounded
            // rectangle.
            canvas.drawRoundRect(cardRect, layout.getPadding().x, layout.getPadding().y, fillPaint);
            canvas.drawLine(at_x + layout.getPadding().x, at_y + layout.getPadding().y,
                at_x + layout.getCardSize().x - layout.getPadding().x,
                at_y + layout.getCardSize().y - layout.getPadding().y, outlinePaint);
            canvas.drawLine(at_x + layout.getPadding().x,
                at_y + layout.getCardSize().y - layout.getPadding().y,
                at_x + layout.getCardSize().x - layout.getPadding().x,
                at_y + layout.getPadding().y, outlinePaint);
        }

        // Outline and shade are drawn over either variant, so the gradient also darkens a back
        // image.
        canvas.drawRoundRect(cardRect, layout.getPadding().x, layout.getPadding().y, outlinePaint);
        canvas.drawRoundRect(cardRect, layout.getPadding().x, layout.getPadding().y, shadePaint);
    }

    private void drawSlot(Point loc, Canvas canvas) {
        drawSlotAt(loc.x, loc.y, canvas);
    }

    private void drawCard(Card card, final int at_x, final int at_y, final Canvas canvas) {
        if (null != layout) {
            cardRect.set(at_x, at_y,
                    at_x + layout.getCardSize().x,
                    at_y + layout.getCardSize().y);
            topHalfRect.set(at_x, at_y,
                    at_x + layout.getCardSize().x,
                    at_y + layout.getCardSize().y / 2f);

            canvas.drawRoundRect(cardRect,
                    layout.getPadding().x, layout.getPadding().y, fillPaint);

            // Label text is sized to the margin in setLayout, so a baseline 4 pixels above the
            // margin keeps it inside the top band.
            int baseline = at_y + layout.getMargin() - 4;
            canvas.drawText(card.getLabel(),
                    at_x + 2, baseline, card.isRed() ? redTextPaint : blackTextPaint);

            // getSuit() indexes the icon array directly; a null icon ends the draw here, leaving
            // fill and label without suit image, outline or shade.
            Bitmap icon = layout.getSuitIcons()[card.getSuit()];
            if (null != icon) {
                canvas.drawBitmap(icon,
                        at_x + layout.getCardSize().x - icon.getWidth() - 4, at_y + 4, null);
            } else return;

            // the large suit image fills the width left beside the corner icon
            int suitWidth = layout.getCardSize().x - icon.getWidth();
            // Centers the large image: with card width 100 and icon width 20, suitWidth is 80 and
            // suit_x is at_x + 10.
            int suit_x = at_x + (layout.getCardSize().x - suitWidth) / 2;
            int suitRes = suitDrawable(card.ordinal());
            if (null != resources) {
                Bitmap suitBitmap = BitmapLoader.INSTANCE.loadScaledResource(suitRes, suitWidth, -1, resources);
                if (null != suitBitmap) {
                    // Centers the image vertically between the label baseline and the card bottom:
                    // card height 140, baseline 20 below at_y and image height 60 give (140 + 20 -
                    // 60) / 2 = 50, so it spans 50 to 110 around the midpoint 80.
                    canvas.drawBitmap(suitBitmap,
                            suit_x,
                            (layout.getCardSize().y + baseline - at_y - suitBitmap.getHeight()) / 2f + at_y,
                            null);
                }
            }

            cardRect.top = at_y;
            canvas.drawRoundRect(cardRect,
                    layout.getPadding().x, layout.getPadding().y, outlinePaint);

            // Shade goes last so its gradient lies over everything drawn on the card.
            canvas.drawRoundRect(cardRect, layout.getPadding().x, layout.getPadding().y, shadePaint);
        }
    }

    private void drawCardAt(Card card, Point loc, Canvas canvas) {
        drawCard(card, loc.x, loc.y, canvas);
    }

    private void drawEmptySlot(Point loc, Canvas canvas) {
        if (null != layout) {
            RectF slot = new RectF(loc.x, loc.y,
                    loc.x + layout.getCardSize().x, loc.y + layout.getCardSize().y);

            // Only the translucent border is stroked, with no fill, so the table shows through an
            // empty pile.
            canvas.drawRoundRect(slot, layout.getPadding().x, layout.getPadding().y, borderPaint);
        }
    }

    @Override
    public void setLayout(BoardLayout layout) {
        super.setLayout(layout);
        // Gradient stops: transparent out to half the radius, then darkening to translucent black
        // at the edge; the radius equals the card height.
        float[] position = new float[] {0.5f, 0.99f};

        shadePaint.setShader(new RadialGradient(3 * layout.getCardSize().x / 5f,
                layout.getCardSize().y / 10f,
                layout.getCardSize().y, new int[] {0x0, 0x40000000}, position, Shader.TileMode.CLAMP));

        // setLayout reads layout without a null check, so passing null throws here rather than
        // clearing the layout.
        blackTextPaint.setTextSize(layout.getMargin());
        blackTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        redTextPaint.setTextSize(layout.getMargin());
        redTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        glowPaint.setTextSize(layout.getMargin());
    }

    public final void drawDeck(final CardPile deck, final Point loc, final Canvas canvas) {
        // An empty pile gets only an outline, a pile with no face-up cards gets the back or
        // placeholder, and otherwise the card at index 0 is drawn face up.
        if (0 == deck.getSize()) {
            drawEmptySlot(loc, canvas);
        } else if (0 == deck.getFaceUp()) {
            drawSlot(loc, canvas);
        } else {
            drawCardAt(deck.getCard(0), loc, canvas);
        }
    }
}
