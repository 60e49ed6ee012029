/*
 * Lists browsing-trace records, each row showing a circular avatar, a nickname, the browse time,
 * two view counts and a wrapping set of category tags. onBindViewHolder takes every value from the
 * TracesBean at that position. On every bind it copies the bean's categoryNames into a new list
 * and builds a fresh TagAdapter for the row's TagFlowLayout. As a result, the tags of a recycled
 * row are replaced, never merged with new ones.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.TracesBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class UserTacesAdapter(var context: Context, var listData: ArrayList<TracesBean>) :
    RecyclerView.Adapter<UserTacesAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_taces_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = listData[position]

        // CircleCrop crops the avatar into a circle, and a round default head covers both the
        // loading state and a failed load.
        holder.ivHead?.let {
            Glide.with(context).load(bean.photoUrl?.trim())
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(it)
        }

        holder.tvName?.text = bean.customerNickName

        holder.tvTime?.text = bean.browseDateTime

        // Both counts get the same fixed suffix after the number; %s formats the value whatever
        // its type.
        holder.tvLately?.text = String.format("%s次", bean.last7daysViews)
        holder.tvLong?.text = String.format("%s次", bean.earlierViews)

        // A new list is built on each bind, so tags never carry over. When categoryNames is null
        // the list stays empty and the flow layout shows no tags.
        var historyList = ArrayList<String>()
        bean.categoryNames?.let {

            historyList.addAll(it)

        }

        val adapter = object : TagAdapter<String>(historyList) {

            // Each tag inflates its own view. The flow layout is passed only for layout params,
            // because attachToRoot is false, and the cast requires the layout's root to be a
            // TextView.
            override fun getView(parent: FlowLayout, position: Int, t: String): View {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.flowlayout_taces_tv_view, holder.flowLay, false)
                val tvView = view as TextView
                tvView.text = t
                return tvView
            }
        }

        // Assigning a new adapter discards whatever tags this holder showed for its previous row.
        holder.flowLay?.adapter = adapter
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHead: ImageView? = null
        var tvName: TextView? = null
        var tvLately: TextView? = null
        var tvTime: TextView? = null
        var tvLong: TextView? = null
        var flowLay: TagFlowLayout? = null

        init {
            ivHead = view.findViewById(R.id.ivHead)
            tvName = view.findViewById(R.id.tvName)
            tvLately = view.findViewById(R.id.tvLately)
            tvTime = view.findViewById(R.id.tvTime)
            tvLong = view.findViewById(R.id.tvLong)
            flowLay = view.findViewById(R.id.flowLay)
        }
    }
}
