/*
 * A FrameLayout the user can drag around inside its parent, kept within the margins, that on
 * release can snap to an edge on one or both axes. onInterceptTouchEvent records the touch-down
 * and takes over the gesture once the finger moves past the touch slop. onTouchEvent then moves
 * the view with the finger, notifies the listener on every move and snap frame, and treats a
 * release with little movement as a click.
 */
package com.cylara.news.core.ui.view

import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DraggableView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0, 0) {

    /**
     * Bounds for dragging and snapping; filled from MarginLayoutParams in init, otherwise zero.
     */
    private var startMargin = 0f
    private var topMargin = 0f
    private var endMargin = 0f
    private var bottomMargin = 0f
    private var enabled = true
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Offset between the view's position and the finger's raw screen point, held fixed during a
     * drag: view x 100 with the finger at raw 150 gives -50, so a finger at 400 puts the view at
     * 350.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Position at touch-down, used on release to tell a tap from a drag.
     */
    private var startViewX = 0f
    private var startViewY = 0f
    /**
     * Platform distance in pixels a finger must move before the gesture counts as a drag.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var dragListener: DraggableListener? = null
    /**
     * Defaults to snapping horizontally only.
     */
    private var stickyMode = Mode.STICKY_X
    /**
     * Constant true, so a release always animates over 250 ms instead of jumping.
     */
    private val animateSnap = true

    init {
        // Margins are only picked up if layout params of the margin type are already set when the
        // view is constructed.
        layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                startMargin = it.marginStart.toFloat()
                endMargin = it.marginEnd.toFloat()
                topMargin = it.topMargin.toFloat()
                bottomMargin = topMargin
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!enabled) return false

        when (ev.actionMasked) {
            // Recorded here because a child that consumes the down keeps it from onTouchEvent, yet
            // these values must be ready once the drag is taken over.
            MotionEvent.ACTION_DOWN -> {
                // Start tracking our view
                parent.requestDisallowInterceptTouchEvent(true)
                downRawX = ev.rawX
                downRawY = ev.rawY
                touchOffsetX = x - ev.rawX
                touchOffsetY = y - ev.rawY
                startViewX = this.x
                startViewY = this.y
            }

            MotionEvent.ACTION_MOVE -> {
                // If we're moving more than our slop distance treat this as a drag event.
                val xDiff = abs(ev.rawX - downRawX)
                val yDiff = abs(ev.rawY - downRawY)
                // Returning true routes this and later events of the gesture to onTouchEvent and
                // sends the child a cancel.
                return (xDiff > touchSlop || yDiff > touchSlop) && enabled
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Let the parent intercept touches again
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabled) return false

        // Parent size is read on every event, so the bounds follow the parent's current layout.
        val parentHeight = (parent as View).height
        val parentWidth = (parent as View).width

        // Example: parent 1080 wide, view 200 wide and end margin 16 give stickyEndX 864;
        // stickyMidX is 540 by integer division.
        val stickyEndX = parentWidth - this.width - endMargin
        val stickyMidX = parentWidth / 2

        val stickyEndY = parentHeight - this.height - bottomMargin
        val stickyMidY = parentHeight / 2

        when (event.actionMasked) {
            // Repeats the touch-down bookkeeping for when no child took the down and it arrives
            // here directly.
            MotionEvent.ACTION_DOWN -> {
                touchOffsetX = x - event.rawX
                touchOffsetY = y - event.rawY
                startViewX = this.x
                startViewY = this.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Clamped between the start or top margin and the far edge less the view size; in
                // the example, a finger that would put x at 950 leaves it at 864.
                x = min(stickyEndX, max(startMargin, event.rawX + touchOffsetX))
                y = min(stickyEndY, max(topMargin, event.rawY + touchOffsetY))
                dragListener?.onDrag()
            }

            // Only UP snaps; a cancel falls to the else branch and leaves the view where it is.
            MotionEvent.ACTION_UP -> {
                // The finger's raw release point, not the view's position, picks the side: at or
                // past the midpoint snaps to the far edge, otherwise to the start or top margin.
                when (stickyMode) {
                    Mode.STICKY_X -> {
                        if (event.rawX >= stickyMidX) {
                            if (animateSnap) {
                                animate()
                                        .x(stickyEndX)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .setListener(object : AnimatorListenerAdapter() {})
                                        .start()
                            } else {
                                x = stickyEndX
                            }

                        } else {
                            if (animateSnap) {
                                animate()
                                        .x(startMargin)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                x = startMargin
                            }
                        }
                    }

                    Mode.STICKY_Y -> {
                        if (event.rawY >= stickyMidY) {
                            if (animateSnap) {
                                animate()
                                        .y(stickyEndY)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                y = stickyEndY
                            }

                        } else {
                            if (animateSnap) {
                                animate()
                                        .y(topMargin)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                y = topMargin
                            }
                        }
                    }

                    // Decides each axis separately, so the view lands in one of four corners.
                    Mode.STICKY_XY -> {
                        if (event.rawX >= stickyMidX) {
                            if (animateSnap) {
                                animate()
                                        .x(stickyEndX)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                x = stickyEndX
                            }
                        } else {
                            if (animateSnap) {
                                animate()
                                        .x(startMargin)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                x = startMargin
                            }
                        }

                        if (event.rawY >= stickyMidY) {
                            if (animateSnap) {
                                animate()
                                        .y(stickyEndY)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                y = stickyEndY
                            }

                        } else {
                            if (animateSnap) {
                                animate()
                                        .y(topMargin)
                                        .setDuration(250)
                                        .setUpdateListener { dragListener?.onDrag() }
                                        .start()
                            } else {
                                y = topMargin
                            }
                        }
                    }

                    // Leaves the view where it was dropped.
                    Mode.NON_STICKY -> { }
                }
                // A release within 25 pixels of the start position on both axes counts as a tap.
                // With the animated snap, x and y have not moved yet here, so this measures the
                // drag alone.
                if (abs(x - startViewX) <= 25 && abs(y - startViewY) <= 25) {
                    performClick()
                }
            }

            else -> return false
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    fun setListener(listener: DraggableListener) {
        dragListener = listener
    }

    /**
     * Takes effect on the next release.
     */
    fun setStickyAxis(mode: Mode) {
        stickyMode = mode
    }

    enum class Mode {
        NON_STICKY,
        STICKY_X,
        STICKY_Y,
        STICKY_XY
    }

    /**
     * Called on each drag move and each snap animation frame, so a caller can keep other views
     * lined up with this one.
     */
    interface DraggableListener {
        fun onDrag()
    }

    companion object {
        const val UNSET_ID = 0
    }
}
