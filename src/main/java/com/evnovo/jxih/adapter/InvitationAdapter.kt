/*
 * Binds a list of RecordBean entries to rows that show a circular avatar, a nickname and a
 * registration date. Each row is filled directly from list at the bound position. The list is held
 * by reference, so changes made to it elsewhere appear only after the host calls RecyclerView's
 * notify methods.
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
import com.evnovo.jxih.bean.RecordBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class InvitationAdapter : RecyclerView.Adapter<InvitationAdapter.ViewHolder> {

    var context : Context

    var list : ArrayList<RecordBean>


    constructor(context: Context, list: ArrayList<RecordBean>) : super() {
        this.context = context
        this.list = list
    }


    private var listener : onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_invitation_item_view, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]

        holder.ivInvitation?.let {
            // The avatar URL is trimmed and then cropped to a circle by CircleCrop.
            // default_circle_head is shown while loading and if the load fails.
            Glide.with(context).load(bean.customerUrl?.trim()).error(R.mipmap.default_circle_head)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head) .into(it)
        }


        // A null nickname is shown as empty text.
        holder.tvName?.text = bean.customerNickName?:""

        // The registration date is appended after a fixed label.
        holder.tvTime?.text = "注册时间："+bean.registrationDate
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivInvitation = itemView.findViewById<ImageView>(R.id.ivInvitation)
        var tvName = itemView.findViewById<TextView>(R.id.tvName)
        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)

    }
}
