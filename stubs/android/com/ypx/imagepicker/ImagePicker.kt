// Stand-in for YImagePicker (com.ypx.yimagepicker), which the Maven registry does not serve; its own
// picker and crop screens are out of reach here. withCrop(presenter) gives a builder that takes the
// app's settings; pick(activity, listener) starts the system image picker (ACTION_GET_CONTENT with the
// chosen MIME types, several images when maxCount > 1) from a headless fragment, copies each chosen
// image into the cache directory (picker/) and hands their paths to the listener as ImageItems. A
// cancelled pick calls nothing. Camera, column, gap, first-item and video settings are kept by the
// system picker's own choices.
package com.ypx.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.presenter.IPickerPresenter
import java.io.File

object ImagePicker {
    @JvmStatic
    fun withCrop(@Suppress("UNUSED_PARAMETER") presenter: IPickerPresenter) = CropPickerBuilder()
}

class CropPickerBuilder internal constructor() {
    private var maxCount = 1
    private val mimeTypes = LinkedHashSet(MimeType.ofImage())

    fun setMaxCount(count: Int): CropPickerBuilder {
        maxCount = count
        return this
    }

    fun showCamera(@Suppress("UNUSED_PARAMETER") show: Boolean) = this

    fun setColumnCount(@Suppress("UNUSED_PARAMETER") count: Int) = this

    fun mimeTypes(types: Set<MimeType>): CropPickerBuilder {
        mimeTypes.clear()
        mimeTypes.addAll(types)
        return this
    }

    fun filterMimeTypes(vararg types: MimeType): CropPickerBuilder {
        mimeTypes.removeAll(types.toSet())
        return this
    }

    fun assignGapState(@Suppress("UNUSED_PARAMETER") gap: Boolean) = this

    fun setFirstImageItem(@Suppress("UNUSED_PARAMETER") item: ImageItem?) = this

    fun setFirstImageItemSize(@Suppress("UNUSED_PARAMETER") width: Int, @Suppress("UNUSED_PARAMETER") height: Int) = this

    fun setVideoSinglePick(@Suppress("UNUSED_PARAMETER") single: Boolean) = this

    fun setMaxVideoDuration(@Suppress("UNUSED_PARAMETER") duration: Long) = this

    fun setMinVideoDuration(@Suppress("UNUSED_PARAMETER") duration: Long) = this

    fun pick(activity: Activity, listener: OnImagePickCompleteListener) {
        val host = activity as? FragmentActivity
        if (host == null || host.isFinishing) {
            Log.w("ImagePicker", "pick needs a running FragmentActivity")
            return
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        val fragment = ImagePickerFragment()
        fragment.request = PickRequest(intent, maxCount, listener)
        host.supportFragmentManager.beginTransaction().add(fragment, ImagePickerFragment.TAG).commitAllowingStateLoss()
    }
}

internal class PickRequest(val intent: Intent, val maxCount: Int, val listener: OnImagePickCompleteListener)

/** Headless fragment that starts the system picker and turns its answer into ImageItems. */
class ImagePickerFragment : Fragment() {
    internal var request: PickRequest? = null

    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val req = request
        finish()
        val data = result.data
        if (req == null || result.resultCode != Activity.RESULT_OK || data == null) return@registerForActivityResult
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            data.data?.let { uris.add(it) }
        }
        val context = activity ?: return@registerForActivityResult
        val items = ArrayList<ImageItem>()
        for (uri in uris.take(req.maxCount.coerceAtLeast(1))) {
            localPath(context, uri)?.let { items.add(ImageItem(it)) }
        }
        if (items.isNotEmpty()) req.listener.onImagePickComplete(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val req = request
        if (req == null) {
            // Recreated without its request (e.g. after process death): nothing to answer.
            finish()
            return
        }
        try {
            launcher.launch(req.intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No image picker app", e)
            finish()
        }
    }

    private fun finish() {
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    // A file uri gives its path; content is copied into the cache so callers get a plain file.
    private fun localPath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        return try {
            val dir = File(context.cacheDir, "picker").apply { mkdirs() }
            val target = File(dir, "${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "image"}")
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { inp -> target.outputStream().use { inp.copyTo(it) } }
            target.path
        } catch (e: Exception) {
            Log.w(TAG, "Cannot read $uri", e)
            null
        }
    }

    companion object {
        const val TAG = "ImagePickerFragment"
    }
}
