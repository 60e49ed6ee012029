// Stand-in for OnImagePickCompleteListener of YImagePicker (com.ypx.yimagepicker), which the Maven
// registry does not serve. Hears the picked images once the user has chosen them.
package com.ypx.imagepicker.data

import com.ypx.imagepicker.bean.ImageItem

fun interface OnImagePickCompleteListener {
    fun onImagePickComplete(items: ArrayList<ImageItem>)
}
