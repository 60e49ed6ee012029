/*
 * Supplies the banner view with page holders: each createViewHolder call builds a new inner
 * BannerViewHolder of the held MarketSurpriseFragment.
 */
package com.evnovo.jxih.fragment

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

internal class MarketSurpriseBannerCreator<VH : MZViewHolder<Any>>(val fragment: MarketSurpriseFragment) :
    MZHolderCreator<MarketSurpriseFragment.BannerViewHolder> {

    override fun createViewHolder(): MarketSurpriseFragment.BannerViewHolder {
        return fragment.BannerViewHolder()
    }
}
