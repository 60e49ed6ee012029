// Stand-in for SketchImageView of Sketch (me.panpf:sketch), which the Maven registry does not serve.
// An ImageView whose displayImage(uri) loads the image through the served Glide; with
// options.setDecodeGifImage(true) a GIF plays, otherwise its first frame is shown, as in Sketch.
package me.panpf.sketch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import me.panpf.sketch.request.DisplayOptions

class SketchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    val options = DisplayOptions()

    fun displayImage(uri: String) {
        load(uri, options.isDecodeGifImage())
    }

    internal fun load(uri: String, decodeGif: Boolean) {
        val requests = Glide.with(this)
        if (decodeGif) requests.load(uri).into(this) else requests.asBitmap().load(uri).into(this)
    }
}
