// Stand-in for Luban (top.zibin:Luban), which the Maven registry does not serve (io.github.lucksiege's
// compress shares the package but not the listener API). It really compresses: on a background thread
// each image is decoded at a reduced sample size (long side brought near 1280 px), turned upright per its
// EXIF orientation and written as a JPEG (quality 60) into the target directory (default: the cache
// directory's luban_disk_cache). Files no larger than ignoreBy KB are handed back as they are. The
// listener hears onStart, onSuccess(file) or onError(e) for each file on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

class Luban private constructor() {

    class Builder internal constructor(context: Context) {
        private val context = context.applicationContext
        private val files = ArrayList<File>()
        private var ignoreByKb = 100
        private var targetDir: String? = null
        private var listener: OnCompressListener? = null

        fun load(list: List<File>): Builder {
            files.addAll(list)
            return this
        }

        fun ignoreBy(size: Int): Builder {
            ignoreByKb = size
            return this
        }

        fun setTargetDir(dir: String?): Builder {
            targetDir = dir
            return this
        }

        fun setCompressListener(listener: OnCompressListener): Builder {
            this.listener = listener
            return this
        }

        fun launch() {
            val dir = targetDir?.let { File(it) } ?: File(context.cacheDir, "luban_disk_cache")
            for (file in files) {
                executor.execute {
                    mainHandler.post { listener?.onStart() }
                    try {
                        val result = compress(file, dir, ignoreByKb)
                        mainHandler.post { listener?.onSuccess(result) }
                    } catch (e: Exception) {
                        mainHandler.post { listener?.onError(e) }
                    }
                }
            }
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun with(context: Context) = Builder(context)

        private fun compress(source: File, dir: File, ignoreByKb: Int): File {
            if (!source.isFile) throw IOException("No image file at ${source.path}")
            if (source.length() <= ignoreByKb * 1024L) return source

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(source, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Not an image: ${source.path}")
            var sampleSize = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= 1280) sampleSize *= 2
            var bitmap = decode(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IOException("Cannot decode ${source.path}")

            val degrees = try {
                when (FileInputStream(source).use { ExifInterface(it) }.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: Exception) {
                0
            }
            if (degrees != 0) {
                val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (rotated !== bitmap) bitmap.recycle()
                bitmap = rotated
            }

            if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create ${dir.path}")
            val target = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
            FileOutputStream(target).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out)) throw IOException("Cannot write ${target.path}")
            }
            bitmap.recycle()
            return target
        }

        // Streams rather than decodeFile: the same on a device, and Robolectric on newer JDKs cannot
        // intercept decodeFile's own file handling.
        private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
            FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
    }
}
