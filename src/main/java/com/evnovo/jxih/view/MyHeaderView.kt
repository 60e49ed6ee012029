/*
 * Builds its layout in code at construction: a horizontal row holding a spinner and a text,
 * centred in the header. The refresh layout then drives it through onStateChanged while the user
 * pulls and releases, and through onFinish when refreshing ends. Each of these calls only switches
 * the spinner's visibility and the text. The header keeps no state beyond these two views.
 */
package com.evnovo.jxih.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * Pull-to-refresh header of the home pages: a state text with a spinner while refreshing. Its
 * background colour is set by the pages to follow the banner colour.
 */
class MyHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {

    private val progressBar: ProgressBar
    private val titleText: TextView

    init {
        val density = resources.displayMetrics.density
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        progressBar = ProgressBar(context).apply { visibility = View.GONE }
        // Sizes are dp times density; at density 3 the spinner is 60 by 60 pixels, with a 24-pixel
        // gap before the text.
        content.addView(progressBar, LinearLayout.LayoutParams((20 * density).toInt(), (20 * density).toInt()).apply {
            rightMargin = (8 * density).toInt()
        })
        titleText = TextView(context).apply {
            textSize = 14f
            setTextColor(Color.parseColor("#666666"))
            text = TEXT_PULLING
        }
        content.addView(titleText)
        addView(content, RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
        // The header is at least 60dp tall, which is 180 pixels at density 3.
        minimumHeight = (60 * density).toInt()
        // Translate moves the header along with the pulled content.
        mSpinnerStyle = SpinnerStyle.Translate
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Going back to idle or to pulling hides the spinner again and restores the pull text.
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                progressBar.visibility = View.GONE
                titleText.text = TEXT_PULLING
            }
            RefreshState.ReleaseToRefresh -> titleText.text = TEXT_RELEASE
            // The spinner appears from the moment of release, not only once refreshing has
            // started.
            RefreshState.RefreshReleased, RefreshState.Refreshing -> {
                progressBar.visibility = View.VISIBLE
                titleText.text = TEXT_REFRESHING
            }
            else -> {
            }
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressBar.visibility = View.GONE
        // Success or failure picks the final text; the spinner is hidden in both cases.
        titleText.text = if (success) TEXT_FINISH else TEXT_FAILED
        // Milliseconds the finished text stays before the header closes.
        return 300
    }

    companion object {
        private const val TEXT_PULLING = "下拉刷新"
        private const val TEXT_RELEASE = "释放立即刷新"
        private const val TEXT_REFRESHING = "正在刷新..."
        private const val TEXT_FINISH = "刷新完成"
        private const val TEXT_FAILED = "刷新失败"
    }
}
