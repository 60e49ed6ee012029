/*
 * Stand-in for pl.droidsonroids.gif:android-gif-drawable's GifImageView. The served library decodes
 * GIFs in a native library built only for Android's ABIs, which cannot load on the JVM that hosts
 * the app here (Robolectric). This view shows a GIF resource as a GifDrawable (see GifDrawable.kt)
 * and any other image as a plain ImageView does.
 */
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    override fun setImageResource(resId: Int) {
        val bytes = resources.openRawResource(resId).use { it.readBytes() }
        if (GifDrawable.isGif(bytes)) setImageDrawable(GifDrawable(resources, bytes)) else super.setImageResource(resId)
    }
}
