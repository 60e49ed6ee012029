/*
 * Renders one row per SubmitBean store group for order submission: the store name, the store logo
 * via Glide, and a nested vertical list of that store's products driven by
 * SubmitOrderInnerAdapter. The listener and the coupon flag are handed to each inner adapter when
 * its row binds. setAdapterClickListener and setShowCoupon therefore need to run before rows bind,
 * and rows already bound keep the values they were given.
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
import com.evnovo.jxih.bean.SubmitBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class SubmitOrderAdapter(var context: Context, var listData: List<SubmitBean>) : RecyclerView.Adapter<SubmitOrderAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rvList: RecyclerView? = view.findViewById(R.id.rvList)
        var tvStore: TextView? = view.findViewById(R.id.tvStore)
        var ivStore: ImageView? = view.findViewById(R.id.ivStore)
    }

    private var listener:onAdapterAnyListener? = null

    fun  setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_submit_order_item_list_view, parent, false)
        return ViewHolder(view)
    }

    /**
     * Defaults to true. The value is copied into each inner adapter at bind time, so changing it
     * later affects only rows bound afterwards.
     */
    private var isShowCoupon = true
    fun setShowCoupon(isShowCoupon:Boolean){
        this.isShowCoupon = isShowCoupon
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        val list = bean.productList
        holder.tvStore?.apply {
           text = bean.storeName
        }
        holder.ivStore?.apply {
           Glide.with(this@SubmitOrderAdapter.context)
                  .load(bean.storeUrl?.trim())
                  .placeholder(R.mipmap.store)
                  .error(R.mipmap.store)
                  .into(this)
        }
        // Rows with a null or empty product list get no nested product list.
        if (list != null && list.size > 0) {
            // Each bind creates a fresh inner adapter and layout manager, passing along the row
            // position with the listener and coupon flag.
            val adapter = SubmitOrderInnerAdapter(context,list,position,listener,isShowCoupon)
            val manager = LinearLayoutManager(context)
            manager.orientation = RecyclerView.VERTICAL
            holder.rvList?.apply {
                layoutManager = manager
                this.adapter = adapter
            }
        } else {
            // Clearing the adapter stops a recycled row from still showing the previous store's
            // products.
            holder.rvList?.adapter = null
        }
    }

}
