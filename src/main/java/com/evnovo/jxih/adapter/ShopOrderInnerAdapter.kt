/*
 * Binds the line items of one shop order into rows of a RecyclerView, one OrderRecordsBean per
 * row. onCreateViewHolder inflates the row layout and ViewHolder caches its child views once;
 * onBindViewHolder then fills them from the bean at that position. Money amounts are shown rounded
 * to two decimals, and a struck-through earlier sale price appears only when changePriceStatus is
 * 2. The spec line comes from the bean's ownFeat JSON text, and any parse failure leaves it blank
 * instead of breaking the row.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.SpecParamsBean
import java.math.BigDecimal
import java.math.RoundingMode

class ShopOrderInnerAdapter(
    var context: Context,
    var listData: List<OrderRecordsBean>
) : RecyclerView.Adapter<ShopOrderInnerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_shop_order_inside_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]

        // Glide shows ic_image_6 while the image loads and when the URL fails or is null, so a
        // recycled row never keeps the previous item's picture.
        holder.ivImg?.let { ivImg ->
            Glide.with(context).load(bean.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(ivImg)
        }

        holder.tvTitle?.text = bean.productTitle

        holder.tvBuyingPrice?.text =
            String.format("进货价: ¥%s", BigDecimal(bean.amtAgency).setScale(2, RoundingMode.HALF_UP))

        // Status 2 shows the sale price with strike-through beside the current unit price; every
        // other status hides the view, which also clears what a recycled holder showed before.
        if(bean.changePriceStatus == 2){
            holder.tvChangePrice?.run {
                visibility = View.VISIBLE
                text =
                    String.format(" ¥%s ", BigDecimal.valueOf(bean.amtSale).setScale(2, RoundingMode.HALF_UP))
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }else{
            holder.tvChangePrice?.visibility = View.GONE
        }

        holder.tvSurprisePrice?.text =
            String.format(" ¥%s", BigDecimal.valueOf(bean.amtUnit).setScale(2, RoundingMode.HALF_UP))

        holder.tvMoney?.text =
            String.format("利润: ¥%s", BigDecimal(bean.perOrderProfit).setScale(2, RoundingMode.HALF_UP))

        holder.tvCount?.text = String.format("%s", bean.num)

        try {
            // Null becomes an empty string so the empty check below covers both null and "".
            val ownFeat = bean.ownFeat  ?: ""
            if (TextUtils.isEmpty(ownFeat)){
                holder.tvSpec?.text = ""
            }else {
                // ownFeat is read as a JSON array of SpecParamsBean; each element's vals is joined
                // with a trailing space, so vals "Red" and "XL" give "Red XL ".
                val paramBean = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                if (paramBean != null && paramBean.size > 0) {
                    val specStrBuild = StringBuffer()
                    for (itemBean in paramBean) {
                        specStrBuild.append("${itemBean.vals} ")
                    }
                    holder.tvSpec?.text = specStrBuild
                } else{
                    holder.tvSpec?.text = ""
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // The spec text is cleared on every failing or empty path because the holder may still
            // show another item's spec.
            holder.tvSpec?.text = ""
        }
    }


    /**
     * Looks up the row's child views once, so binding does not repeat findViewById; each field is
     * nullable and every use in binding is a safe call.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvMoney: TextView? = null
        var tvSpec: TextView? = null
        var tvCount: TextView? = null
        var rlLay: RelativeLayout? = null
        var changeBtn: Button? = null
        var tvBuyingPrice: TextView? = null
        var tvSurprisePrice: TextView? = null
        var tvChangePrice: TextView? = null

        init {
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvMoney = view.findViewById(R.id.tvMoney)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvCount = view.findViewById(R.id.tvCount)
            rlLay = view.findViewById(R.id.rlLay)
            changeBtn = view.findViewById(R.id.changeBtn)
            tvBuyingPrice = view.findViewById(R.id.tvBuyingPrice)
            tvSurprisePrice = view.findViewById(R.id.tvSurprisePrice)
            tvChangePrice = view.findViewById(R.id.tvChangePrice)
        }
    }
}
