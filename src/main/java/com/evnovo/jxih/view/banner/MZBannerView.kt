/*
 * Shows one page per data item in a ViewPager, with a row of dot ImageViews laid over its bottom
 * edge. When looping, the adapter reports size × LOOP_FACTOR pages, and every raw pager position
 * is folded back to a data index with position % size before it reaches the dots,
 * onRealPageSelected or the outside listener. setPages and setCanLoop go through rebuild, which
 * installs a fresh BannerAdapter holding its own copy of the list, jumps to a page near the middle
 * of the range and remakes the dots. Automatic paging is one self-reposting Runnable on a
 * main-looper Handler, gated by isAutoPlay. Only start and pause change that flag; touches and
 * window attach and detach just remove or repost the Runnable.
 */
package com.evnovo.jxih.view.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Banner of pages made by an MZHolderCreator: swipeable, endless when canLoop (the default),
 * advancing by itself every delayedTime ms between start() and pause() (paused while touched),
 * with indicator dots at the bottom. Positions reported to listeners are indexes in the data list.
 */
open class MZBannerView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The position passed is the data index captured when the page was made (pager position % list
     * size), and view is the page view that was clicked.
     */
    fun interface BannerPageClickListener {
        fun onPageClick(view: View?, position: Int)
    }

    /**
     * Its positions run over the adapter's whole count, which is the looping range when looping;
     * realPosition turns them into data indexes.
     */
    private val viewPager = ViewPager(context)
    /**
     * Holds exactly one ImageView per data item after buildIndicator; updateIndicator relies on
     * child i matching item i.
     */
    private val indicatorLayout = LinearLayout(context)
    /**
     * Bound to the main looper, so loopRunnable and its setCurrentItem calls run on the UI thread.
     */
    private val loopHandler = Handler(Looper.getMainLooper())

    /**
     * Read by realPosition, startItem and isLooping; the current BannerAdapter holds a snapshot
     * taken from it, and rebuild replaces both together so they stay the same length.
     */
    private var datas: List<T> = emptyList()
    /**
     * Star-projected; BannerAdapter casts each holder it makes to MZViewHolder<T> without a check.
     */
    private var creator: MZHolderCreator<*>? = null
    private var canLoop = true
    /**
     * Milliseconds between automatic moves; it is read each time the Runnable is posted, so a
     * change applies from the next posting.
     */
    private var delayedTime = 3000
    /**
     * Set only by start and pause; rebuild reads it to decide whether to resume paging after
     * swapping the adapter.
     */
    private var isAutoPlay = false
    private var indicatorVisible = true
    /**
     * Drawable resource ids; 0 (the default) makes dotDrawable draw its own oval instead.
     */
    private var indicatorNormal: Int = 0
    private var indicatorSelected: Int = 0
    private var pageClickListener: BannerPageClickListener? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Advances one page and reposts itself every delayedTime ms for as long as isAutoPlay stays
     * true.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            // A callback that was already queued when pause ran stops here without reposting.
            if (!isAutoPlay) return
            val adapter = viewPager.adapter
            // With one page or no adapter nothing moves, but the Runnable still reposts below.
            if (adapter != null && adapter.count > 1) {
                val next = viewPager.currentItem + 1
                // Example with 3 items: the count is 1500, so from page 1499 the next page would
                // be 1500. Instead it jumps without animation to startItem(), 750, which shows
                // item 0, the item that would have come next.
                if (next >= adapter.count) {
                    viewPager.setCurrentItem(startItem(), false)
                } else {
                    viewPager.setCurrentItem(next, true)
                }
            }
            // Reposting happens after the move, so the delay is counted from this run and not from
            // the end of the scroll animation.
            loopHandler.postDelayed(this, delayedTime.toLong())
        }
    }

    init {
        // Added first so the indicator row, added second, draws on top of the pages in this
        // FrameLayout.
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        indicatorLayout.orientation = LinearLayout.HORIZONTAL
        indicatorLayout.gravity = Gravity.CENTER
        addView(indicatorLayout, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ).apply { bottomMargin = dp(8) })
        // This is the pager's only listener; it translates raw positions before passing events on
        // to pageChangeListener.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The offset and pixels are passed unchanged; only the position is turned into a
                // data index.
                pageChangeListener?.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels)
            }

            // Repaints the dots first, then calls the subclass hook, then the outside listener, so
            // both callbacks see the dots already updated.
            override fun onPageSelected(position: Int) {
                val real = realPosition(position)
                updateIndicator(real)
                onRealPageSelected(real)
                pageChangeListener?.onPageSelected(real)
            }

            // Scroll states carry no position and pass through unchanged.
            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }
        })
    }

    /**
     * Shows datas, one page each made by creator's holders. The list is copied, so the caller
     * may change its own list afterwards; call setPages again to show the changes.
     */
    fun <VH : MZViewHolder<*>?> setPages(datas: List<T>?, creator: MZHolderCreator<VH>) {
        // A null list becomes empty. That gives a count of 0 and a hidden indicator, and
        // realPosition then answers 0.
        this.datas = ArrayList(datas ?: emptyList())
        this.creator = creator
        // Called without an index, so every setPages starts again at item 0, even when the same
        // list is passed.
        rebuild()
    }

    /** Same as setPages. */
    fun <VH : MZViewHolder<*>?> setDatas(datas: List<T>?, creator: MZHolderCreator<VH>) {
        setPages(datas, creator)
    }

    /** Starts the automatic paging (only with canLoop and more than one page). */
    fun start() {
        // Clears any queued Runnable first, so calling start twice never leaves two copies
        // reposting.
        pause()
        // isAutoPlay stays false here, so start must be called after setPages with at least two
        // items; a later setPages does not start paging by itself.
        if (!canLoop || datas.size <= 1) return
        isAutoPlay = true
        loopHandler.postDelayed(loopRunnable, delayedTime.toLong())
    }

    fun pause() {
        isAutoPlay = false
        // Removes queued runs; a run already executing returns early once the flag is false.
        loopHandler.removeCallbacks(loopRunnable)
    }

    fun setDelayedTime(delayedTime: Int) {
        // Does not touch a callback already queued; that one fires at its old time, and the new
        // delay applies from its repost.
        this.delayedTime = delayedTime
    }

    fun setIndicatorVisible(visible: Boolean) {
        indicatorVisible = visible
        // The indicator is shown only when visible is true and there are at least two items.
        updateIndicatorVisibility()
    }

    /** Drawables of the unselected and the selected dot. */
    fun setIndicatorRes(unSelectRes: Int, selectRes: Int) {
        indicatorNormal = unSelectRes
        indicatorSelected = selectRes
        // Repaints the existing dots at the current data index; the row is not rebuilt.
        updateIndicator(getCurrentIndex())
    }

    /** Endless paging on or off; off also stops the automatic paging. */
    fun setCanLoop(canLoop: Boolean) {
        // Returns early when the value is unchanged, so the pager is not reset to the middle of
        // the range for nothing.
        if (this.canLoop == canLoop) return
        // Read before rebuild replaces the adapter and moves the pager, so the same item stays on
        // screen after the switch.
        val current = getCurrentIndex()
        this.canLoop = canLoop
        // Pausing before rebuild makes wasPlaying false there, so turning looping off does not
        // restart paging. Turning it on does not start paging either; call start for that.
        if (!canLoop) pause()
        rebuild(current)
    }

    fun setBannerPageClickListener(listener: BannerPageClickListener?) {
        pageClickListener = listener
    }

    /**
     * Replaces any earlier listener rather than adding one; passing null removes it.
     */
    fun addPageChangeLisnter(listener: ViewPager.OnPageChangeListener?) {
        // Stored here and called from the single pager listener set up in init, always with data
        // indexes.
        pageChangeListener = listener
    }

    /** Index in the data list of the page shown. */
    fun getCurrentIndex(): Int = realPosition(viewPager.currentItem)

    /** Called with the data index of each newly selected page. */
    protected open fun onRealPageSelected(position: Int) {
    }

    /**
     * Must use the same test as BannerAdapter.getCount, or startItem would point outside the
     * adapter's range.
     */
    private fun isLooping() = canLoop && datas.size > 1

    /**
     * Empty gives 0. Without looping, positions are already below the size, so the modulo leaves
     * them as they are.
     */
    private fun realPosition(position: Int): Int =
        if (datas.isEmpty()) 0 else position % datas.size

    /** A page in the middle of the looping range that shows item 0. */
    private fun startItem(): Int {
        if (!isLooping()) return 0
        val middle = datas.size * LOOP_FACTOR / 2
        return middle - middle % datas.size
    }

    /**
     * current is a data index. Out of range values, for example after the list shrank, fall back
     * to 0.
     */
    private fun rebuild(current: Int = 0) {
        // Captured before anything changes, so paging that was running resumes through start,
        // which posts again with the full delay.
        val wasPlaying = isAutoPlay
        // Keeps a queued run from moving the pager while the adapter is being replaced.
        loopHandler.removeCallbacks(loopRunnable)
        // A new adapter each time, so it snapshots the current datas.
        viewPager.adapter = BannerAdapter()
        val index = if (current in datas.indices) current else 0
        // Example with 3 items, looping and current 2: 750 + 2 = 752, and 752 % 3 = 2. Without
        // looping it is simply 2.
        viewPager.setCurrentItem(startItem() + index, false)
        // The dots are remade to match the new list length, then painted for index.
        buildIndicator()
        updateIndicator(index)
        // The hook is called directly with the index, so a subclass sees it on every rebuild
        // whatever the pager reports.
        onRealPageSelected(index)
        if (wasPlaying) start()
    }

    /**
     * Adds one empty ImageView per item with 3 dp side margins; the drawables are set afterwards
     * by updateIndicator.
     */
    private fun buildIndicator() {
        indicatorLayout.removeAllViews()
        for (i in datas.indices) {
            indicatorLayout.addView(ImageView(context), LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = dp(3)
                rightMargin = dp(3)
            })
        }
        updateIndicatorVisibility()
    }

    private fun updateIndicatorVisibility() {
        // Hidden for zero or one item, where there is nothing to step through.
        indicatorLayout.visibility = if (indicatorVisible && datas.size > 1) View.VISIBLE else View.GONE
    }

    /**
     * An index that matches no dot, such as 0 with an empty list, leaves every dot unselected;
     * children that are not ImageViews are skipped.
     */
    private fun updateIndicator(selected: Int) {
        for (i in 0 until indicatorLayout.childCount) {
            val dot = indicatorLayout.getChildAt(i) as? ImageView ?: continue
            dot.setImageDrawable(dotDrawable(i == selected))
        }
    }

    /**
     * A resource id of 0 falls back to a 6 dp oval, solid white when selected and a translucent
     * white otherwise. A new drawable is made for every dot on every call.
     */
    private fun dotDrawable(selected: Boolean): Drawable? {
        val res = if (selected) indicatorSelected else indicatorNormal
        if (res != 0) return ContextCompat.getDrawable(context, res)
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(dp(6), dp(6))
            setColor(if (selected) Color.WHITE else Color.parseColor("#88FFFFFF"))
        }
    }

    /**
     * Truncates toward zero. At density 2.75, dp(3) is 8.25 and becomes 8 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * Runs before the ViewPager sees the event, so the hold applies even when the pager consumes
     * the gesture. isAutoPlay itself never changes here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A finger on the banner holds the automatic paging until it lifts.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (isAutoPlay) loopHandler.removeCallbacks(loopRunnable)
            // On lift or cancel the Runnable is posted again with the full delay, so the next
            // automatic move comes delayedTime ms after the finger leaves.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isAutoPlay) {
                loopHandler.removeCallbacks(loopRunnable)
                loopHandler.postDelayed(loopRunnable, delayedTime.toLong())
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reposts when paging was on at detach time, because onDetachedFromWindow removed the
        // queued Runnable but kept the flag.
        if (isAutoPlay) {
            loopHandler.removeCallbacks(loopRunnable)
            loopHandler.postDelayed(loopRunnable, delayedTime.toLong())
        }
    }

    override fun onDetachedFromWindow() {
        // Keeps isAutoPlay, so the paging resumes if the banner is attached again.
        loopHandler.removeCallbacks(loopRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * Makes each page on demand from creator; the item it shows is fixed by position % pages.size
     * when the page is made.
     */
    private inner class BannerAdapter : PagerAdapter() {
        /**
         * A snapshot of the view's list at construction; changing datas afterwards does not affect
         * this adapter, which is why rebuild makes a new one.
         */
        private val pages = ArrayList(datas)

        /**
         * A single item or no looping gives the plain size. Example: 3 items while looping gives
         * 1500.
         */
        override fun getCount(): Int =
            if (canLoop && pages.size > 1) pages.size * LOOP_FACTOR else pages.size

        /**
         * The page view itself is the key object returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        /**
         * Never called when the count is 0, so the modulo cannot divide by zero.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val real = position % pages.size
            // With no creator, or a null holder, the page is an empty View and nothing is bound to
            // it.
            @Suppress("UNCHECKED_CAST")
            val holder = creator?.createViewHolder() as MZViewHolder<T>?
            val view = holder?.createView(container.context) ?: View(container.context)
            holder?.onBind(container.context, real, pages[real])
            // Reports the data index captured here, not the pager position, so every copy of an
            // item in the looping range reports the same index.
            view.setOnClickListener { v -> pageClickListener?.onPageClick(v, real) }
            // The view added here is the one destroyItem removes, since the same object is
            // returned as the key.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key object is the page view, so removing it undoes instantiateItem.
            container.removeView(obj as View)
        }
    }

    /**
     * With 3 items the looping range is 1500 pages, starting at 750.
     */
    companion object {
        /** Pages per item in loop mode; far more than anyone swipes. */
        private const val LOOP_FACTOR = 500
    }
}
