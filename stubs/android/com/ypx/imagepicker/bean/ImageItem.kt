// Stand-in for ImageItem of YImagePicker (com.ypx.yimagepicker), which the Maven registry does not
// serve. One picked image; the app reads only its file path.
package com.ypx.imagepicker.bean

class ImageItem(var path: String? = null)
