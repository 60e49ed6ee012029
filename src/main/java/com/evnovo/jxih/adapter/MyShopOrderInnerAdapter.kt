/*
 * Shows the product lines inside one shop order as rows, each with an image, a title, a spec text,
 * a quantity and a price. onBindViewHolder fills each view from the OrderRecordsBean at that
 * position. Every text view is set on each bind, to an empty string if there is no data, so a
 * recycled row never keeps the text of an earlier item. The price depends on whether a coupon
 * applies to the line.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 我的店铺订单内部使用
 */
class MyShopOrderInnerAdapter(
    var context: Context,
    var listener: onAdapterAnyListener?,
    var listData: List<OrderRecordsBean>
) : RecyclerView.Adapter<MyShopOrderInnerAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyShopOrderInnerAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_my_shop_order_inside_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: MyShopOrderInnerAdapter.ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivImg?.let {
            Glide.with(context).load(bean.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }
        // A null title becomes an empty string rather than leaving old text from a recycled row.
        holder.tvTitle?.text = bean.productTitle ?: ""
        // A null or empty spec clears the field. Otherwise each "/" becomes a space, so "红色/XL" is
        // shown as "红色 XL".
        if (TextUtils.isEmpty(bean.ownFeatStr))
            holder.tvSpec?.text = ""
        else
            holder.tvSpec?.text = bean.ownFeatStr?.replace("/", " ")
        holder.tvCount?.text = "x${bean.num}"

        // A null coupon counts as 0. With couponAmount 5.0 the row shows amtSale; with 0 or null
        // it shows amtUnit.
        var price = if ((bean.couponAmount ?: 0.0) > 0)
            bean.amtSale
        else
            bean.amtUnit
        // Rounds HALF_UP to two places, so 9.9 shows as "¥9.90" and 3.125 as "¥3.13".
        holder.tvMoney?.text =
            "¥%s".format(BigDecimal(price.toString()).setScale(2, RoundingMode.HALF_UP))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //图
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)
        //标题
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)

        //金额
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)
        //规格
        var tvSpec: TextView? = view.findViewById(R.id.tvSpec)
        //数量
        var tvCount: TextView? = view.findViewById(R.id.tvCount)


        //整体
        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay)
    }
}
