/*
 * Builds rounded-corner bitmaps for Glide, with some corners optionally left square. transform
 * centre-crops the image to the requested size and paints the crop through a bitmap shader into a
 * rounded rectangle. It then repaints each corner chosen by setExceptCorner as a plain square,
 * using the same shader. The radius and the four corner flags together make up key(), which feeds
 * the disk cache key, equals and hashCode, so Glide keeps separate cached results for each
 * combination.
 */
package com.evnovo.jxih.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: centre crop, then rounded corners of radius pixels. setExceptCorner
 * keeps chosen corners square, for example the bottom ones of an image on top of a card.
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    /**
     * true keeps that corner square.
     */
    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = source.width
        val height = source.height
        // The result is ARGB_8888 with alpha switched on, so the pixels outside the rounded
        // rectangle can stay transparent.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        // Square corners are painted over the rounded ones.
        val w = width.toFloat()
        val h = height.toFloat()
        // Each square is radius by radius and uses the same shader, so it fills the cut corner
        // with the image's own pixels; with radius 20 on a 300x200 bitmap, the right-bottom square
        // covers x 280..300 and y 180..200.
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (exceptRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    private fun key(): String =
        "$ID$radius-$exceptLeftTop-$exceptRightTop-$exceptLeftBottom-$exceptRightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
        // After the text key, the radius is added again as its four raw float bytes.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is CornerTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()

    companion object {
        private const val ID = "com.evnovo.jxih.view.CornerTransform"
    }
}
