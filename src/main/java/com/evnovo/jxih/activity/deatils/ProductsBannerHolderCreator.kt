/*
 * Supplies banner holders: each createViewHolder call builds a BannerViewHolder through the given
 * ProductsDetailsActivity, tying every holder to that activity.
 */
package com.evnovo.jxih.activity.deatils

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

internal class ProductsBannerHolderCreator<VH : MZViewHolder<Any?>>(private val activity: ProductsDetailsActivity) :
    MZHolderCreator<ProductsDetailsActivity.BannerViewHolder> {
    override fun createViewHolder(): ProductsDetailsActivity.BannerViewHolder {
        return activity.BannerViewHolder()
    }
}
