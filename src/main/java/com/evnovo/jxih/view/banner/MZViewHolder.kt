package com.evnovo.jxih.view.banner

import android.content.Context
import android.view.View

/**
 * One page of an MZBannerView: createView makes the page view, onBind fills it with the item.
 */
interface MZViewHolder<T> {
    fun createView(context: Context): View

    fun onBind(context: Context, position: Int, data: T)
}
