/*
 * Pages a ViewPager through views that are already built, adding each one when its page is shown
 * and removing it when the page is destroyed.
 */
package com.evnovo.jxih.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class PreviewImgAdapter(listData: ArrayList<View>) : PagerAdapter() {
    var listData = listData

    override fun getCount(): Int {
        return listData.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(listData[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view can have only one parent, so each list view must not be attached elsewhere when
        // its page is created.
        container.addView(listData[position])
        return listData[position]
    }
}
