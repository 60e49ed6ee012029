/*
 * Supplies banner view holders for the public products details screen: each createViewHolder call
 * builds a new inner BannerViewHolder of the given activity.
 */
package com.evnovo.jxih.activity.deatils

import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder

class PublicProductsDetailsBannerCreator<VH: MZViewHolder<Any>>(private val activity: PublicProductsDetailsActivity) : MZHolderCreator<PublicProductsDetailsActivity.BannerViewHolder> {

    override fun createViewHolder(): PublicProductsDetailsActivity.BannerViewHolder {
        return activity.BannerViewHolder()
    }


}
