/*
 * Supplies banner view holders by building a BannerViewHolder on the fragment held by the given
 * ShopRequestSuccess, throwing when that fragment is null.
 */
package com.evnovo.jxih.fragment

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

class BannerCreator<VH : MZViewHolder<Any?>> (private val outer:ShopRequestSuccess): MZHolderCreator<ShopFragment.BannerViewHolder> {
    override fun createViewHolder(): ShopFragment.BannerViewHolder {
        return outer.fragment!!.BannerViewHolder()
    }
}
