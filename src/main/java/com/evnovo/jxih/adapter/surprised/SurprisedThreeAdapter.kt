/*
 * Shows a list of SeriesProductBean entries as image-only cells, loading each product's main image
 * with Glide and a shared placeholder. A tap on the image reports the bound position with the code
 * 3 to an optional listener, and nothing else is bound per row.
 */
package com.evnovo.jxih.adapter.surprised

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.surprised.SeriesProductBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.google.android.material.imageview.ShapeableImageView

class SurprisedThreeAdapter(var context: Context, var listData: ArrayList<SeriesProductBean>) : RecyclerView.Adapter<SurprisedThreeAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_surprised_three_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData.get(position)

        // A null image URL stays null after the safe trim and shows the placeholder image.
        holder.ivSurprised?.let {
            Glide.with(context)
                    .load(bean.productMainImg?.trim())
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(it)
        }

        holder.ivSurprised?.let {
            // The listener is read when the tap happens, so one set after binding still receives
            // clicks; taps before any listener is set are ignored.
            it.setOnClickListener {
                listener?.let {
                    it.onAdapterViewClick(position, 3, null, null)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivSurprised: ShapeableImageView? = null

        init {
            ivSurprised = view.findViewById(R.id.ivSurprised)
        }
    }
}
