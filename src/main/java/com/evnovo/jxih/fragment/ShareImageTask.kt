/*
 * Loads a share image off the main thread, then passes it with the page path to shareToWxProudct.
 * No share happens when imgPath is null, the image can't be loaded, or the fragment has lost its
 * activity.
 */
package com.evnovo.jxih.fragment

import android.graphics.Bitmap
import android.os.AsyncTask

import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools

class ShareImageTask(private val listener:ShareListener, private val imgPath:String?, private val path:String) : AsyncTask<Void, Void, Bitmap>() {

    override fun doInBackground(vararg params: Void?): Bitmap? {
        return if (imgPath != null) {
            val context = listener.fragment.activity?.applicationContext ?: return null
            ImageLoadUtils.getBitmap(context, imgPath)
        }else{
            null
        }

    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) {
            // The activity is checked again on the main thread because the fragment may have
            // detached while the image loaded.
            val context = listener.fragment.activity?.applicationContext ?: return
            PublicTools.tools.shareToWxProudct(context.applicationContext, path, result)
        }
    }
}
