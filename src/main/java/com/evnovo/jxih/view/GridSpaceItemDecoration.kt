package com.evnovo.jxih.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for a grid of spanCount columns: rowSpace pixels between rows and colSpace pixels
 * between columns, none on the outer edges.
 */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val rowSpace: Int,
    private val colSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) return
        val column = position % spanCount
        // Each column gives up the same total width, so the items stay equally wide.
        outRect.left = column * colSpace / spanCount
        outRect.right = colSpace - (column + 1) * colSpace / spanCount
        if (position >= spanCount) outRect.top = rowSpace
    }
}
