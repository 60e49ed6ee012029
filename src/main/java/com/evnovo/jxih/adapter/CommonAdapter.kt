/*
 * Shows product comments in a RecyclerView, each row binding one CommentContentBean to an avatar,
 * nickname, time, spec text and comment body. A null commonList yields zero rows. A listener can
 * be stored through setAdapterClickListener, but binding registers no click handlers.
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
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 商品评论适配器
 *
 */
class CommonAdapter(var context:Context,var commonList:ArrayList<CommonDataBean.CommentContentBean>?):RecyclerView.Adapter<CommonAdapter.ViewHolder>() {

    private var listener:onAdapterAnyListener? = null

    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_common_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return commonList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = commonList?.get(position)
        // The avatar is cropped to a circle through a CircleCrop transform. A round default head
        // shows both while loading and on failure, and the URL is trimmed first.
        holder.ivHead?.also { Glide.with(context).load(bean?.photoUrl?.trim()).apply(RequestOptions.bitmapTransform(CircleCrop())).placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head).into(it) }
        // The nickname is trimmed, so surrounding spaces from the data do not shift the text.
        holder.tvName?.also { it.text = bean?.customerNickname?.trim() }
        holder.tvTime?.also { it.text = bean?.datComment }
        // Slashes in the spec string become spaces, so "Red/XL" shows as "Red XL"; a null string
        // leaves the view empty.
        holder.tvSpec?.also { it.text = bean?.ownFeatStr?.replace("/"," ") }
        holder.tvCommon?.also { it.text = bean?.commentContent }
    }

    class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        var ivHead = view.findViewById<ImageView>(R.id.ivCommonHead)
        var tvName = view.findViewById<TextView>(R.id.tvName)
        var tvTime = view.findViewById<TextView>(R.id.tvCommonTime)
        var tvSpec = view.findViewById<TextView>(R.id.tvSpec)
        var tvCommon = view.findViewById<TextView>(R.id.tvCommonDesc)
    }
}
