/*
 * Converts the 5dp radius to pixels once at construction, using the system resources when context
 * is null. It then hands the centre crop to Glide's roundedCorners.
 */
package com.evnovo.jxih.view.banner

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation of the banner images: centre crop with 5dp rounded corners.
 */
class GlideRoundTransform(context: Context?) : BitmapTransformation() {

    /**
     * At density 3 this is 15 pixels; toInt truncates, so 13.75 becomes 13.
     */
    private val radius: Int =
        ((context?.resources ?: Resources.getSystem()).displayMetrics.density * RADIUS_DP).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key is the ID followed by the pixel radius.
        messageDigest.update("$ID$radius".toByteArray(Key.CHARSET))
    }

    /**
     * Instances with the same pixel radius are equal, so Glide can reuse cached results between
     * them.
     */
    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    override fun hashCode(): Int = (ID + radius).hashCode()

    companion object {
        private const val ID = "com.evnovo.jxih.view.banner.GlideRoundTransform"
        private const val RADIUS_DP = 5
    }
}
