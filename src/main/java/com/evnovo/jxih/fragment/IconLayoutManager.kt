/*
 * A LinearLayoutManager that reports horizontal scrolling as impossible, whatever orientation it
 * is given, so its list never scrolls sideways.
 */
package com.evnovo.jxih.fragment

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class IconLayoutManager(private val outer:ShopRequestSuccess, context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
