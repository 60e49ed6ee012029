/*
 * Displays a list of image paths with Sketch. Paths ending in "gif" are decoded as animated GIFs
 * and the rest load as still images. A null list gives zero rows.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import me.panpf.sketch.Sketch
import me.panpf.sketch.SketchImageView

class ProductImgAdapter(context: Context, dataList: ArrayList<String>?) : RecyclerView.Adapter<ProductImgAdapter.ViewHolder>() {
    var context: Context = context
    var dataList: ArrayList<String>? = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_product_image_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry becomes an empty path rather than throwing.
        var imgStr = dataList?.get(position) ?: ""
        // The check is case sensitive and looks for no dot, so "photo.GIF" takes the still-image
        // path, while any path ending in the letters gif, such as "x/gif", takes the GIF path.
        if (imgStr.endsWith("gif")) {
            holder.ivImg?.run {
                //设置插件是否支持gif显示
                val options = this.options
                options?.setDecodeGifImage(true)
                Sketch.with(this@ProductImgAdapter.context).display(imgStr, this).decodeGifImage().commit()
            }
        } else {
            holder.ivImg?.run {
                this.displayImage(imgStr)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: SketchImageView? = null

        init {
            this.ivImg = view.findViewById(R.id.ivImg)
        }
    }
}
