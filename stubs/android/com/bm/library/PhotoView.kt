// Stand-in for PhotoView of bm.library (com.bm.photoview:library), which the Maven registry does not
// serve. An ImageView that, once enable() is called, shows its image fitted to the view and lets the
// user zoom it: pinch to scale (1x to 2.5x), drag to move a zoomed image, double-tap to zoom in or back.
package com.bm.library

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var zoomEnabled = false
    private var scale = 1f
    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale > 1f) {
                zoomMatrix.postTranslate(-distanceX, -distanceY)
                applyMatrix()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomBy((if (scale > 1f) 1f else MAX_SCALE) / scale, e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent) = performClick()
    })

    /** Turns zooming on. */
    fun enable() {
        zoomEnabled = true
        scaleType = ScaleType.MATRIX
        resetMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (zoomEnabled) resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (zoomEnabled) resetMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // A zoomed image keeps the drag, so a ViewPager around it does not turn the page.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        return true
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (scale * factor).coerceIn(1f, MAX_SCALE)
        val applied = target / scale
        scale = target
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        applyMatrix()
    }

    private fun resetMatrix() {
        val d = drawable
        baseMatrix.reset()
        zoomMatrix.reset()
        scale = 1f
        if (d != null && width > 0 && height > 0 && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        applyMatrix()
    }

    // Keeps the image on screen: a side larger than the view may not leave a gap at its edge, a
    // smaller side stays centred.
    private fun applyMatrix() {
        val d = drawable
        if (d != null) {
            drawMatrix.set(baseMatrix)
            drawMatrix.postConcat(zoomMatrix)
            val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            drawMatrix.mapRect(rect)
            zoomMatrix.postTranslate(
                shift(rect.left, rect.right, width.toFloat()),
                shift(rect.top, rect.bottom, height.toFloat())
            )
        }
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    private fun shift(start: Float, end: Float, size: Float): Float = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }

    private companion object {
        const val MAX_SCALE = 2.5f
    }
}
