/*
 * Lists orders grouped by store. Each row shows a store name and logo, and nests a vertical
 * RecyclerView that an OrderInnerAdapter fills with that entry's subOrders. A null listData counts
 * as empty. Every bind builds a new inner adapter and layout manager, so the nested list's state
 * does not carry over when a row is rebound.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class OrderAdapter(
    var context: Context,
    var listData: ArrayList<BePayBean>?
) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStore = view.findViewById<TextView>(R.id.tvStore)
        var rvList = view.findViewById<RecyclerView>(R.id.rvList)
        var ivStore = view.findViewById<ImageView>(R.id.ivStore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called with it.
        return listData?.size ?: 0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)
        // "无" is shown when either the entry or its storeName is null.
        holder.tvStore?.text = bean?.storeName ?: "无"
        holder.ivStore?.let {
            // Surrounding whitespace is trimmed from the URL before loading. The store mipmap
            // shows while the image loads and also when loading fails.
            Glide.with(context).load(bean?.storeUrl?.trim()).placeholder(R.mipmap.store).error(R.mipmap.store).into(it)
        }
        val list = listData?.get(position)?.subOrders
        if (list != null){
            //加载数据
            val adapter=  OrderInnerAdapter(context,list)
            val manager=  LinearLayoutManager(context)
            //设置为垂直布局，这也是默认的
            manager.orientation =RecyclerView.VERTICAL
            //设置Adapter
            holder.rvList?.layoutManager=manager
            holder.rvList?.adapter=adapter
        } else {
            // Without sub-orders the inner adapter is cleared, so a recycled row cannot keep
            // showing another order's sub-orders.
            holder.rvList?.adapter = null
        }
    }

}
