/*
 * Shows a swipeable gallery of the images listed in a JSON array string passed in the launching
 * intent, opening at a given index. onCreate runs initData and then initListener. initData builds
 * one zoom-enabled PhotoView per array entry and loads each through Glide with the same
 * placeholder and error image. It hands the views to PreviewImgAdapter and sets a "current/total"
 * counter, which the page listener keeps in step as the user swipes.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.PreviewImgAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms
import kotlinx.android.synthetic.main.activity_preview_images_view.*

class PreviewImagesActivity : BaseImmerseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_images_view)
        initData()
        initListener()
    }

    override fun initData() {
        val params: String? = intent.getStringExtra(MyParms.PARAMS)
        val position = intent.getIntExtra(MyParms.PARAMS_VALUE, 0)
        // When the extra is missing or empty, no views are built, the pager gets no adapter and
        // the counter text is left as laid out.
        if (params != null && params.isNotEmpty()){
            val photoViewList = ArrayList<android.view.View>()
            val jsonArray = JSON.parseArray(params)
            for (i in 0 until jsonArray.size){
                val photoView =
                    PhotoView(this@PreviewImagesActivity)
                photoView.enable()
                Glide.with(this@PreviewImagesActivity)
                    .load(jsonArray[i])
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(photoView)
                photoViewList.add(photoView)
            }
            viewPager.adapter = PreviewImgAdapter(photoViewList)
            viewPager.currentItem = position
            // The counter is 1-based: opening at index 2 of a five-image array shows "3" beside
            // "/5".
            tvCurrent.text = (position+1).toString()
            tvCount.text = "/"+jsonArray.size
        }
    }

    override fun initListener() {
        viewPager.setOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The page position is 0-based, so selecting the first page shows "1".
                tvCurrent.text = (position+1).toString()
            }
        })
    }
}
