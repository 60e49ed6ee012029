/*
 * Shows flash-sale items from HomeSeckillBean as rows with a product image and a sale price, using
 * the adapter_index_seckill_item_view layout. The list may be null, in which case the adapter
 * reports no rows. onBindViewHolder reads the entry at the position, loads its image through Glide
 * and formats the price. It then wires a tap on the row container to the optional listener with
 * type code 4.
 */
package com.evnovo.jxih.adapter.seckill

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
import com.evnovo.jxih.bean.skill.HomeSeckillBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class IndexSeckillAdapter(
    var context: Context,
    var listData: ArrayList<HomeSeckillBean.Seckill>?
                          ) : RecyclerView.Adapter<IndexSeckillAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_index_seckill_item_view, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView never asks this adapter to bind a row.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        if (bean != null) {
            //商品图
            holder.ivGoods?.apply {
                // Glide requests are tied to the adapter's context. The same placeholder drawable
                // is shown while the image loads and again if loading fails.
                Glide.with(this@IndexSeckillAdapter.context)
                    .load(bean.productMainImgUrl)
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(this)
            }

            //商品价格
            holder.tvPrice?.text =
                "¥${BigDecimal(bean.seckillPrice).setScale(2, RoundingMode.HALF_UP).toPlainString()}"

            //按钮事件
            holder.llLay?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Type code 4 lets a shared listener tell these taps apart. The position is
                    // the one captured when this row was bound.
                    listener?.onAdapterViewClick(position,4,null,null)
                }
            })
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var llLay: LinearLayout? = null
        var ivGoods: ImageView? = null
        var tvPrice: TextView? = null

        init {
            llLay = view.findViewById(R.id.llLay)
            ivGoods = view.findViewById(R.id.ivGoods)
            tvPrice = view.findViewById(R.id.tvPrice)
        }
    }
}
