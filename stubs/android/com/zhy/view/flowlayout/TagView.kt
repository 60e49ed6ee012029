// Stand-in for TagView of hongyang's flowlayout-lib (com.zhy:flowlayout-lib), which the Maven registry
// does not serve. The checkable frame TagFlowLayout wraps around each tag: its checked state is merged
// into the drawable state, which the tag view inside takes over (duplicateParentState), so tag
// selectors with state_checked show the selection.
package com.zhy.view.flowlayout

import android.content.Context
import android.widget.Checkable
import android.widget.FrameLayout

class TagView(context: Context) : FrameLayout(context), Checkable {
    private var checked = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(states, intArrayOf(android.R.attr.state_checked))
        return states
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !checked
    }
}
