/*
 * Shows the images for a return request, where each item is either the add-image tile or a loaded
 * picture with a close button. Taps go to the listener set through setAdapterClickListener as the
 * position plus an action code in data1: 2 for the add tile, 3 for close and 4 for the picture.
 * The list is read live on every bind, so the owner edits listData and then tells the adapter to
 * refresh.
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
import com.evnovo.jxih.bean.CommonImgBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 申请退货  图片
 */
class ApplyImageAdapter : RecyclerView.Adapter<ApplyImageAdapter.ViewHolder> {

    var context : Context
    /**
     * A null list counts as zero items, and a null entry inside it is bound by the non-default
     * branch.
     */
    var listData: ArrayList<CommonImgBean?>?
    private var listener: onAdapterAnyListener? = null

    /**
     * Until this is called, taps do nothing, because every report goes through a null-safe call.
     */
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    constructor(context : Context, listData: ArrayList<CommonImgBean?>?){
        this.context = context
        this.listData = listData
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.adapter_image_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (listData != null)
            listData!!.size
        else
            0
    }

    /**
     * Every listener and visibility is set again on each bind, so a recycled holder keeps nothing
     * from its previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        // Only a non-null bean flagged as default shows the add tile and hides the close button.
        if (bean != null && bean.isDefaultImg){
            holder.ivClose?.visibility = View.GONE

            holder.ivImg?.let {
                Glide.with(context).load(R.mipmap.add_img_default).into(it)
            }

            holder.ivImg?.setOnClickListener {
                listener?.onAdapterViewClick(position, 2, null, null)
            }
        }else{
            // Reached for real images and for null entries; the close button is shown and reports
            // code 3.
            holder.ivClose?.visibility = View.VISIBLE
            holder.ivClose?.setOnClickListener {
                listener?.onAdapterViewClick(position, 3, null, null)
            }

            holder.ivImg?.let {

                // The URL is trimmed before loading, and a failed or missing load shows the
                // ic_image_6 drawable.
                Glide.with(context)
                    .load(bean?.imgUrl?.trim())
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(it)
            }

            holder.ivImg?.setOnClickListener {
                listener?.onAdapterViewClick(position, 4, null, null)
            }
        }
    }

    /**
     * Views are looked up once per inflated row; the fields stay null if the layout lacks the ids,
     * and all uses are null-safe.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = null
        var ivClose: ImageView? = null

        init {
            ivImg = view.findViewById(R.id.ivImg)
            ivClose = view.findViewById(R.id.ivClose)
        }
    }
}
