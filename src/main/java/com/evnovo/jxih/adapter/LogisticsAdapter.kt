/*
 * Shows a tracking timeline of LogisticsBean nodes, where each row has a marker icon, the node
 * text and its time. The adapter starts with no data and shows nothing until setData supplies a
 * list, which also triggers a full refresh. Only the first row gets a distinct marker.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.LogisticsBean

/**
 * 物流记录 Adapter
 */

class LogisticsAdapter : RecyclerView.Adapter<LogisticsAdapter.ViewHolder> {

    var context : Context


    constructor(context: Context) : super() {
        this.context = context
    }

    private var listData : List<LogisticsBean>? = null

    fun setData(listData : List<LogisticsBean>){
        this.listData = listData
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_logistics_item_view, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
       return listData?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        val content = bean?.nodeTxt?:""


        // Every branch sets the icon, because a recycled holder would otherwise keep the marker
        // from its previous position. Row 0 uses log_qs_shape when its text contains the
        // signed-for keyword and log_red_shape otherwise. For example, with three nodes, row 0
        // gets one of those two icons, and rows 1 and 2 get log_hui_shape.
        if(position == 0){
            if(content.contains("签收")){ //已签收
                holder.ivCircle?.setImageResource(R.mipmap.log_qs_shape)
            }else{
                holder.ivCircle?.setImageResource(R.mipmap.log_red_shape)
            }
        }else{
            holder.ivCircle?.setImageResource(R.mipmap.log_hui_shape)
        }

        holder.tvContent?.text = bean?.nodeTxt?:""

        holder.tvTime?.text = bean?.timeStr?:""
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivCircle = itemView.findViewById<ImageView>(R.id.ivCircle)

        var lineView = itemView.findViewById<TextView>(R.id.lineView)

        var tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)

        var tvContent = itemView.findViewById<TextView>(R.id.tvContent)

        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)

    }
}
