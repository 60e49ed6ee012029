/*
 * Tracks one touch gesture at a time in shared fields. ACTION_DOWN records the raw start point.
 * ACTION_MOVE becomes a drag once the finger has moved farther than the touch slop, and from then
 * on shifts the view by each raw delta. ACTION_UP either snaps the view to a side or, when there
 * was no drag, goes through performClick to the listener. Raw screen coordinates are used because
 * the view itself moves while dragging, which would shift coordinates taken relative to it.
 */
package com.evnovo.jxih.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.hypot

/**
 * A floating image that can be dragged inside its parent and snaps to the nearer side when
 * released. A tap without dragging reports onDragClick.
 */
class DragView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface onDragClickListener {
        fun onDragClick()
    }

    private var listener: onDragClickListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var isDragging = false

    fun setOnDragViewListener(listener: onDragClickListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val parentView = parent as? View ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a snap animation still running from the previous release, so it does not
                // fight the new gesture.
                animate().cancel()
                isDragging = false
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = downRawX
                lastRawY = downRawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging && hypot(event.rawX - downRawX, event.rawY - downRawY) > touchSlop) {
                    isDragging = true
                    // Once dragging has begun, a scrolling parent can no longer take over the
                    // gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (isDragging) {
                    val maxX = maxOf(0f, (parentView.width - width).toFloat())
                    val maxY = maxOf(0f, (parentView.height - height).toFloat())
                    // The delta since the last event is added and the result is clamped to the
                    // parent; a 120-pixel view in a 1080-pixel parent stays within 0..960.
                    x = (x + event.rawX - lastRawX).coerceIn(0f, maxX)
                    y = (y + event.rawY - lastRawY).coerceIn(0f, maxY)
                }
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) snapToSide(parentView) else performClick()
                isDragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (isDragging) snapToSide(parentView)
                isDragging = false
            }
        }
        return true
    }

    private fun snapToSide(parentView: View) {
        // If the view's centre is left of the parent's centre, it goes to 0, otherwise to the
        // right edge; at x 600 the centre 660 passes 540, so the target is 960.
        val targetX = if (x + width / 2f < parentView.width / 2f) 0f
        else maxOf(0f, (parentView.width - width).toFloat())
        animate().x(targetX).setDuration(200).start()
    }

    override fun performClick(): Boolean {
        super.performClick()
        listener?.onDragClick()
        return true
    }
}
