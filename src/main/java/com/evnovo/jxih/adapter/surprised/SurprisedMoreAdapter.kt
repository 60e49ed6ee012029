/*
 * Shows the "see more" list of surprise series products, one SeriesProductBean per item as a
 * single image. onCreateViewHolder inflates the more-item layout and the ViewHolder finds the
 * image view. onBindViewHolder loads the trimmed image URL with Glide and a fallback image. It
 * also attaches a click listener that reports the position with a tag of 2 to the listener from
 * setAdapterClickListener.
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

import java.util.ArrayList

/**
 * “惊喜”--查看更多适配器
 */
class SurprisedMoreAdapter(var context: Context, var listData: ArrayList<SeriesProductBean>
) :
    RecyclerView.Adapter<SurprisedMoreAdapter.ViewHolder>() {
    /**
     * While no listener is set, the safe call makes taps on the image do nothing.
     */
    private var listener: onAdapterAnyListener?=null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_surprised_more_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivSurprised?.let {
            // The same mipmap is used as the placeholder while loading and as the image for a
            // failed or null URL.
            Glide.with(context).load(bean.productMainImg?.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it)
        }
        // The listener is rebuilt on every bind, so a recycled holder reports the position it was
        // last bound to.
        holder.ivSurprised?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tag 2 tells a shared listener that the tap came from this list, where
                // SurprisedAdapter sends 1.
                listener?.onAdapterViewClick(position, 2, null, null)
            }
        })
    }

    /**
     * Looks up the image view once per inflated item, so binds do not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivSurprised: ShapeableImageView? = null

        init {
            ivSurprised = view.findViewById(R.id.ivSurprised)
        }
    }
}
