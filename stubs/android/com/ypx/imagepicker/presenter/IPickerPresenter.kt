// Stand-in for IPickerPresenter of YImagePicker (com.ypx.yimagepicker), which the Maven registry does not
// serve. The app's presenter (view.RedBookPresenter) implements it to show picked images; the system
// picker this stand-in starts draws its own thumbnails, so nothing here calls it.
package com.ypx.imagepicker.presenter

import android.view.View
import com.ypx.imagepicker.bean.ImageItem

interface IPickerPresenter {
    fun displayImage(view: View, item: ImageItem, size: Int, fromBig: Boolean)
}
