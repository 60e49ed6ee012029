package com.evnovo.jxih.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import java.io.ByteArrayOutputStream
import kotlin.math.sqrt

/**
 * Bitmap helpers for sharing to WeChat: loading a remote image synchronously and shrinking it to
 * the size WeChat accepts for thumbnails.
 */
object ImageLoadUtils {

    /**
     * Loads the image at url synchronously through Glide, so it must run off the main thread
     * (callers use AsyncTask.doInBackground). If the image cannot be loaded, the app's default
     * share cover is returned instead.
     */
    fun getBitmap(context: Context?, url: String?): Bitmap {
        if (context == null) return blankBitmap()
        if (!url.isNullOrBlank()) {
            try {
                return Glide.with(context.applicationContext).asBitmap().load(url.trim()).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return try {
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_image_6) ?: blankBitmap()
        } catch (e: Exception) {
            blankBitmap()
        }
    }

    private fun blankBitmap(): Bitmap =
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

    /**
     * PNG bytes of bmp, as WeChat's thumbData expects. Recycles bmp when needRecycle is true.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }

    /**
     * True when bitmap, compressed as JPEG at full quality, is larger than maxSizeKb kilobytes.
     */
    fun isOverSize(bitmap: Bitmap, maxSizeKb: Int): Boolean {
        return jpegSize(bitmap) / 1024.0 > maxSizeKb
    }

    /**
     * Scales bitmap to newWidth x newHeight pixels (the aspect ratio may change).
     */
    fun zoomImage(bitmap: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        val matrix = Matrix()
        matrix.postScale((newWidth / width).toFloat(), (newHeight / height).toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Shrinks bitmap, keeping its aspect ratio, until its JPEG size is within 128 KB.
     */
    fun imageZoom(bitmap: Bitmap): Bitmap {
        val maxSize = 128.0
        val size = jpegSize(bitmap) / 1024.0
        if (size <= maxSize) return bitmap
        val ratio = sqrt(size / maxSize)
        return zoomImage(bitmap, bitmap.width / ratio, bitmap.height / ratio)
    }

    private fun jpegSize(bitmap: Bitmap): Int {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        return output.size()
    }
}
