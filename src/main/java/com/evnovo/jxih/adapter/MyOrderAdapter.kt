/*
 * Shows the outer "my orders" list: each order row gets its store name and logo, plus a nested
 * vertical list of its sub-orders driven by MyOrderInnerAdapter. During binding, each row builds a
 * new inner adapter and passes it the row's position and the listener held here. The listener is
 * copied when the row is bound, so setAdapterClickListener should be called before rows bind; rows
 * bound earlier keep a null listener until they are bound again.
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

/**
 *@func 我的订单----最外层 列表适配器
 */
class MyOrderAdapter(
    var context: Context,
    var listData: ArrayList<BePayBean>?
) : RecyclerView.Adapter<MyOrderAdapter.ViewHolder>() {

    /**
     * Not used for taps on the outer row; it is only handed down to each inner adapter.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        //设置店铺相关信息
        holder.tvStore?.text = bean?.storeName ?: "无"

        //店铺logo
        holder.ivStore?.let {
            // The URL is trimmed of surrounding whitespace, and the store mipmap shows while
            // loading and when the load fails.
            Glide.with(context).load(bean?.storeUrl?.trim()).placeholder(R.mipmap.store)
                .error(R.mipmap.store).into(it)
        }

        //adapter适配器，内层商品列表
        val subOrdersList = listData?.get(position)?.subOrders
        if (subOrdersList != null) {
            // A new inner adapter and layout manager are created on every bind. The outer position
            // is passed so that item taps can say which order they belong to.
            val endAdapter =
                MyOrderInnerAdapter(context, subOrdersList,position)
            endAdapter.setAdapterClickListener(listener)
            val manager = LinearLayoutManager(context)
            manager.orientation= RecyclerView.VERTICAL
            //商品列表
            holder.rvList?.let {
                it.layoutManager = manager
                it.adapter = endAdapter
            }
        } else {
            // Clearing the adapter stops a recycled holder from still showing the previous order's
            // items.
            holder.rvList?.adapter = null
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //店铺信息
        var tvStore: TextView? = null
        //商品列表
        var rvList: RecyclerView? = null
        var ivStore: ImageView? = null

        init {
            tvStore = view.findViewById(R.id.tvStore)
            rvList = view.findViewById(R.id.rvList)
            ivStore = view.findViewById(R.id.ivStore)
        }
    }
}
