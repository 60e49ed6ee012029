// Stand-in for TagFlowLayout of hongyang's flowlayout-lib (com.zhy:flowlayout-lib), which the Maven
// registry does not serve. A FlowLayout filled from a TagAdapter: each tag view is wrapped in a checkable
// TagView; a tap toggles its selection (at most setMaxSelectCount tags, -1 = no limit; with 1 a new tap
// moves the selection), reports the selected set to the OnSelectListener and the tap to the
// OnTagClickListener. The adapter's setSelectedList preselects tags. Reads no custom XML attributes.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

class TagFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FlowLayout(context, attrs, defStyle) {

    fun interface OnSelectListener {
        fun onSelected(selectPosSet: Set<Int>)
    }

    fun interface OnTagClickListener {
        fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean
    }

    private var tagAdapter: TagAdapter<*>? = null
    private var selectedMax = -1
    /**
     * The library saves the selected positions in its instance state and restores them; this stub
     * keeps them only in memory, so a recreated view comes back with the adapter's preselected
     * positions.
     */
    private val selectedView = LinkedHashSet<Int>()
    private val tagViews = ArrayList<TagView?>()
    private var onSelectListener: OnSelectListener? = null
    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>
        get() = tagAdapter ?: throw IllegalStateException("TagFlowLayout has no adapter")
        set(value) {
            tagAdapter = value
            value.setOnDataChangedListener { changeAdapter() }
            selectedView.clear()
            changeAdapter()
        }

    fun setMaxSelectCount(count: Int) {
        selectedMax = count
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        onTagClickListener = listener
    }

    private fun changeAdapter() {
        val adapter = tagAdapter ?: return
        removeAllViews()
        tagViews.clear()
        val preChecked = adapter.preCheckedList
        selectedView.clear()
        for (position in 0 until adapter.count) {
            val view = getTagView(adapter, position)
            if (view == null) {
                tagViews.add(null)
                continue
            }
            val container = TagView(context)
            view.isDuplicateParentStateEnabled = true
            container.layoutParams = view.layoutParams ?: MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val margin = dip(5)
                setMargins(margin, margin, margin, margin)
            }
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            container.addView(view)
            addView(container)
            tagViews.add(container)
            if (position in preChecked) {
                container.isChecked = true
                selectedView.add(position)
            }
            container.setOnClickListener {
                doSelect(container, position)
                onTagClickListener?.onTagClick(container, position, this)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getTagView(adapter: TagAdapter<*>, position: Int): View? {
        val typed = adapter as TagAdapter<Any?>
        return typed.getView(this, position, typed.getItem(position))
    }

    /**
     * The library's TagFlowLayout also calls the adapter's onSelected and unSelected hooks as a
     * tag is checked or unchecked; this stub never tells the adapter, so only the OnSelectListener
     * hears of the change.
     */
    private fun doSelect(child: TagView, position: Int) {
        if (!child.isChecked) {
            if (selectedMax == 1 && selectedView.size == 1) {
                val previous = selectedView.first()
                tagViews.getOrNull(previous)?.isChecked = false
                selectedView.clear()
            } else if (selectedMax > 0 && selectedView.size >= selectedMax) {
                return
            }
            child.isChecked = true
            selectedView.add(position)
        } else {
            child.isChecked = false
            selectedView.remove(position)
        }
        onSelectListener?.onSelected(HashSet(selectedView))
    }

    private fun dip(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
