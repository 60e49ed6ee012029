/*
 * Renders the cart as one row per store: a store checkbox, a store header and a nested list of
 * that store's products. onBindViewHolder screens the products for problem items to decide whether
 * the checkbox can be tapped. It then builds a fresh CartInsideAdapter with the same listener and
 * the outer row position. Store-level taps reach the listener with the row position as the second
 * argument and an action code as the third.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CartBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class CartAdapter(var context: Context, var listData: ArrayList<CartBean>?) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {

    internal var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_cart_item_list_view, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as zero stores.
     */
    override fun getItemCount(): Int = if(listData != null)  listData!!.size else 0

    override fun onBindViewHolder(holder: CartAdapter.ViewHolder, position: Int) {
        val bean = if(listData != null) listData!!.get(position) else null

        holder.ivStore?.let {
            Glide.with(context).load(bean?.storeUrl?.trim()).placeholder(R.mipmap.store)
                .error(R.mipmap.store).into(it)
        }
        holder.tvStore?.text = bean?.storeName ?: "惊喜汇"

        // A null bean or a null flag is treated as unchecked.
        if(bean?.isChecked?:false) holder.ivChecked?.setImageResource(R.mipmap.defalut_true)
        else holder.ivChecked?.setImageResource(R.mipmap.defalut_false)

        val beans = bean?.productList

        /** 筛选出有问题的子产品*/
        val cartRealBeanList:ArrayList<CartBean.ProductListBean>? = beans?.let{
            ArrayList(beans.filter {
                it.status == 1 || it.status == 4 || it.stockNum==0   //表明此商品有问题
            })
        }
        // With 3 products and all 3 flagged, the sizes match and the tap listener is removed. With
        // 1 of 3 flagged, the listener stays. A null or empty product list also gives equal sizes.
        // Clearing the listener is needed because a recycled holder can still carry one from an
        // earlier store.
        if(beans?.size == cartRealBeanList?.size)  //表明此店铺下的所有商品都有问题,不能全选,不需要就右侧点击事件
            holder.ivChecked?.setOnClickListener(null)
        else{
            holder.ivChecked?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // Sends code 1 with the inverse of the current state, which is the value the
                    // store should switch to.
                    listener?.onAdapterViewClick(0, position, 1, !(bean?.isChecked?:false))
                }
            })
        }

        holder.tvStore?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // A tap on the store name sends code 7, and the flag is always false.
                listener?.onAdapterViewClick(0, position, 7, false)
            }
        })

        val adapter = CartInsideAdapter(context,  beans, listener, position)
        val lay = LinearLayoutManager(context).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }

        holder.rvList?.apply {
            layoutManager = lay
            this.adapter = adapter
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivChecked: ImageView? = view.findViewById(R.id.ivChecked) as ImageView?
        var ivStore: ImageView? = view.findViewById(R.id.ivStore) as ImageView?
        var tvStore: TextView? = view.findViewById(R.id.tvStore) as TextView?

        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay) as RelativeLayout?
        var rvList: RecyclerView? = view.findViewById(R.id.rvList) as RecyclerView?
    }
}
