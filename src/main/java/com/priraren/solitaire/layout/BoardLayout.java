/*
 * Computes where every pile of a seven-column solitaire table sits on screen and maps touch points
 * back to piles. computeLayout must run first for a given table size. It fills the shared card
 * size, spacing, offset, padding and margin, plus the thirteen pile origins, which the getters,
 * stackOffset and LayoutHelper.hitTest then read. The single static LayoutHelper does the size and
 * spacing arithmetic by writing back into the mutable Points the getters return. HitResult carries
 * a hit-test answer back to the caller.
 */
package com.priraren.solitaire.layout;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.priraren.solitaire.game.CardPile;
import com.priraren.solitaire.game.Table;

public final class BoardLayout {

    /**
     * This is the only instance, since LayoutHelper's constructor is private; it has no fields, so
     * all layouts can share it. Its private methods stay callable here because nested classes
     * share private access.
     */
    public static final LayoutHelper helper = new LayoutHelper();

    private final Bitmap[] suitIcons = new Bitmap[4];
    private final Point cardSize = new Point();
    /**
     * Extent is the width and height of the whole arrangement, used to centre it; origin is its
     * top-left corner.
     */
    private final Point extent = new Point();
    /**
     * The extra gap between the foundations and the tableau: x is used in landscape, y in
     * portrait.
     */
    private final Point offset = new Point();
    private final Point origin = new Point();
    private final Point padding = new Point();
    private final Point spacing = new Point();
    private final Point tableSize = new Point();

    /**
     * computeLayout sets only left, right and top.
     */
    private final Rect boardRect = new Rect();
    // 0-3: foundations, 4-10: tableau columns, 11: waste, 12: stock
    private final Point[] pileOrigins = new Point[13];
    // orientation: 0 = landscape, 1 = portrait
    private int margin, orientation;
    private Bitmap backImage, faceImage;

    /**
     * Returns the vertical offset of card i counted from the top of the pile. Hidden cards step by
     * getHiddenStep and face-up cards by getVisibleStep. Example: size 5, two face up: i=0 gives 3
     * hidden steps plus 1 visible step, i=1 gives 3 hidden steps, and i=3 gives offsetIndex -2, so
     * 1 hidden step.
     */
    public final int stackOffset(CardPile deck, int i) {
        int faceUp = deck.getFaceUp();
        int size = deck.getSize() - faceUp;
        int offsetIndex = faceUp - (i + 1);
        if (offsetIndex < 0) {
            size += offsetIndex;
            offsetIndex = 0;
        }
        return size * getHiddenStep() + offsetIndex * getVisibleStep();
    }

    public final Point getTableSize() {
        return tableSize;
    }

