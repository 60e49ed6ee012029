/*
 * Shows a list of image URL strings as images, loading each one with Glide into an inflated item
 * view. The adapter keeps parentIndex, the index of an enclosing first-level item, and hands it
 * back on every image tap so the host can tell which outer row the tap came from. Taps only reach
 * the host once setAdapterClickListener has been called.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    var context : Context

    var listData : ArrayList<String>



    var parentIndex = 0 //一级Item 的位置

    constructor(context: Context, listData: ArrayList<String>, parentIndex: Int = 0) : super() {
        this.context = context
        this.listData = listData
        this.parentIndex = parentIndex
    }


    private var listener : onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_show_image_item_view, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listData[position]

        val detailImg = data?:""
        holder.ivImg?.let {
            // The URL is trimmed of surrounding whitespace before loading. The same image is shown
            // while loading and when the load fails.
            Glide.with(context).load(detailImg.trim()).placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6) .into(it)
        }

        holder.ivImg?.setOnClickListener {
            listener?.apply {
                // Sends the position captured at bind time, the constant 1 and parentIndex. With
                // no listener set, the tap is ignored.
                onAdapterViewClick(position, 1,parentIndex, null)
            }
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImg = itemView.findViewById<ImageView>(R.id.ivProductImg)
    }
}
