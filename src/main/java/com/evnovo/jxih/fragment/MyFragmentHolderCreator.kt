/*
 * Gives the banner view a fresh inner BannerViewHolder of the held MyFragment each time one is
 * requested.
 */
package com.evnovo.jxih.fragment

import com.evnovo.jxih.view.banner.MZHolderCreator

internal class MyFragmentHolderCreator(val fragment: MyFragment) :
    MZHolderCreator<MyFragment.BannerViewHolder> {

    override fun createViewHolder(): MyFragment.BannerViewHolder {
        return fragment.BannerViewHolder()
    }
}
