// Stand-in for Sketch (me.panpf:sketch), which the Maven registry does not serve.
// Sketch.with(context).display(uri, view) starts a request that takes the view's options;
// decodeGifImage() turns GIF animation on and commit() loads the image into the view through Glide.
package me.panpf.sketch

import android.content.Context

class Sketch private constructor() {

    fun display(uri: String, view: SketchImageView) = DisplayHelper(uri, view)

    class DisplayHelper internal constructor(private val uri: String, private val view: SketchImageView) {
        private var decodeGif = view.options.isDecodeGifImage()

        fun decodeGifImage(): DisplayHelper {
            decodeGif = true
            return this
        }

        fun commit() {
            view.load(uri, decodeGif)
        }
    }

    companion object {
        private val instance by lazy { Sketch() }

        @JvmStatic
        fun with(@Suppress("UNUSED_PARAMETER") context: Context): Sketch = instance
    }
}
