package com.evnovo.jxih.tools.status

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view exactly as tall as the status bar, used on immersive screens as the strip behind it. Its
 * background is set by the screens to match their title bar.
 */
class StatusBarHeightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, statusBarHeight)
    }
}
