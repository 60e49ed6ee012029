/*
 * Shows a non-null list of AdBean entries as single-image items in a RecyclerView, loading each
 * trimmed imageUrl with Glide, with ic_image_7 as both placeholder and error image. Image taps go
 * to an optional onAdapterAnyListener, set through setAdapterClickListener, as action code 3 with
 * the bound position.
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
import com.evnovo.jxih.bean.AdBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ShopHotAdapter(var context: Context, var listData: ArrayList<AdBean>) :
    RecyclerView.Adapter<ShopHotAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivProduct = view.findViewById<ImageView>(R.id.ivProduct)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_shop_hot_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivProduct?.apply {
            Glide
                .with(this@ShopHotAdapter.context)
                .load(bean.imageUrl?.trim())
                .placeholder(R.mipmap.ic_image_7)
                .error(R.mipmap.ic_image_7)
                .into(holder.ivProduct)
        }

        // Nothing is reported until a listener is set, and the position sent is the one captured
        // when this holder was last bound.
        holder.ivProduct?.setOnClickListener {
            listener?.onAdapterViewClick(position, 3, null, null)
        }
    }


}
