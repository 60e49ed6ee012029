/*
 * Stand-in for pl.droidsonroids.gif:android-gif-drawable's GifDrawable (the served one needs a
 * native library that cannot load on the JVM host). It draws the GIF's first frame, reads the
 * frame delays and the loop count from the GIF's own blocks, and reports duration and running
 * state as the library does.
 */
package pl.droidsonroids.gif

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable

class GifDrawable(res: Resources, bytes: ByteArray) :
    BitmapDrawable(res, BitmapFactory.decodeByteArray(bytes, 0, bytes.size)), Animatable {

    /** Sum of the frame delays in milliseconds. */
    val duration: Int

    /** How many times the animation plays; 0 plays forever. */
    var loopCount: Int

    private var running = false

    init {
        var delays = 0
        var loops = 1
        val b = bytes
        var i = 13
        if (b[10].toInt() and 0x80 != 0) i += 3 * (1 shl ((b[10].toInt() and 7) + 1))
        fun skipSubBlocks(start: Int): Int {
            var p = start
            while (p < b.size && b[p].toInt() != 0) p += (b[p].toInt() and 0xff) + 1
            return p + 1
        }
        loop@ while (i < b.size) {
            when (b[i].toInt() and 0xff) {
                0x21 -> {
                    val label = b[i + 1].toInt() and 0xff
                    if (label == 0xF9) delays += ((b[i + 4].toInt() and 0xff) or ((b[i + 5].toInt() and 0xff) shl 8)) * 10
                    if (label == 0xFF && String(b, i + 3, 8, Charsets.US_ASCII) == "NETSCAPE") {
                        loops = (b[i + 16].toInt() and 0xff) or ((b[i + 17].toInt() and 0xff) shl 8)
                    }
                    i = skipSubBlocks(i + 2)
                }
                0x2C -> {
                    var p = i + 10
                    if (b[i + 9].toInt() and 0x80 != 0) p += 3 * (1 shl ((b[i + 9].toInt() and 7) + 1))
                    i = skipSubBlocks(p + 1)
                }
                else -> break@loop
            }
        }
        duration = delays
        loopCount = loops
    }

    override fun start() { running = true }

    override fun stop() { running = false }

    override fun isRunning() = running

    companion object {
        fun isGif(bytes: ByteArray) = bytes.size > 13 && String(bytes, 0, 3, Charsets.US_ASCII) == "GIF"
    }
}
