package com.evnovo.jxih.view

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * Image loading of the image picker, through Glide: thumbnails at the grid cell size, full size
 * in the preview.
 */
class RedBookPresenter : IPickerPresenter {

    override fun displayImage(view: View, item: ImageItem, size: Int, fromBig: Boolean) {
        val imageView = view as? ImageView ?: return
        val request = Glide.with(imageView).load(item.path)
        if (fromBig || size <= 0) {
            request.into(imageView)
        } else {
            request.override(size).centerCrop().into(imageView)
        }
    }
}
