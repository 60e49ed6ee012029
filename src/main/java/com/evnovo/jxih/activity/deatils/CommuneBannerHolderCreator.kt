/*
 * Supplies banner holders: each createViewHolder call builds a BannerViewHolder through the given
 * CommuneProductsDetailsActivity, so every holder is tied to that activity.
 */
package com.evnovo.jxih.activity.deatils

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

internal class CommuneBannerHolderCreator<VH : MZViewHolder<Any?>>(private val activity: CommuneProductsDetailsActivity) :
    MZHolderCreator<CommuneProductsDetailsActivity.BannerViewHolder> {
    override fun createViewHolder(): CommuneProductsDetailsActivity.BannerViewHolder {
        return activity.BannerViewHolder()
    }
}
