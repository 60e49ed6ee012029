package com.evnovo.jxih.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.Base64
import android.webkit.WebView

/**
 * Helpers of the H5 bridge: WeChat transaction ids and the poster bitmaps shared from the web
 * pages.
 */
object utils {

    /** A unique transaction id for a WeChat request: type followed by the current time. */
    fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * The whole page of webView (not only the visible part) drawn into a bitmap, or null when the
     * page has no size yet or does not fit in memory.
     */
    fun getWebViewBitmap(context: Context, webView: WebView?): Bitmap? {
        if (webView == null) return null
        val width = webView.width
        val height = maxOf(
            (webView.contentHeight * context.resources.displayMetrics.density).toInt(),
            webView.height
        )
        if (width <= 0 || height <= 0) return null
        return try {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            webView.draw(canvas)
            bitmap
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    /**
     * Decodes a base64 image sent by the page. A data-URL prefix ("data:image/png;base64,") and
     * surrounding quotes are accepted. Returns null when the text is not an image.
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        if (base64Data.isNullOrBlank()) return null
        var data = base64Data.trim().trim('"')
        val comma = data.indexOf(',')
        if (data.startsWith("data:") && comma >= 0) data = data.substring(comma + 1)
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
