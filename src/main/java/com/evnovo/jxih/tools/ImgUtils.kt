package com.evnovo.jxih.tools

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.evnovo.jxih.R

/**
 * Glide shortcuts for store head images.
 */
object ImgUtils {

    /**
     * Store logo with 8dp rounded corners. A null context (detached fragment) loads nothing.
     */
    fun loadBannerHeadImgRadius(context: Context?, url: String?, imageView: ImageView) {
        if (context == null) return
        val radius = (8 * context.resources.displayMetrics.density).toInt()
        Glide.with(imageView)
            .load(url?.trim())
            .transform(CenterCrop(), RoundedCorners(radius))
            .placeholder(R.mipmap.default_circle_head)
            .error(R.mipmap.default_circle_head)
            .fallback(R.mipmap.default_circle_head)
            .into(imageView)
    }

    /**
     * Store logo cut to a circle. A null context (detached fragment) loads nothing.
     */
    fun loadNiceHeadRidus(context: Context?, url: String?, imageView: ImageView) {
        if (context == null) return
        Glide.with(imageView)
            .load(url?.trim())
            .transform(CircleCrop())
            .placeholder(R.mipmap.default_circle_head)
            .error(R.mipmap.default_circle_head)
            .fallback(R.mipmap.default_circle_head)
            .into(imageView)
    }
}
