/*
 * Builds banner holders on demand: each createViewHolder call returns a new inner BannerViewHolder
 * tied to the SurprisedFragment passed in.
 */
package com.evnovo.jxih.fragment

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

internal class BannerViewHolderCreator<VH : MZViewHolder<Any>>(private val fragment: SurprisedFragment): MZHolderCreator<SurprisedFragment.BannerViewHolder> {
    override fun createViewHolder(): SurprisedFragment.BannerViewHolder {
        return fragment.BannerViewHolder()
    }
}
