// Stand-in for Sketch's DisplayOptions (me.panpf:sketch), which the Maven registry does not serve.
// Holds the one option the app sets on a SketchImageView: whether GIFs are decoded as animations.
package me.panpf.sketch.request

class DisplayOptions {
    private var decodeGifImage = false

    fun setDecodeGifImage(decodeGifImage: Boolean): DisplayOptions {
        this.decodeGifImage = decodeGifImage
        return this
    }

    fun isDecodeGifImage() = decodeGifImage
}
