package com.evnovo.jxih.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A horizontal scroll view that tells when scrolling has stopped and where: at the left edge, at
 * the right edge or in between. startScrollerTask (called when the finger lifts) polls the scroll
 * position until it no longer changes.
 */
class CustomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface OnScrollStopListner {
        fun onScrollStoped()
        fun onScrollToLeftEdge()
        fun onScrollToRightEdge()
        fun onScrollToMiddle()
    }

    private var listener: OnScrollStopListner? = null
    private var initialPosition = 0

    private val scrollerTask = object : Runnable {
        override fun run() {
            val newPosition = scrollX
            if (initialPosition != newPosition) {
                initialPosition = newPosition
                postDelayed(this, CHECK_DELAY)
                return
            }
            val l = listener ?: return
            l.onScrollStoped()
            val child = getChildAt(0)
            val contentRight = (child?.width ?: 0) + paddingLeft + paddingRight
            when {
                scrollX <= 0 -> l.onScrollToLeftEdge()
                scrollX + width >= contentRight -> l.onScrollToRightEdge()
                else -> l.onScrollToMiddle()
            }
        }
    }

    fun setOnScrollStopListner(listener: OnScrollStopListner?) {
        this.listener = listener
    }

    fun startScrollerTask() {
        removeCallbacks(scrollerTask)
        initialPosition = scrollX
        postDelayed(scrollerTask, CHECK_DELAY)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(scrollerTask)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val CHECK_DELAY = 100L
    }
}
