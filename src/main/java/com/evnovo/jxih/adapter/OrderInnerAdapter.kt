/*
 * Shows each sub-order of a BePayBean as a row with product image, title, spec text, buying price,
 * surprise price, an optional struck-through sale price, profit and quantity. The caller hands in
 * the sub-order list when the adapter is built. getItemCount reports zero for a null list, so
 * onBindViewHolder only runs for valid positions. The ViewHolder looks up its views once. Each
 * bind then writes every field again, including the change-price visibility, so a recycled row
 * never keeps values from an earlier sub-order.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.math.BigDecimal
import java.math.RoundingMode

class OrderInnerAdapter : RecyclerView.Adapter<OrderInnerAdapter.ViewHolder> {

    var context: Context
    /**
     * May be null. getItemCount then returns 0, which is why onBindViewHolder can index this list
     * with position.
     */
    var listData: List<BePayBean.SubOrdersBean>? = null
    private var listener: onAdapterAnyListener? = null

    constructor(context: Context, listData:List<BePayBean.SubOrdersBean>?) {
        this.context = context
        this.listData = listData
    }

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View = LayoutInflater.from(context).inflate( R.layout.adapter_order_inner_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (listData != null) listData!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null-safe access is used throughout. A missing field falls back to "无", an empty string
        // or 0.0 instead of throwing.
        val bean = listData?.get(position)

        holder.ivImg?.let {
            // The URL is trimmed before loading. The same mipmap is shown while the image loads
            // and if the load fails.
            Glide.with(context)
                .load(bean?.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }
        holder.tvTitle?.let {
            it.text = bean?.productTitle ?: "无"
        }
        try {
            // ownFeat is expected to be a JSON array of SpecParamsBean. An empty or null value
            // clears the spec text, and a parse error falls into the catch, which shows "无".
            val strParams = bean?.ownFeat ?: ""
            if (TextUtils.isEmpty(strParams)) {
                holder.tvSpec?.let {
                    it.text = ""
                }
            } else {
                var list= JSON.parseArray(strParams, SpecParamsBean::class.java)
                if (list != null && list.size > 0) {
                    val stringBuffer = StringBuffer()
                    // Joins every vals with a trailing space. For example, vals "Red" and "XL"
                    // give "Red XL ".
                    for (bean in list) {
                        stringBuffer.append(bean.vals + " ")
                    }
                    holder.tvSpec?.let {
                        it.text= stringBuffer
                    }
                }else {
                    holder.tvSpec?.let {
                        it.text = ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.tvSpec?.let {
                it.text= "无"
            }
        }
        // A missing amount defaults to 0.0, so the price formats as "0.00".
        val surprisePrice = bean?.amtUnit ?: 0.0

        val buyingPrice = bean?.amtAgency ?: 0.0

        holder.tvBuyingPrice?.let {
            // Two places with HALF_UP, e.g. 3.125 gives "3.13" and 8.0 gives "8.00";
            // BigDecimal.valueOf(double) rounds the double's decimal string.
            it.text=String.format("进货价: ¥%s", BigDecimal.valueOf(buyingPrice).setScale(2, RoundingMode.HALF_UP))
        }
        // Any status other than 2, including a null bean, hides the view. Setting GONE explicitly
        // matters because holders are recycled.
        if(bean?.changePriceStatus != 2){
            //2为改价
            holder.tvChangePrice?.let {
                it.visibility= View.GONE
            }
        }else{
            holder.tvChangePrice?.let {
                it.visibility= View.VISIBLE

                // bean!! cannot fail here, because a null bean makes changePriceStatus null, which
                // is not 2.
                it.text= String.format("¥%s ",BigDecimal.valueOf(bean!!.amtSale).setScale(2, RoundingMode.HALF_UP))
                //添加删除线
                it.paint.flags = it.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
        holder.tvSurprisePrice?.let {
            it.text= String.format(" ¥%s",BigDecimal.valueOf(surprisePrice).setScale(2, RoundingMode.HALF_UP))
        }
        holder.tvMoney?.let {
            it.text= String.format("利润: ¥%s",BigDecimal.valueOf(bean?.perOrderProfit ?: 0.0).setScale(2, RoundingMode.HALF_UP))
        }
        holder.tvCount?.let {
            it.text=  bean?.num.toString()
        }
    }


    /**
     * Views are found once when the holder is created. Each one is nullable, and the binding code
     * skips any view whose id lookup returned null.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvSpec: TextView? = null
        var tvMoney: TextView? = null
        var tvCount: TextView? = null

        //进货价
        var tvBuyingPrice: TextView? = null

        //惊喜价
        var tvSurprisePrice: TextView? = null

        //改价
        var tvChangePrice: TextView? = null

        constructor(view: View) : super(view) {
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvMoney = view.findViewById(R.id.tvMoney)
            tvCount = view.findViewById(R.id.tvCount)
            tvBuyingPrice = view.findViewById(R.id.tvBuyingPrice)
            tvSurprisePrice = view.findViewById(R.id.tvSurprisePrice)
            tvChangePrice = view.findViewById(R.id.tvChangePrice)
        }
    }
}
