/*
 * Shows one image whose path comes from the PARAMS extra. When the PARAMS_VALUE flag is 1, which
 * is also the default, the image loads through Glide into a zoomable PhotoView with a placeholder
 * and error image. Any other flag hides that container and shows a scrollable SketchImageView
 * instead. Only one of rlLay and scView is ever visible.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView

import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.iml.MyParms

import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView

class PreviewImageActivity : BaseImmerseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image_view)
        val imagePath = intent.getStringExtra(MyParms.PARAMS) ?: ""
        val imageFlag = intent?.getIntExtra(MyParms.PARAMS_VALUE, 1) ?: 1

        if (imageFlag == 1) {
            (findViewById(R.id.rlLay) as RelativeLayout).visibility = View.VISIBLE
            (findViewById(R.id.scView) as NestedScrollView).visibility = View.GONE

            (findViewById(R.id.ivSmallImg) as PhotoView).enable()
            // An empty path falls back to the ic_image_6 placeholder and error image.
            Glide.with(this).load(imagePath).placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(findViewById(R.id.ivSmallImg) as PhotoView)
        } else {
            (findViewById(R.id.rlLay) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.scView) as NestedScrollView).visibility = View.VISIBLE

            // Paths ending in "gif" turn on GIF decoding in both the view options and the Sketch
            // request so the image animates. Other paths are displayed directly.
            if(imagePath.endsWith("gif")){
                (findViewById(R.id.ivScrollImg) as SketchImageView?)?.apply {
                    this.options?.setDecodeGifImage(true)
                    Sketch.with(this@PreviewImageActivity).display(imagePath, this).decodeGifImage().commit()
                }
            }else{
                (findViewById(R.id.ivScrollImg) as SketchImageView).displayImage(imagePath)
            }
        }
    }
}
