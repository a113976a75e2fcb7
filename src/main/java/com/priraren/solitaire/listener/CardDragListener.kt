package com.priraren.solitaire.listener

import android.animation.Animator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.priraren.solitaire.MainActivity
import com.priraren.solitaire.game.Card
import com.priraren.solitaire.game.PileMove
import com.priraren.solitaire.game.Table
import com.priraren.solitaire.image.SwipeTouchListener
import com.priraren.solitaire.layout.BoardLayout
import com.priraren.solitaire.listener.Analytics.AnalyticsEvent
import com.priraren.solitaire.listener.Analytics.AnalyticsLogger

/**
 * Touch listener of a single card.
 * A tap moves the card to the first legal target pile, a drag moves the card
 * together with the cards stacked on it. Touches are ignored once the game is won.
 *
 * @property mainActivity The MainActivity instance
 * @property card The [Card] which this listener is set to
 */
class CardDragListener(
    private val mainActivity: MainActivity,
    private val card: Card
) : SwipeTouchListener(), AnalyticsLogger {
    private var touchOffsetX = 0
    private var touchOffsetY = 0
    private var screenX = 0
    private var screenY = 0
    /**
     * Pile number at [0] and position within that pile at [1]. It is set by onDragStart or onTap,
     * so the drag callbacks assume onDragStart ran first.
     */
    private lateinit var findCard: IntArray
    private var gameWon = false
    private val originOnScreen = intArrayOf(0, 0)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning false leaves the touch unconsumed once the game is won.
        if (gameWon) return false
        return super.onTouch(v, event)
    }

    /**
     * @return true if the card can be dragged from current location:
     * the card is face up, it is not in pile 12, and it is either
     * at index 0 of its pile or in a tableau pile.
     */
    private fun canDrag(): Boolean {
        if(!mainActivity.isCardFaceUp(card.ordinal)) return false
        if(findCard[0] == 12) return false
        if(findCard[1] == 0 || Table.columns.isTableau(findCard[0])) return true
        return false
    }

    override fun onDragStart(x: Int, y: Int) {
        findCard = mainActivity.table.findCard(card)
        if (!canDrag()) return
        val imageView = mainActivity.getCardImage(card.ordinal)
        // This is the start position of the dragged card, and every onDrag move is measured from
        // it.
        imageView.getLocationOnScreen(originOnScreen)
        touchOffsetX = x
        touchOffsetY = y + mainActivity.contentOffset
        val currentPile = findCard[0]
        if (currentPile == 11) {
            mainActivity.cardAnimator.createSlideAnimation(1).start()
        }
        // bring the dragged cards to the front.
        for (i in findCard[1] downTo 0) {
            val card2 = mainActivity.table.getPile(currentPile).getCard(i) ?: continue
            val image2 = mainActivity.getCardImage(card2.ordinal)
            image2.bringToFront()
            // If the cast or relayout throws, the failure is dropped so the loop still raises the
            // remaining cards.
            try {(image2.parent as View).requestLayout()} catch (_: Throwable){}
        }
    }

    override fun onDrag(x: Int, y: Int) {
        if (!canDrag()) return
        val imageOnScreen = IntArray(2)
        val image = mainActivity.getCardImage(card.ordinal)
        image.getLocationOnScreen(imageOnScreen)
        // x and y are relative to the card image, which moves with the drag, so its current screen
        // position is added to get the pointer's screen coordinates.
        screenX = imageOnScreen[0] + x
        screenY = imageOnScreen[1] + y
        val moveX = screenX - (originOnScreen[0] + touchOffsetX)
        val moveY = screenY - (originOnScreen[1] + touchOffsetY)
        val pile = findCard[0]
        val bottomPosition = findCard[1]
        for (i in bottomPosition downTo 0) {
            val card2 = mainActivity.table.getPile(pile).getCard(i) ?: continue
            val image2 = mainActivity.getCardImage(card2.ordinal)
            image2.x = originOnScreen[0].toFloat() + moveX
            // Each card at a lower index sits one visibleStep lower. With bottomPosition 2 and i
            // 0, that card is 2 * visibleStep below the dragged card.
            image2.y = (originOnScreen[1] + moveY).toFloat() +
                    (bottomPosition - i) * mainActivity.boardLayout.visibleStep
        }
    }

    override fun onDragEnd() {
        if (!canDrag()) return
        val table = mainActivity.table
        // check which container (pile or stack) pointer is on.
        val pile = BoardLayout.helper.hitTest(
            screenX, screenY - mainActivity.contentOffset, table, mainActivity.boardLayout
        )
        val fromPile = findCard[0]
        val fromCardIndex = findCard[1]
        val toPile = pile.index
        var animator: Animator
        val canMove = pile.inPile || pile.inStack
        // An index of -1 means the pointer hit no pile. Dropping on the source pile or an illegal
        // target falls through to the return animation.
        if (canMove && toPile != -1 && toPile != fromPile && table.canMove(
                fromPile,
                fromCardIndex,
                toPile
            )
        ) {
            animator = mainActivity.cardAnimator.createMoveAnimation(
                PileMove(fromPile, fromCardIndex, toPile)
            )
        } else {
            // Cards 0..fromCardIndex of the source pile are animated back, and null slots are
            // skipped.
            val pileLength = fromCardIndex
            val images = arrayListOf<AppCompatImageView>()
            for (i in 0..pileLength) {
                images += mainActivity.getCardImage(
                    table.getPile(fromPile).getCard(i)?.ordinal ?: continue
                )
            }
            animator = mainActivity.cardAnimator.createCascadeAnimation(images, fromPile, fromCardIndex)
        }
        animator.start()
    }

    override fun onTap(x: Int, y: Int) {
        val table = mainActivity.table
        findCard = table.findCard(card)
        val destPile = findCard[0]
        val index = findCard[1]
        // ignore taps on cards of pile 11 other than the first one
        if (destPile == 11 && index > 0) return
        // ignore taps on a face-down card in a tableau pile
        if (Table.columns.isTableau(destPile) && !mainActivity.isCardFaceUp(card.ordinal)) return
        // a tap on pile 12 moves its card to pile 11
        if (destPile == 12) {
            mainActivity.cardAnimator.createMoveAnimation(
                PileMove(destPile, 0, 11)
            ).start()
            return
        }
        // Only the first returned target is used.
        val candidatePiles = table.findLegalTargets(destPile, card)
        // return if cards cannot be move.
        if (candidatePiles.isEmpty()) return
        // build animation
        mainActivity.cardAnimator.createMoveAnimation(
            PileMove(destPile, index, candidatePiles[0])
        ).start()
    }

    override fun onGameEvent(event: AnalyticsEvent) {
        // Any event other than WON clears the flag.
        gameWon = event == AnalyticsEvent.WON
    }
}
