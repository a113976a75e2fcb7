/*
 * Builds the Android property animators that move, turn and restack the card image views on the
 * solitaire board. Positions come from the activity's board layout and card state comes from its
 * table. The move, recycle and undo builders also change the game: they pick up and apply, or drop
 * and revert, the move, update the history and save the table before returning. The returned
 * animator therefore only shows a change that has already happened. Four fields hold the gather,
 * auto-collect, flip-out or deal set while it runs; each set's listener fills its field on start
 * and clears it on end, so cancelAndLayout and a starting gather can stop it. flipCard keeps the
 * activity's face-up flags in step with the bitmap each view shows.
 */
package com.priraren.solitaire

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.priraren.solitaire.listener.Analytics
import com.priraren.solitaire.game.Card
import com.priraren.solitaire.game.CardPile
import com.priraren.solitaire.game.Move
import com.priraren.solitaire.game.RecycleMove
import com.priraren.solitaire.game.Table
import com.priraren.solitaire.image.ActivityUtils
import java.util.Random

/** Builds the card animations of the board. */
class CardAnimator(private val activity: MainActivity) {

    /**
     * Holds the gather set from its start to its end; while it is non-null and no auto-collect
     * runs, cancelAndLayout ends it and skips the relayout.
     */
    private var gatherAnimation: Animator? = null
    /**
     * Holds the auto-collect set while it runs, so cancelAndLayout can jump it to its end before
     * placing every card.
     */
    private var autoCollectAnimation: Animator? = null
    /**
     * Holds the flip-out set while it runs; a starting gather cancels it, and the flip-out
     * listener then clears this field through its end handler.
     */
    private var flipOutAnimation: AnimatorSet? = null
    /**
     * Holds the whole deal sequence while it runs; cancelAndLayout ends it before it places the
     * cards itself.
     */
    private var dealAnimation: Animator? = null

