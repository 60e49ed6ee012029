/*
 * Adds a title block over the bottom of the banner at construction: a vertical layout with a bold
 * single-line title and a two-line text, 15dp from the sides and 26dp above the bottom. setListStr
 * stores the titles and shows the current page's title without animation. The onRealPageSelected
 * override shows the selected page's title with the slide-in. Both go through showTitle, which
 * looks up titles by position.
 */
package com.evnovo.jxih.view.banner

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evnovo.jxih.bean.SelfTitleBean

/**
 * MZBannerView that also shows a title and a text for each page (setListStr, index-aligned with
 * the pages), which slide and fade in when the page changes.
 */
class MZBannerAnimView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MZBannerView<T>(context, attrs, defStyleAttr) {

    interface BannerPageClickListener {
        fun onPageClick(view: View, position: Int)
    }

    private var titles: List<SelfTitleBean> = emptyList()
    private val titleLayout = LinearLayout(context)
    private val titleText = TextView(context)
    private val contentText = TextView(context)

    init {
        val density = resources.displayMetrics.density
        titleLayout.orientation = LinearLayout.VERTICAL
        titleText.setTextColor(Color.WHITE)
        titleText.textSize = 20f
        titleText.typeface = Typeface.DEFAULT_BOLD
        titleText.maxLines = 1
        contentText.setTextColor(Color.WHITE)
        contentText.textSize = 13f
        contentText.maxLines = 2
        titleLayout.addView(titleText)
        titleLayout.addView(contentText)
        addView(titleLayout, LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.START
        ).apply {
            leftMargin = (15 * density).toInt()
            rightMargin = (15 * density).toInt()
            bottomMargin = (26 * density).toInt()
        })
    }

    /** Title and text of each page, in page order. */
    fun setListStr(list: List<SelfTitleBean>?) {
        // The list is copied, so later changes to the caller's list do not reach the banner; null
        // means no titles.
        titles = ArrayList(list ?: emptyList())
        showTitle(getCurrentIndex(), false)
    }

    fun setBannerPageClickListener(listener: BannerPageClickListener?) {
        // Adapts this class's listener to MZBannerView's own; clicks with a null view are dropped,
        // and a null listener is passed on as null.
        setBannerPageClickListener(if (listener == null) null else MZBannerView.BannerPageClickListener { view, position ->
            if (view != null) listener.onPageClick(view, position)
        })
    }

    override fun onRealPageSelected(position: Int) {
        showTitle(position, true)
    }

    private fun showTitle(position: Int, animate: Boolean) {
        // A position without an entry, such as one past the end of titles, gives empty texts and
        // therefore a hidden block.
        val bean = titles.getOrNull(position)
        titleText.text = bean?.titleStr ?: ""
        contentText.text = bean?.contentStr ?: ""
        titleLayout.visibility = if (titleText.text.isNullOrEmpty() && contentText.text.isNullOrEmpty())
            View.GONE else View.VISIBLE
        if (animate) {
            // Any running animation is cancelled, and the block restarts fully transparent and
            // 40dp to the right (120 pixels at density 3), reaching its place in 400 ms.
            titleLayout.animate().cancel()
            titleLayout.alpha = 0f
            titleLayout.translationX = 40 * resources.displayMetrics.density
            titleLayout.animate().alpha(1f).translationX(0f).setDuration(400).start()
        }
    }
}
