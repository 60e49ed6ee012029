// Stand-in for MimeType of YImagePicker (com.ypx.yimagepicker), which the Maven registry does not serve.
// The image types a pick may offer; ofImage() gives all of them, and the picker passes the chosen
// types' MIME names to the system picker.
package com.ypx.imagepicker.bean

import java.util.EnumSet

enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.of(JPEG, PNG, GIF, BMP, WEBP)
    }
}
