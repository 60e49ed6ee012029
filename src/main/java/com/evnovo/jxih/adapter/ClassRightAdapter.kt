/*
 * Shows categories in a RecyclerView, each row an image loaded with Glide plus a name, and reports
 * row taps to one listener stored through setAdapterClickListener. onCreateViewHolder inflates the
 * row and caches its views, and onBindViewHolder fills them from listDatas at the given position.
 * getItemCount reads the list's current size, so rows change only when listDatas changes and the
 * adapter is notified.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.ClassRightBean
import com.evnovo.jxih.iml.onAdapterAnyListener

internal class ClassRightAdapter(
    var context:Context,
    var listDatas:ArrayList<ClassRightBean>
): RecyclerView.Adapter<ClassRightAdapter.ViewHolder>() {

    internal var listener:onAdapterAnyListener? = null

    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_goods_right_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listDatas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listDatas[position]
        // The URL is trimmed first. One image resource serves as both placeholder and error image,
        // so a blank or failing URL still shows a picture.
        holder.ivImg?.also { Glide.with(context).load(bean.categoryUrl?.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it) }
        holder.tvName?.also { it.text = bean.categoryName }

        // A tap reports the bound position with code 2 and two null arguments, and nothing happens
        // while no listener is set.
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(position,2,null,null)
        }
    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view){

        var llLay = view.findViewById<LinearLayout>(R.id.llLlay)
        var ivImg = view.findViewById<ImageView>(R.id.ivGoodsImg)
        var tvName = view.findViewById<TextView>(R.id.tvName)
    }
}