    public final void setBackImage(Bitmap bitmap) {
        backImage = bitmap;
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Mirror swaps the sides of the foundations and the stock.
     */
    public final void computeLayout(int tableWidth, int tableHeight, boolean mirror) {
        tableSize.x = tableWidth;
        tableSize.y = tableHeight;
        // A square table counts as portrait.
        orientation = tableWidth > tableHeight ? 0 : 1;
        Point foundationPos = new Point();
        Point pilePos = new Point();
        Point stockPos = new Point();
        Point tableauPos = new Point();
        if (orientation == 0) {
            // Example for 1300x720: 1280/12.5 gives 102 and 700/4.75 gives 147, then clamping to
            // 2:3 makes the card 98x147.
            cardSize.x = (int) ((tableWidth - 20) / 12.5);
            cardSize.y = (int) ((tableHeight - 20) / 4.75);
            // computeCardSize must run before computeSpacing, because spacing and offset derive
            // from the clamped card size.
            helper.computeCardSize(this);
            helper.computeSpacing(this);
            // Continuing the example: 1127 + 34 + 56 = 1217 wide and 661 + 40 = 701 high, so
            // origin is (41, 9).
            extent.x = (int) ((cardSize.x * 11.5) + (offset.x * 2) + (spacing.x * 8));
            extent.y = (int) (cardSize.y * 4.5) + (spacing.y * 4);

            origin.x = (tableWidth - extent.x) / 2;
            origin.y = (tableHeight - extent.y) / 2;

            if (!mirror) {
                foundationPos.x = origin.x;
                foundationPos.y = origin.y;

                // The tableau starts 1.5 card widths right of the foundation column, plus the
                // offset; 205 in the example.
                tableauPos.x = (int) (origin.x + (cardSize.x * 1.5)) + offset.x;
                tableauPos.y = origin.y;

                // The stock's right edge meets the right edge of the extent; 1160 in the example.
                stockPos.x = foundationPos.x + extent.x - cardSize.x;
                stockPos.y = foundationPos.y;
            } else {
                foundationPos.x = origin.x + extent.x - cardSize.x;
                foundationPos.y = origin.y;

                // Places the seven columns left of the foundation column, separated by the offset.
                tableauPos.x = (int) (foundationPos.x - offset.x - (cardSize.x * 7.5) - (spacing.x * 6));
                tableauPos.y = origin.y;

                stockPos.x = origin.x;
                stockPos.y = origin.y;
            }
        } else {
            cardSize.x = (int) (tableWidth / 7.571429f);
            cardSize.y = (tableHeight - 20) / 6;
            helper.computeCardSize(this);
            helper.computeSpacing(this);
            extent.x = cardSize.x * 7 + spacing.x * 6;
            extent.y = cardSize.y * 6;
            origin.x = (tableWidth - extent.x) / 2;
            // The top gap is a third of the spare height, leaving two thirds below.
            origin.y = (tableHeight - extent.y) / 3;

            if (!mirror) {
                foundationPos.x = origin.x;
                foundationPos.y = origin.y;

                tableauPos.x = origin.x;
                tableauPos.y = origin.y + cardSize.y + offset.y;

                // In portrait, pilePos is column 5 of the top row; the foundations take columns 0
                // to 3.
                pilePos.x = foundationPos.x + cardSize.x * 5 + spacing.x * 5;
                pilePos.y = foundationPos.y;
            } else {
                pilePos.x = origin.x;
                pilePos.y = origin.y;

                tableauPos.x = origin.x;
                tableauPos.y = origin.y + cardSize.y + offset.y;

                // In the mirror case the stock takes column 0 and the foundations columns 3 to 6.
                foundationPos.x = pilePos.x + cardSize.x * 3 + spacing.x * 3;
                foundationPos.y = pilePos.y;
            }
        }

        for (int i = 0; i < 4; i++) {
            // Foundations run along the opposite axis: a vertical column in landscape and a
            // horizontal row in portrait.
            pileOrigins[i] = helper.computeOffsetPoint(i, foundationPos, helper.getOppositeOrientation(this), this);
        }
        for (int i = 0; i < 7; i++) {
            // Tableau columns always run horizontally, one card width plus spacing apart.
            pileOrigins[4 + i] = helper.computeOffsetPoint(i, tableauPos, 0, this);
        }
        if (!mirror) {
            if (orientation != 0) {
                // The waste reuses the pilePos object; shifting it half a column left puts it at
                // column 4.5, while the stock lands on column 6.
                pileOrigins[11] = pilePos;
                pileOrigins[12] = helper.computeOffsetPoint(1, pilePos, 0, this);
                if (orientation == 1) {
                    Point wasteOrigin = pileOrigins[11];
                    wasteOrigin.x -= (cardSize.x + spacing.x) / 2;
                }
            } else {
                pileOrigins[12] = stockPos;
                // A copy, so moving the waste's x leaves the stock where it is. It centres the
                // waste in the gap between the tableau's right edge and the stock: 933 + (1160 -
                // 933 - 98) / 2 = 997 in the example.
                pileOrigins[11] = new Point(stockPos);
                pileOrigins[11].x = (tableauPos.x + (cardSize.x * 7) + (spacing.x * 6)) + (stockPos.x - (tableauPos.x + (cardSize.x * 7) + (spacing.x * 6)) - cardSize.x) / 2;
            }
        } else {
            if (orientation != 0) {
                pileOrigins[11] = helper.computeOffsetPoint(1, pilePos, 0, this);
                pileOrigins[12] = pilePos;
                if (orientation == 1) {
                    Point wasteOrigin = pileOrigins[11];
                    wasteOrigin.x += (cardSize.x + spacing.x) / 2;
                }
            } else {
                pileOrigins[12] = stockPos;
                pileOrigins[11] = new Point(stockPos);
                // Mirror case: the waste is centred in the gap between the stock's right edge and
                // the tableau's left edge.
                pileOrigins[11].x = stockPos.x + cardSize.x + (tableauPos.x - (stockPos.x + cardSize.x) - cardSize.x) / 2;
            }
        }
        // The rect is five columns wide, centred horizontally, with its top at the bottom edge of
        // the first card in tableau column 1.
        boardRect.left = (tableWidth - ((cardSize.x + spacing.x) * 5)) / 2;
        boardRect.right = boardRect.left + (cardSize.x + spacing.x) * 5;
        boardRect.top = pileOrigins[5].y + cardSize.y;
    }

    public final void setFaceImage(Bitmap bitmap) {
        faceImage = bitmap;
    }

    public final Bitmap getBackImage() {
        return backImage;
    }

    public final Point getPadding() {
        return padding;
    }

    public final Point getCardSize() {
        return cardSize;
    }

    public final Point getSpacing() {
        return spacing;
    }

    public final Point getOffset() {
        return offset;
    }

    public final Point[] getPileOrigins() {
        return pileOrigins;
    }

    /**
     * Example: a 98-wide card gives 32.
     */
    public final int getStackWidth() {
        return cardSize.x / 3;
    }

    public final int getMargin() {
        return margin;
    }

    public final Bitmap getFaceImage() {
        return faceImage;
    }

    /**
     * Example: a 147-high card steps 29 pixels per hidden card and 49 per visible card.
     */
    public final int getHiddenStep() {
        return cardSize.y / 5;
    }

    public final int getVisibleStep() {
        return cardSize.y / 3;
    }

    public final Bitmap[] getSuitIcons() {
        return suitIcons;
    }

    public final int getOrientation() {
        return orientation;
    }

    /**
     * Index stays -1 unless a pile is matched. inStack and inPile can be true with index -1 when
     * the touch falls in a gap between cards of that area.
     */
    public static final class HitResult {
        private boolean inPile;
        private boolean inStack;
        private int index = -1;

        public final int getIndex() {
            return index;
        }

        public final void setIndex(int index) {
            this.index = index;
        }

        public final void setInStack(boolean inStack) {
            this.inStack = inStack;
        }

        public final void setInPile(boolean inPile) {
            this.inPile = inPile;
        }

        public final boolean getInPile() {
            return inPile;
        }

        public final boolean getInStack() {
            return inStack;
        }
    }

    public static final class LayoutHelper {
        private LayoutHelper() {
        }

        /**
         * Returns a new Point i card-plus-spacing steps from point: along x when orientation is 0,
         * otherwise along y. The input point is not modified.
         */
        private Point computeOffsetPoint(int i, Point point, int orientation, BoardLayout layout) {
            Point result = new Point();
            result.x = point.x;
            result.y = point.y;
            if (orientation == 0) {
                result.x = point.x + layout.getCardSize().x * i + layout.getSpacing().x * i;
            } else {
                result.y = point.y + layout.getCardSize().y * i + layout.getSpacing().y * i;
            }
            return result;
        }

        private Rect cardRect(Point point, BoardLayout layout) {
            return new Rect(point.x, point.y, point.x + layout.getCardSize().x, point.y + layout.getCardSize().y);
        }

        /**
         * Clamps to a 2:3 width-to-height ratio by shrinking whichever side is too large. Padding
         * becomes a tenth of the width and margin a third of the height minus 6; for 98x147 that
         * gives padding 9 and margin 43.
         */
        private void computeCardSize(BoardLayout layout) {
            if ((layout.getCardSize().x * 3) / 2 > layout.getCardSize().y) {
                layout.getCardSize().x = (layout.getCardSize().y * 2) / 3;
            } else {
                layout.getCardSize().y = (layout.getCardSize().x * 3) / 2;
            }
            layout.getPadding().y = (int) ((layout.getCardSize().x * 0.1));
            layout.getPadding().x = layout.getPadding().y;
            layout.setMargin((layout.getCardSize().y / 3) - 6);
        }

        /**
         * Spacing is a fourteenth of the card in each axis, and offset is 2.5 spacings in x and
         * 7.5 in y; a 98x147 card gives spacing (7, 10) and offset (17, 75).
         */
        private void computeSpacing(BoardLayout layout) {
            layout.getSpacing().x = (layout.getCardSize().x / 14);
            layout.getSpacing().y = (layout.getCardSize().y / 14);
            layout.getOffset().x = (int) ((layout.getSpacing().x * 2.5));
            layout.getOffset().y = (int) ((layout.getSpacing().y * 7.5));
        }

        private int getOppositeOrientation(BoardLayout layout) {
            return layout.getOrientation() == 0 ? 1 : 0;
        }

        /**
         * Checks the waste, then the stock, then the tableau, then the foundations, and the first
         * match wins. All bounds are inclusive.
         */
        public final HitResult hitTest(int x, int y, Table table, BoardLayout layout) {
            HitResult result = new HitResult();
            Point point = layout.getPileOrigins()[11];
            if (cardRect(point, layout).contains(x, y)) {
                // A touch on an empty waste returns index -1 at once, without testing any other
                // area.
                if (table.getWaste().getSize() > 0) {
                    result.setIndex(11);
                }
                return result;
            }
            point = layout.getPileOrigins()[12];
            if (cardRect(point, layout).contains(x, y)) {
                // The stock matches even when empty.
                result.setIndex(12);
                return result;
            }
            point = layout.getPileOrigins()[4];
            // The tableau area has no lower bound, so a touch anywhere below a column's top still
            // selects that column.
            result.setInStack(x >= point.x && x <= point.x + layout.getCardSize().x * 7 + layout.getSpacing().x * 6 && y >= point.y);
            if (result.getInStack()) {
                // A touch in the gap between columns matches no column and falls through to the
                // foundation test with inStack still true.
                for (int i = 0; i < 7; i++) {
                    int pointX = point.x + (layout.getCardSize().x + layout.getSpacing().x) * i;
                    if (x >= pointX && x <= pointX + layout.getCardSize().x) {
                        result.setIndex(4 + i);
                        return result;
                    }
                }
            }
            point = layout.getPileOrigins()[0];
            if (layout.getOrientation() == 1) {
                int pointX = point.x;
                // Portrait foundations form one row four cards wide and one card high.
                result.setInPile(!(((x < pointX || x > pointX + layout.getCardSize().x * 4 + layout.getSpacing().x * 3) || y > point.y + layout.getCardSize().y) || y < point.y));
            } else {
                int pointX = point.x;
                if (x < pointX || x > pointX + layout.getCardSize().x) {
                    result.setInPile(false);
                } else {
                    // Landscape foundations form one column four cards high.
                    result.setInPile(y >= point.y && y <= point.y + layout.getCardSize().y * 4 + layout.getSpacing().y * 3);
                }
            }
            if (result.getInPile()) {
                if (layout.getOrientation() == 1) {
                    for (int i = 0; i < 4; i++) {
                        int pointX = point.x + i * (layout.getCardSize().x + layout.getSpacing().x);
                        if (x >= pointX && x <= pointX + layout.getCardSize().x) {
                            result.setIndex(i);
                            return result;
                        }
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        int pointY = point.y + i * (layout.getCardSize().y + layout.getSpacing().y);
                        if (y >= pointY && y <= pointY + layout.getCardSize().y) {
                            result.setIndex(i);
                            return result;
                        }
                    }
                }
            }
            // Index is still -1 when nothing matched.
            return result;
        }
    }
}
