/*
 * Builds banner holders on demand: each createViewHolder call returns a new inner
 * BannerLeftViewHolder tied to the SurprisedFragment passed in.
 */
package com.evnovo.jxih.fragment

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

internal class BannerLeftViewHolderCreator<VH : MZViewHolder<Any>>(private val fragment: SurprisedFragment): MZHolderCreator<SurprisedFragment.BannerLeftViewHolder> {
    override fun createViewHolder(): SurprisedFragment.BannerLeftViewHolder {
        return fragment.BannerLeftViewHolder()
    }
}
