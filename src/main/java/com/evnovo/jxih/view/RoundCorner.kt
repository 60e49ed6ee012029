/*
 * A Glide transformation that redraws a bitmap with each corner rounded by its own radius and
 * leaves the area outside those corners transparent. The constructor takes radii in dp and turns
 * them into pixels with dip2px. It keeps the pixel radii for transform and equals. The dp values
 * form the ID string, whose bytes feed the disk cache key.
 */
package com.evnovo.jxih.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class RoundCorner(context: Context, leftTop: Float = 0f, rightTop: Float = 0f, rightBottom: Float = 0f, leftBottom: Float = 0f) : BitmapTransformation() {
    /**
     * In this initializer the names refer to the constructor parameters, so the ID holds the raw
     * dp values in the order leftTop, rightTop, leftBottom, rightBottom.
     */
    private val ID: String =
        "com.jadynai.kotlindiary.RoundCorner" + leftTop + rightTop + leftBottom + rightBottom
    private val leftTop: Float
    private val rightTop: Float
    private val leftBottom: Float
    private val rightBottom: Float
    private val ID_BYTES: ByteArray

    init {
        val dip2px = dip2px(context, leftTop)
        val dip2px1 = dip2px(context, rightTop)
        val dip2px2 = dip2px(context, leftBottom)
        val dip2px3 = dip2px(context, rightBottom)
        this.leftTop = dip2px.toFloat()
        this.rightTop = dip2px1.toFloat()
        this.leftBottom = dip2px2.toFloat()
        this.rightBottom = dip2px3.toFloat()
        ID_BYTES = ID.toByteArray(Key.CHARSET)
    }

    /**
     * Rounds to the nearest pixel for non-negative input. For example, 8dp at density 2.75 gives
     * 8*2.75+0.5 = 22.5, which truncates to 22.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * outWidth and outHeight are not read, so the result keeps the size of the source bitmap.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        // Alpha is needed so the cut-away corners can stay transparent.
        bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // addRoundRect takes an x and a y radius for each corner, clockwise from top-left. Each
        // radius is given twice, so every corner is circular.
        val ints: FloatArray = floatArrayOf(leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom)
        val path = Path()
        path.addRoundRect(rectF, ints, Path.Direction.CW)
        // The shader paints source pixels only where the rounded path covers the canvas.
        canvas.drawPath(path, paint)
        return bitmap
    }

    /**
     * Compares only the pixel radii.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is RoundCorner) {
            leftTop == obj.leftTop && rightTop == obj.rightTop && leftBottom == obj.leftBottom && rightBottom == obj.rightBottom
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return ID.hashCode() + leftTop.hashCode() + rightTop.hashCode() + leftBottom.hashCode() + rightBottom.hashCode()
    }

    /**
     * Only the ID bytes enter the key, so cached results differ for each set of dp radii.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