    /**
     * Raises the view only when its animator actually starts, so a card still waiting on a start
     * delay is not lifted above cards that are moving. Any throwable from casting the parent or
     * from requestLayout is swallowed.
     */
    private class ViewRaiseListener(private val view: AppCompatImageView) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            view.bringToFront()
            try {
                (view.parent as View).requestLayout()
            } catch (e: Throwable) {
                // Ignore
            }
        }
    }

    /**
     * Reads the preference on every call, so a change affects the next animator that is built, not
     * one already running.
     */
    private fun isAnimationEnabled() = activity.getSettingsManager().getPreferences().animationEnabled

    /**
     * Creates an Animator that turns a card over, toggling between its face and its back.
     *
     * @param cardIndex the ordinal of the card
     * @param visible selects the direction of the rotation
     */
    private fun flipCard(cardIndex: Int, visible: Boolean): Animator {
        val animator: ObjectAnimator
        // A face-down card always turns from plus or minus 180 degrees to 0, and a face-up card
        // turns from 0 to minus or plus 180. The visible flag only picks the sign, so the card
        // turns one way or the other, always across 180 degrees.
        if (visible) {
            animator = if (activity.isCardFaceUp(cardIndex)) {
                ObjectAnimator.ofFloat(activity.getCardImage(cardIndex), "rotationY", 0f, -180f)
            } else {
                ObjectAnimator.ofFloat(activity.getCardImage(cardIndex), "rotationY", 180f, 0f)
            }
        } else {
            animator = if (activity.isCardFaceUp(cardIndex)) {
                ObjectAnimator.ofFloat(activity.getCardImage(cardIndex), "rotationY", 0f, 180f)
            } else {
                ObjectAnimator.ofFloat(activity.getCardImage(cardIndex), "rotationY", -180f, 0f)
            }
        }

        // Twice the base duration is only a default. Callers that set their own duration, or add
        // the flip to a set with a duration, replace it.
        animator.duration = activity.getAnimationDuration().toLong() * 2

        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            // Per-animator guard, so the bitmap swap and the face-up toggle happen at most once
            // per run and not on every later frame.
            private var flipped = false

            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (flipped) {
                    return
                }
                // Past half of the 180-degree span the view has passed edge-on at 90 degrees, so
                // the image change is not seen as a jump.
                if (animation.getAnimatedFraction() > 0.5f) {
                    flipped = true
                    // The new image is chosen from the state before the toggle below: a card
                    // flagged face up gets the back, otherwise it gets its face. The two lines
                    // must stay in this order.
                    activity.getCardImage(cardIndex).setImageBitmap(
                        if (activity.isCardFaceUp(cardIndex)) activity.getCardBack()
                        else activity.getCardBitmap(cardIndex)
                    )
                    activity.setCardFaceUp(cardIndex, !activity.isCardFaceUp(cardIndex))
                }
            }
        })
        return animator
    }

    /** Gathers all cards back onto the stack pile (12), each with a random delay. */
    fun createGatherAnimation(): Animator {
        val animators = ArrayList<Animator>()
        val layout = activity.getBoardLayout()
        val random = Random()
        // All four animators of a card share one random delay, so its slide, tilt reset and turn
        // begin together. A face-up card gets a real flip that ends face down; a face-down card
        // only has its rotationY eased back to 0.
        for (i in Card.values().indices) {
            // getAnimationDuration() must be positive, because Random.nextInt throws for a bound of
            // zero or less. Each card waits from 0 to getAnimationDuration() - 1 ms.
            val delay = random.nextInt(activity.getAnimationDuration()).toLong()
            val view = activity.getCardImage(i)

            // The `!!` requires the layout to have an origin for pile 12; without one, building
            // the gather throws.
            val moveX = ObjectAnimator.ofFloat(view, "x", view.x, layout.pileOrigins[12]!!.x.toFloat())
            moveX.startDelay = delay
            animators.add(moveX)

            val moveY = ObjectAnimator.ofFloat(view, "y", view.y, layout.pileOrigins[12]!!.y.toFloat())
            moveY.startDelay = delay
            animators.add(moveY)

            // Returns any X tilt to flat, such as the 85 degrees left by the flip-out animation.
            val rotateX = ObjectAnimator.ofFloat(view, "rotationX", view.rotationX, 0f)
            rotateX.startDelay = delay
            animators.add(rotateX)

            val rotateY: Animator
            if (activity.isCardFaceUp(i)) {
                rotateY = flipCard(i, false)
                rotateY.startDelay = delay
            } else {
                rotateY = ObjectAnimator.ofFloat(view, "rotationY", view.rotationY, 0f)
                rotateY.startDelay = delay
            }
            animators.add(rotateY)
        }

        // The set's duration of twice the base duration replaces every child's duration, including
        // the flips. Its accelerate interpolator is also applied to each child.
        val animation = AnimatorSet()
        animation.playTogether(animators)
        animation.interpolator = AccelerateInterpolator(2f)
        animation.duration = activity.getAnimationDuration().toLong() * 2
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                gatherAnimation = null
            }

            // On start, the set stores itself, calls newGame() on the stats manager and freeze()
            // on that result, and cancels any running flip-out.
            override fun onAnimationStart(animation: Animator) {
                gatherAnimation = animation
                activity.getStatsManager().newGame().freeze()
                flipOutAnimation?.cancel()
            }
        })
        return animation
    }

    /**
     * Each read of this property builds a new animator and also moves every card view to the stack
     * pile at once, as a side effect.
     */
    val deal: Animator
        /** Creates an animator for the dealing of cards (slides cards from stack pile) */
        get() {
            val animators = ArrayList<Animator>()
            val flippers = ArrayList<Animator>()
            val layout = activity.getBoardLayout()
            // Every card starts on the stack pile (12).
            val deckCenter = layout.pileOrigins[12]
            val startX = deckCenter!!.x
            val startY = deckCenter!!.y

            // The views are snapped to the stack pile first, so the view.x and view.y read below
            // as start values are all that point.
            for (i in Card.values().indices) {
                val v = activity.getCardImage(i)
                v.x = startX.toFloat()
                v.y = startY.toFloat()
            }

            // The seven tableau piles use the pile positions starting at 4.
            for (column in 0 until 7) {
                val cardPile = activity.getTable().getTableau()[column]
                val tableau = layout.pileOrigins[column + 4]
                // A copy, so stepping offset.y down the column never changes the layout's stored
                // origin.
                val offset = Point(tableau!!)

                var view: ImageView? = null
                // Goes from the last index to index 0, so the card at index 0 is raised last and
                // lies on top. Deeper cards get smaller delays and leave the deck first; index 0
                // waits (column * duration) / 3.
                for (i in cardPile.size - 1 downTo 0) {
                    val card = cardPile.getCard(i)
                    view = activity.getCardImage(card!!.ordinal)

                    view.bringToFront()
                    try {
                        (view.parent as View).requestLayout()
                    } catch (e: Throwable) {
                        // Ignore
                    }

                    val moveX = ObjectAnimator.ofFloat(view, "x", view.x, offset.x.toFloat())
                    moveX.interpolator = DecelerateInterpolator()
                    // Example: getAnimationDuration() = 300, column 3, i = 1 gives
                    // (3 - 1) * 300 / 3 = 200 ms.
                    val offsetCount = ((column - i) * activity.getAnimationDuration()).toLong() / 3
                    moveX.startDelay = offsetCount
                    animators.add(moveX)

                    val moveY = ObjectAnimator.ofFloat(view, "y", view.y, offset.y.toFloat())
                    moveY.interpolator = DecelerateInterpolator()
                    moveY.startDelay = offsetCount
                    animators.add(moveY)

                    // The next card, nearer index 0, lands one hidden step lower in the column.
                    offset.y += layout.getHiddenStep()
                }

                // After the loop, view is the index-0 card of a non-empty column. Only that card
                // is turned, using the Int in its tag. For example, a duration of 300 makes column
                // 4's flip wait 600 ms after the flip set starts.
                if (view != null) {
                    val delay = column * activity.getAnimationDuration() / 2
                    val cardIndex = view.tag as? Int
                    if (cardIndex != null) {
                        val flipAnimation = flipCard(cardIndex, false)
                        flipAnimation.startDelay = delay.toLong()
                        flippers.add(flipAnimation)
                    }
                }
            }

            // The set duration gives every slide twice the base duration, because those slides set
            // no duration of their own.
            val dealAnimators = AnimatorSet()
            dealAnimators.playTogether(animators)
            dealAnimators.duration = activity.getAnimationDuration().toLong() * 2

            val flipAnimators = AnimatorSet()
            // This set has no duration of its own, so each flip keeps flipCard's default of twice
            // the base duration.
            flipAnimators.interpolator = LinearInterpolator()
            flipAnimators.playTogether(flippers)

            val animation = AnimatorSet()
            // Flips start only after every card has landed. The listener keeps the set in
            // dealAnimation so cancelAndLayout can end it.
            animation.playSequentially(dealAnimators, flipAnimators)
            animation.addListener(object : AnimatorListenerAdapter() {
                // After the flips, the views are restacked in the order of the game deck and the
                // board is refreshed.
                override fun onAnimationEnd(animation: Animator) {
                    dealAnimation = null
                    bringCardsToFront()
                    invalidateBoard()
                }

                override fun onAnimationStart(animation: Animator) {
                    dealAnimation = animation
                }
            })
            // Runs when the getter is read, before the returned animation starts.
            activity.getGame()?.redraw()
            return animation
        }

    /**
     * Walks the game deck from its last index to 0, so each card is raised above the ones before
     * it and index 0 ends on top. Layout request failures are ignored.
     */
    private fun bringCardsToFront() {
        val orderedDeck = activity.getTable().getGameDeck()
        for (i in orderedDeck.size - 1 downTo 0) {
            val card = orderedDeck.getCard(i)
            val view = activity.getCardImage(card!!.ordinal)
            view.bringToFront()
            try {
                (view.parent as View).requestLayout()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Moves the given views into pile pileIndex. On a tableau pile the first landing y is the
     * pile's stackOffset at offset; on other piles it is the origin y. The views are placed from
     * last to first, each one visible step lower, on every pile. If the pile has no origin, an
     * empty set is returned.
     */
    fun createCascadeAnimation(
        views: ArrayList<AppCompatImageView>,
        pileIndex: Int,
        offset: Int
    ): Animator {
        val layout = activity.getBoardLayout()
        val animators = ArrayList<Animator>()
        val startPoint = layout.pileOrigins[pileIndex]
        if (startPoint != null) {
            val x = startPoint.x
            var y = startPoint.y
            if (Table.columns.isTableau(pileIndex)) {
                y += layout.stackOffset(activity.getTable().getPile(pileIndex), offset)
            }

            // Pile 11 is the waste pile.
            if (activity.getTable().isDrawThree() && pileIndex == 11) {
                // In draw-three mode these views go a third of a card width right of the waste
                // origin, and the rest of the waste is re-fanned.
                val slideShift = x + layout.getCardSize().x / 3
                // For example, with a card width of 90 every view lands at origin x + 30. The
                // waste slide from index 0 is added to the same set.
                for (i in views.indices.reversed()) {
                    val view = views[i]
                    animators.add(ObjectAnimator.ofFloat(view, "x", view.x, slideShift.toFloat()))
                    animators.add(ObjectAnimator.ofFloat(view, "y", view.y, y.toFloat()))
                    y += layout.getVisibleStep()
                }
                if (pileIndex == 11 && activity.getTable().isDrawThree()) {
                    animators.add(createSlideAnimation(0))
                }
            } else {
                for (i in views.indices.reversed()) {
                    val view = views[i]
                    animators.add(ObjectAnimator.ofFloat(view, "x", view.x, x.toFloat()))
                    animators.add(ObjectAnimator.ofFloat(view, "y", view.y, y.toFloat()))
                    y += layout.getVisibleStep()
                }
            }
        }

        val animation = AnimatorSet()
        animation.playTogether(animators)
        // This duration replaces the durations of all children, including the nested waste slide.
        animation.duration = activity.getAnimationDuration().toLong()
        return animation
    }

    /** Slides the cards of the waste pile from [baseCardPos] on into their places */
    fun createSlideAnimation(baseCardPos: Int): Animator {
        val table = activity.getTable()
        val cardPile = table.getWaste()
        val layout = activity.getBoardLayout()

        val slideSpot = layout.pileOrigins[11]!!.x
        val animators = ArrayList<Animator>()

        if (!table.isDrawThree()) {
            for (i in baseCardPos until cardPile.size) {
                val card = cardPile.getCard(i)
                val view = activity.getCardImage(card!!.ordinal)
                if (view.x != slideSpot.toFloat()) {
                    val anim = ObjectAnimator.ofFloat(view, "x", view.x, slideSpot.toFloat())
                    anim.duration = activity.getAnimationDuration().toLong()
                    animators.add(anim)
                }
            }
        } else if (cardPile.size > baseCardPos + 1) {
            // Slide a pile
            if (cardPile.size > baseCardPos) {
                val card = cardPile.getCard(baseCardPos)
                val view = activity.getCardImage(card!!.ordinal)
                val slide = ObjectAnimator.ofFloat(view, "x", view.x, (slideSpot + layout.getStackWidth()).toFloat())
                slide.duration = activity.getAnimationDuration().toLong()
                animators.add(slide)
            }
            if (cardPile.size > baseCardPos + 2) {
                val card = cardPile.getCard(baseCardPos + 1)
                val view = activity.getCardImage(card!!.ordinal)
                val slide = ObjectAnimator.ofFloat(view, "x", view.x, slideSpot.toFloat())
                slide.duration = activity.getAnimationDuration().toLong()
                animators.add(slide)

                val nextCard = cardPile.getCard(baseCardPos + 2)
                val nextView = activity.getCardImage(nextCard!!.ordinal)
                val nextSlide = ObjectAnimator.ofFloat(nextView, "x", nextView.x, (slideSpot - layout.getStackWidth()).toFloat())
                nextSlide.duration = activity.getAnimationDuration().toLong()
                animators.add(nextSlide)
            } else if (cardPile.size > baseCardPos + 1) {
                val card = cardPile.getCard(baseCardPos + 1)
                val view = activity.getCardImage(card!!.ordinal)
                val slide = ObjectAnimator.ofFloat(view, "x", view.x, (slideSpot - layout.getStackWidth()).toFloat())
                slide.duration = activity.getAnimationDuration().toLong()
                animators.add(slide)
            }
        }

        val animation = AnimatorSet()
        // The set has no duration; each child carries the base duration.
        animation.playTogether(animators)
        return animation
    }

    /** Generates an `Animator` for moving cards */
    fun createMoveAnimation(move: Move): Animator {
        // Called on the timer before any other work, for both the recycle path and the normal
        // path.
        activity.getGameTimer().release()

        // Recycling the waste onto the stack is animated separately.
        if (move is RecycleMove) {
            activity.refreshOptionsMenu()
            return createRecycleAnimation(move)
        }

        val pileIndex = move.toPile
        // count is one less than the number of cards moved: a count of 2 moves the cards at
        // indices 2, 1 and 0 of the source pile.
        val cardCount = move.count + 1

        val layout = activity.getBoardLayout()
        val table = activity.getTable()
        val dropPoint = layout.pileOrigins[pileIndex]!!
        val animators = ArrayList<Animator>()

        // Read before pickUp, so getCard(i) below still finds the moving cards in the source pile
        // and their targets are worked out from the board before the move.
        val fromPile = table.getPile(move.fromPile)

        // In draw-three mode, when cards go to the waste pile, no slide is built for the moved
        // cards. After apply, the top waste cards are fanned instead.
        val fanWaste = table.isDrawThree() && pileIndex == 11

        // Cards moved onto the fanned waste pile are laid out after the move is applied.
        if (!fanWaste) {
            val toCardPile = table.getPile(pileIndex)

            for (i in cardCount - 1 downTo 0) {
                val card = fromPile.getCard(i)
                val view = activity.getCardImage(card!!.ordinal)

                val moveX = ObjectAnimator.ofFloat(view, "x", view.x, dropPoint.x.toFloat())
                animators.add(moveX)

                var endY: Float

                endY = dropPoint.y.toFloat()
                if (Table.columns.isTableau(pileIndex)) {
                    // The offset argument runs from -1 for the deepest moved card down to
                    // -cardCount for the card at index 0, for example -1 to -3 when three cards
                    // move.
                    endY += layout.stackOffset(toCardPile, i - cardCount)
                }

                val moveY = ObjectAnimator.ofFloat(view, "y", view.y, endY)

                animators.add(moveY)

                // Bring cards in transit to the front of other piles.
                view.bringToFront()
                try {
                    (view.parent as View).requestLayout()
                } catch (e: Throwable) {
                }
            }
        }

        val movedCards = CardPile()
        val previousBaseCards = ArrayList<Card>()
        // pickUp fills movedCards and the base cards. Their flips are built now, with invert set
        // to the opposite of the animation preference, and play inside the main slide.
        move.pickUp(table, movedCards, previousBaseCards)

        addCardAnimations(previousBaseCards, animators, !isAnimationEnabled())

        // Cleared so that apply can refill the list with the cards whose face changes after the
        // move; those flips play after the slide.
        previousBaseCards.clear()

        // Handle any changes in card flag as a result of the move
        move.apply(table, movedCards, previousBaseCards)

        // The history, elapsed time, save and win logging all happen now, before the returned
        // animator runs.
        table.getHistory().add(move)
        table.setElapsedTime(activity.getGameTimer().elapsed())
        activity.getStorage().saveTable(table)
        if (table.isComplete()) {
            activity.getGameTimer().freeze()
            Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.WON)
        }
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.MOVED)
        // The waste is read after apply, so index 0 is a moved card and the pile is not empty.
        // With one card it goes to the origin. With two, card 0 goes a third of a card width right
        // and card 1 the same distance left. With three or more, card 0 goes right, card 1 to the
        // origin and card 2 left. Raising goes from the deepest fanned card to card 0, so card 0
        // stays on top. Every fanned card is moved to the drop y.
        if (fanWaste) {
            // Lay out the top cards of the waste pile again.
            val discard = table.getWaste()
            val discardX = layout.pileOrigins[11]!!.x

            val firstDiscard = discard.getCard(0)
            var discardView = activity.getCardImage(firstDiscard!!.ordinal)
            var anim = ObjectAnimator.ofFloat(discardView, "y", discardView.y, dropPoint.y.toFloat())
            animators.add(anim)
            val discardSize = discard.size
            when (discardSize) {
                1 -> {
                    anim = ObjectAnimator.ofFloat(discardView, "x", discardView.x, discardX.toFloat())
                    animators.add(anim)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                }
                2 -> {
                    anim = ObjectAnimator.ofFloat(
                        discardView,
                        "x",
                        discardView.x,
                        discardX.toFloat() + layout.getCardSize().x.toFloat() / 3
                    )
                    animators.add(anim)
                    discardView = activity.getCardImage(discard.getCard(1)!!.ordinal)
                    anim =
                        ObjectAnimator.ofFloat(discardView, "y", discardView.y, dropPoint.y.toFloat())
                    animators.add(anim)
                    anim = ObjectAnimator.ofFloat(
                        discardView,
                        "x",
                        discardView.x,
                        discardX.toFloat() - layout.getCardSize().x.toFloat() / 3
                    )
                    animators.add(anim)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                    discardView = activity.getCardImage(discard.getCard(0)!!.ordinal)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                }
                else -> {
                    anim = ObjectAnimator.ofFloat(
                        discardView,
                        "x",
                        discardView.x,
                        discardX.toFloat() + layout.getCardSize().x.toFloat() / 3
                    )
                    animators.add(anim)
                    discardView = activity.getCardImage(discard.getCard(1)!!.ordinal)
                    anim =
                        ObjectAnimator.ofFloat(discardView, "y", discardView.y, dropPoint.y.toFloat())
                    animators.add(anim)
                    anim = ObjectAnimator.ofFloat(
                        discardView,
                        "x",
                        discardView.x,
                        discardX.toFloat()
                    )
                    animators.add(anim)
                    discardView = activity.getCardImage(discard.getCard(2)!!.ordinal)
                    anim =
                        ObjectAnimator.ofFloat(discardView, "y", discardView.y, dropPoint.y.toFloat())
                    animators.add(anim)
                    anim = ObjectAnimator.ofFloat(
                        discardView,
                        "x",
                        discardView.x,
                        discardX.toFloat() - layout.getCardSize().x.toFloat() / 3
                    )
                    animators.add(anim)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                    discardView = activity.getCardImage(discard.getCard(1)!!.ordinal)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                    discardView = activity.getCardImage(discard.getCard(0)!!.ordinal)
                    discardView.bringToFront()
                    try {
                        (discardView.parent as View).requestLayout()
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        var moveSlide = AnimatorSet()
        moveSlide.playTogether(animators)
        // One base duration for every child of the slide set.
        moveSlide.duration = activity.getAnimationDuration().toLong()

        // Face changes caused by apply run only after the slide has finished, with invert false.
        if (previousBaseCards.isNotEmpty()) {
            val animators2 = ArrayList<Animator>()
            addCardAnimations(previousBaseCards, animators2, false)
            val nextAnimators = AnimatorSet()
            nextAnimators.playTogether(animators2)

            val animationSet = AnimatorSet()
            animationSet.playSequentially(moveSlide, nextAnimators)
            moveSlide = animationSet
        }

        // In draw-three mode, taking a card off the waste re-fans the rest in parallel. The set
        // duration applies to both parts.
        if (table.isDrawThree() && move.fromPile == 11) {
            val animation = AnimatorSet()
            animation.playTogether(moveSlide, createSlideAnimation(0))
            animation.duration = activity.getAnimationDuration().toLong()
            moveSlide = animation
        }

        moveSlide.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Waste cards from index 3 on are snapped straight under the left fanned card, a
                // third of a card width left of the origin, without animation.
                if (fanWaste) {
                    // Reposition discarded cards
                    val discardA = table.getWaste()
                    val discardASize = discardA.size
                    var discardIdx = 3
                    while (discardIdx < discardASize) {
                        val discardX = layout.pileOrigins[11]!!.x
                        val card = discardA.getCard(discardIdx)
                        val view = activity.getCardImage(card!!.ordinal)
                        val xStep = layout.getCardSize().x.toFloat() / 3
                        view.x = discardX - xStep
                        discardIdx++
                    }
                }

                // A complete table refreshes the menu, records the stats and plays the start
                // animation. The all-face-up check is only reached when the table is not complete.
                if (activity.getTable().isComplete()) {
                    activity.refreshOptionsMenu()
                    activity.getStatsManager().record()
                    ActivityUtils.INSTANCE.playStartAnimation(activity)
                } else if (table.getGameDeck().size == 0 && table.getWaste().size == 0 &&
                    table.getTableau().all { it.faceUp == it.size }) {
                    // Every card shows and none is left to deal: the game finishes itself.
                    activity.getGame()?.onGameWon()
                }
                invalidateBoard()
            }
        })
        return moveSlide
    }

    /** Animation for moving the waste cards back onto the stack pile */
    private fun createRecycleAnimation(move: RecycleMove): Animator {
        val table = activity.getTable()
        val layout = activity.getBoardLayout()
        val cardPile = table.getWaste()

        val animators = ArrayList<Animator>()
        for (i in 0 until cardPile.size) {
            val card = cardPile.getCard(i)
            val view = activity.getCardImage(card!!.ordinal)

            var anim: ObjectAnimator
            anim = ObjectAnimator.ofFloat(
                view,
                "x",
                view.x,
                layout.pileOrigins[12]!!.x.toFloat()
            )
            animators.add(anim)

            // The turn direction follows the animation preference.
            val flipping = flipCard(card.ordinal, isAnimationEnabled())
            flipping.duration = activity.getAnimationDuration().toLong()
            animators.add(flipping)

        }

        move.execute(table, CardPile())
        table.getHistory().add(move)
        table.setElapsedTime(activity.getGameTimer().elapsed())
        activity.getStorage().saveTable(table)
        Analytics.AnalyticsLogger.log(Analytics.AnalyticsEvent.MOVED)

        val next = AnimatorSet()
        next.playTogether(animators)
        next.duration = activity.getAnimationDuration().toLong()
        next.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The views are restacked in game-deck order, so the recycled cards lie in the
                // same order as the table holds them.
                bringCardsToFront()
                invalidateBoard()
            }
        })
        return next
    }

    /**
     * Adds one flip per card with the base duration. invert is passed to flipCard as its visible
     * flag, which picks the turn direction.
     */
    private fun addCardAnimations(cards: List<Card>, animators: MutableList<Animator>, invert: Boolean) {
        for (card in cards) {
            val flipping = flipCard(card.ordinal, invert)
            flipping.duration = activity.getAnimationDuration().toLong()
            animators.add(flipping)
        }
    }

    val autoCollect: Animator
        /** Animate sending cards to the foundation automatically. */
        get() {
            val table = activity.getTable()

            // Maps each card ordinal to the pile holding it. Only piles 4 to 12 are scanned, so 0
            // means the card is in none of them and it is not moved.
            val sources = IntArray(Card.values().size)

            for (pileIndex in 4 until 13) {
                val cardPile = table.getPile(pileIndex)
                for (i in 0 until cardPile.size) {
                    val card = cardPile.getCard(i)
                    if (card != null) {
                        sources[card.ordinal] = pileIndex
                    }
                }
            }

            // suits maps a suit to a foundation pile. A foundation with a card at index 0 keeps
            // that card's suit. The remaining suits go to the empty foundations in ascending
            // order. For example, if only foundation 0 holds suit 2, then suits 0, 1 and 3 go to
            // foundations 1, 2 and 3.
            val suits = IntArray(4)
            val unmapped = ArrayList<Int>()
            val suitList = mutableListOf(0, 1, 2, 3)

            for (i in suits.indices) {
                val foundation = table.getFoundations()[i]
                val c = foundation.getCard(0)
                if (c != null) {
                    suits[c.suit] = i
                    suitList.remove(c.suit)
                } else {
                    unmapped.add(i)
                }
            }
            while (!unmapped.isEmpty()) {
                suits[suitList.removeAt(0)] = unmapped.removeAt(0)
            }
            activity.getAutoFinisher().check(table)

            val layout = activity.getBoardLayout()
            val animators = ArrayList<Animator>()
            var delay = 0
            val delayStep = staggerDelay

            // Ordinal column * 13 + row is sent to suits[column], so each block of 13 ordinals is
            // treated as one suit. Rows are the outer loop, so row 0 of all four suits goes before
            // row 1. For example, row 1, column 2 is ordinal 27.
            for (row in 0..12) {
                for (column in 0 until 4) {
                    val cardIndex = column * 13 + row
                    if (sources[cardIndex] != 0) {
                        val view = activity.getCardImage(cardIndex)

                        val moveX = ObjectAnimator.ofFloat(
                            view,
                            "x",
                            view.x,
                            layout.pileOrigins[suits[column]]!!.x.toFloat()
                        )

                        val moveY = ObjectAnimator.ofFloat(
                            view,
                            "y",
                            view.y,
                            layout.pileOrigins[suits[column]]!!.y.toFloat()
                        )

                        moveX.duration = activity.getAnimationDuration().toLong()
                        moveY.duration = activity.getAnimationDuration().toLong()
                        moveX.startDelay = delay.toLong()
                        moveY.startDelay = delay.toLong()

                        animators.add(moveX)
                        animators.add(moveY)

                        if (!activity.isCardFaceUp(cardIndex)) {
                            // Not flipped.
                            val flipping = flipCard(cardIndex, false)
                            flipping.startDelay = delay.toLong()
                            flipping.duration = activity.getAnimationDuration().toLong()
                            animators.add(flipping)
                        }

                        // The raise is tied to the X move's start, so it waits for this card's own
                        // stagger delay.
                        moveX.addListener(ViewRaiseListener(view))

                        // Each moved card starts staggerDelay after the one before. With
                        // getAnimationDuration() = 300 the step is 100 ms, so the tenth card
                        // moved starts at 900 ms.
                        delay += delayStep
                    }
                }
            }
            // The set has no duration; every child already carries the base duration and its own
            // start delay.
            val moveAnimators = AnimatorSet()
            moveAnimators.playTogether(animators)
            moveAnimators.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    autoCollectAnimation = null
                }

                override fun onAnimationStart(animation: Animator) {
                    autoCollectAnimation = animation
                }
            })
            return moveAnimators
        }

    val undoAnimation: Animator
        get() {
            val table = activity.getTable()

            // The history is popped before anything else; the table is then changed twice, by drop
            // and then by revert.
            val move = table.getHistory().pop()

            val toPiles = CardPile()
            val previousBaseCards = ArrayList<Card>()
            val animators = ArrayList<Animator>()

            move.drop(table, toPiles, previousBaseCards)

            var flipAnimation: AnimatorSet? = null

            // Flips for the cards that drop reports are played in the opposite direction of the
            // move's flips, with invert true.
            if (!previousBaseCards.isEmpty()) {
                addCardAnimations(previousBaseCards, animators, true)
                flipAnimation = AnimatorSet()
                flipAnimation.playTogether(animators)
            }

            animators.clear()
            previousBaseCards.clear()

            move.revert(table, toPiles, previousBaseCards)

            // Save the state after reverting the move.
            activity.getStorage().saveTable(table)

            // For example, with animation enabled a recycle undo turns with false, and any other
            // undo turns with true.
            addCardAnimations(
                previousBaseCards,
                animators,
                isAnimationEnabled() xor (move is RecycleMove)
            )

            val layout = activity.getBoardLayout()
            val fromCardPile = table.getPile(move.fromPile)
            val from = layout.pileOrigins[move.fromPile]
            val startX = from!!.x
            // from and toPoint both read the origin of the move's source pile, so the cards return
            // to the pile they left.
            val toPoint = layout.pileOrigins[move.fromPile]
            var absoluteY = toPoint!!.y.toFloat()
            if (Table.columns.isTableau(move.fromPile)) {
                // Animate top card to starting column with offset.
                absoluteY += layout.stackOffset(fromCardPile, move.count).toFloat()
            }

            var xTarget = startX
            // In draw-three mode, cards going back to the waste land one stack width left of its
            // origin.
            if (move.fromPile == 11 && table.isDrawThree()) {
                xTarget -= layout.getStackWidth()
            }

            // Walks from index count down to 0 of the restored source pile. On a tableau the cards
            // start at stackOffset(pile, count) and each next one lands one visible step lower; on
            // other piles they all share one y.
            for (i in move.count downTo 0) {
                val card = fromCardPile.getCard(i)
                val view = activity.getCardImage(card!!.ordinal)
                // Bring cards in transit to the front of other piles.
                view.bringToFront()
                try {
                    (view.parent as View).requestLayout()
                } catch (e: Throwable) {
                }

                val moveX = ObjectAnimator.ofFloat(view, "x", view.x, xTarget.toFloat())
                animators.add(moveX)

                val moveY = ObjectAnimator.ofFloat(view, "y", view.y, absoluteY)
                animators.add(moveY)

                if (Table.columns.isTableau(move.fromPile)) {
                    absoluteY += layout.getVisibleStep()
                }
            }

            if ((move.fromPile == 11 || move.toPile == 11) && table.isDrawThree()) {
                // Animate to correct format.
                animators.add(createSlideAnimation(0))
            }

            // The base duration replaces the durations of every move, flip and nested slide in
            // this set.
            var animation = AnimatorSet()
            animation.playTogether(animators)
            animation.duration = activity.getAnimationDuration().toLong()

            if (flipAnimation != null) {
                val sequence = AnimatorSet()
                // The flips built from drop play at the same time as the return moves, not before
                // them.
                sequence.playTogether(flipAnimation, animation)
                animation = sequence
            }

            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    invalidateBoard()
                }
            })
            return animation
        }

    /** Delay between two cards of the auto-collect animation */
    private val staggerDelay: Int
        get() = activity.getAnimationDuration() / 3

    /**
     * Invalidates the parent [View] of the cards on devices before
     * [android.os.Build.VERSION_CODES.KITKAT].
     */
    private fun invalidateBoard() {
        val parent = activity.getCardImage(0).parent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || parent !is View) {
            return
        }
        parent.invalidate()
        parent.requestLayout()
    }

    fun createFlipOutAnimation(): AnimatorSet {
        val animators = ArrayList<Animator>()
        val layout = activity.getBoardLayout()
        for (i in Card.values().indices) {
            // col and row split the ordinal into blocks of 13: ordinal 27 gives col 2, row 1.
            val col = i / 13
            val v = activity.getCardImage(i)
            val a1 = ArrayList<Animator>()
            val row = i % 13
            val tmpY = v.y
            // Each card falls to one card height below the table over 20 times the animation
            // duration.
            val anim0: Animator = ObjectAnimator.ofFloat(
                v,
                "y",
                tmpY,
                (layout.getTableSize().y + layout.getCardSize().y).toFloat()
            )
            anim0.duration = activity.getAnimationDuration().toLong() * 20
            a1.add(anim0)
            // Sways between the current x and ((2 * col + 1) * tableWidth - 4 * cardWidth) / 8.
            // With a table width of 800 and a card width of 100, col 0 aims at 50 and col 3 at
            // 650.
            val anim1 = ObjectAnimator.ofFloat(
                v, "x", v.x,
                ((col * 2 + 1).toFloat() * layout.getTableSize().x - layout.getCardSize().x * 4) / 8
            )
            // Each pass takes 4 times the base duration. Four repeats make five reversing passes,
            // which fill the 20-times fall and end at the target x.
            anim1.duration = anim0.duration / 5
            anim1.repeatCount = 4
            anim1.repeatMode = ObjectAnimator.REVERSE
            a1.add(anim1)
            // The turn uses the Int in the view's tag as the card index and is skipped when there
            // is none. Every card also tilts to 85 degrees around X while it falls.
            val cardIndex = v.tag as? Int
            if (cardIndex != null) {
                val animA2 = flipCard(cardIndex, false)
                animA2.duration = anim0.duration
                a1.add(animA2)
            }
            val animB2 = ObjectAnimator.ofFloat(v, "rotationX", 0f, 85f)
            animB2.duration = anim0.duration
            a1.add(animB2)
            val animSet = AnimatorSet()
            animSet.playTogether(a1)
            // Example: getAnimationDuration() = 300 makes the fall 6000 ms, so row 2, col 1 starts
            // after 6000 + 1200 = 7200 ms.
            animSet.startDelay = (row * anim0.duration / 2 + (col * anim0.duration / 5))
            animators.add(animSet)
        }

        val all = AnimatorSet()
        all.playTogether(animators)
        all.addListener(object : AnimatorListenerAdapter() {
            // Cancel is routed to end, so flipOutAnimation is cleared either way. That field is
            // what a gather cancels.
            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                flipOutAnimation = null
            }

            override fun onAnimationStart(animation: Animator) {
                flipOutAnimation = all
            }
        })
        return all
    }

    fun cancelAndLayout() {
        val layout = activity.getBoardLayout()
        val table = activity.getTable()

        // Ending a running gather returns at once, without the layout below. An ended auto-collect
        // still gets the layout.
        if (this.autoCollectAnimation != null) {
            // end() jumps the set to its final values and runs its end listeners, which clear the
            // matching field.
            autoCollectAnimation!!.end()
        } else if (gatherAnimation != null) {
            gatherAnimation!!.end()
            return
        }

        if (this.dealAnimation != null) {
            dealAnimation!!.end()
        }

        // Every pile with an origin is rebuilt straight from the table: positions, face-up flags,
        // bitmaps and rotation.
        val piles = table.getPiles()
        for (pileIndex in piles.indices) {
            val cardPile = piles[pileIndex]
            val pileOrigin = layout.pileOrigins[pileIndex]
            if (pileOrigin == null) {
                // Skip piles without a position.
                continue
            }

            val startX = pileOrigin.x
            var y = pileOrigin.y

            // Cards are placed from the last index to 0, so index 0 is raised last and lies lowest
            // in a tableau column. If the layout request throws, that card is skipped.
            for (cardPos in cardPile.size - 1 downTo 0) {
                val card = cardPile.getCard(cardPos)
                val cardIndex = card?.ordinal
                if (cardIndex != null) {
                    val view = activity.getCardImage(cardIndex)
                    view.bringToFront()
                    try {
                        (view.parent as View?)?.requestLayout()
                    } catch (e: Throwable) {
                        continue
                    }
                    view.x = startX.toFloat()
                    view.y = y.toFloat()

                    // A card is face up when its index is below the pile's face-up count. With
                    // five cards and a count of 2, indices 4 to 2 get backs and hidden steps, and
                    // indices 1 and 0 get faces.
                    val flipState: Boolean = cardPile.getFaceUp() > cardPos
                    activity.setCardFaceUp(cardIndex, flipState)
                    view.setImageBitmap(
                        if (flipState) activity.getCardBitmap(cardIndex) else activity.getCardBack()!!
                    )
                    if (Table.columns.isTableau(pileIndex)) {
                        y += if (flipState) layout.getVisibleStep() else layout.getHiddenStep()
                    }
                    // rotationY is reset only for face-up cards; face-down views keep whatever Y
                    // rotation they have.
                    if (flipState) {
                        view.rotationY = 0f
                    }
                }
            }
        }

        // In draw-three mode the waste is re-fanned. With two cards, card 0 goes right and card 1
        // left, a third of a card width each way. With more, card 0 goes right, card 1 stays at the
        // origin set above, and the rest go left. Fewer than two cards need no change.
        if (table.isDrawThree()) {
            val cardPile = table.getWaste()
            val startPoint = layout.pileOrigins[11]
            val startX = startPoint!!.x
            when (cardPile.size) {
                0, 1 -> {
                }
                2 -> {
                    val second = cardPile.getCard(0)
                    var view = activity.getCardImage(second!!.ordinal)
                    view.x = (startX + layout.getCardSize().x.toFloat() / 3)

                    val third = cardPile.getCard(1)
                    view = activity.getCardImage(third!!.ordinal)
                    view.x = (startX - layout.getCardSize().x.toFloat() / 3)
                }
                else -> {
                    val third = cardPile.getCard(0)
                    var view = activity.getCardImage(third!!.ordinal)
                    view.x = (startX + layout.getCardSize().x.toFloat() / 3)

                    // Cards from index 2 on all go to the same left spot, stacked under card 2.
                    for (i in 2 until cardPile.size) {
                        val card = cardPile.getCard(i)
                        view = activity.getCardImage(card!!.ordinal)
                        view.x = (startX - layout.getCardSize().x.toFloat() / 3)
                    }
                }
            }
        }
    }
}
