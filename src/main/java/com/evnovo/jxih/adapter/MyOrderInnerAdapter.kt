/*
 * Shows the product rows of one order: image, title, spec text parsed from a JSON field, price and
 * quantity. Taps on a row go to the listener with both the parent order index and the item index.
 * The price comes from the sale amount when the item carries any coupon or discount amount above
 * zero, and from the unit amount otherwise. Either way it is rounded half-up to two decimals.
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
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *@func 我的订单----内层 商品列表适配器
 */
class MyOrderInnerAdapter(
    var context: Context,
    var listData: List<BePayBean.SubOrdersBean>?,
    var parPosition: Int
) : RecyclerView.Adapter<MyOrderInnerAdapter.ViewHolder>() {

    /**
     * Set by the outer adapter, possibly to null, in which case taps do nothing.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_my_order_inner_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        //商品图片
        holder.ivImg?.let {
            Glide.with(context).load(bean?.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it)
        }

        //商品名称
        holder.tvTitle?.text = bean?.productTitle ?: "无"
        //商品规格
        try {
            // ownFeat is parsed as a JSON array of SpecParamsBean, and each entry's vals is
            // followed by a space: entries "Red" and "XL" give "Red XL ". A null, empty or
            // empty-array field shows blank, while a parse exception shows "无".
            var feat = bean?.ownFeat ?: ""
            if (TextUtils.isEmpty(feat)) {
                holder.tvSpec?.text = ""
            } else {
                //商品规格
                var specList: List<SpecParamsBean>? =
                    JSON.parseArray(feat, SpecParamsBean::class.java)
                if (specList != null && specList.isNotEmpty()) {
                    val buffer = StringBuffer()
                    for (specData in specList) {
                        buffer.append(specData.vals + " ")
                    }
                    holder.tvSpec?.text = buffer
                } else {
                    holder.tvSpec?.text = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.tvSpec?.text = "无"
        }

        //获取商品优惠金额、优惠券金额
        val couponAmount: Double = bean?.couponAmount ?: 0.0
        // Null amounts count as zero. With couponAmount 5.0 and amtSale 19.995, BigDecimal.valueOf
        // keeps 19.995 exactly and HALF_UP gives "¥20.00". With both amounts 0 and amtUnit 25.0,
        // it shows "¥25.00".
        val discountAmount: Double = bean?.discountAmount ?: 0.0
        //商品金额，如果优惠券金额或优惠金额>0，则设置优惠价钱，否则设置商品原价
        holder.tvMoney?.text = String.format(
            "¥%s",
            BigDecimal.valueOf(
                if (couponAmount > 0f || discountAmount > 0f) bean?.amtSale ?: 0.0 else (bean?.amtUnit
                    ?: 0.0)
            ).setScale(2, RoundingMode.HALF_UP)
        )

        // The quantity is prefixed with "x", so num 3 shows "x3".
        holder.tvCount?.text = "x" + (bean?.num)



        // The listener is read when the tap happens; it gets the parent order's position, this
        // item's bound position and two null arguments.
        holder.rlLay?.setOnClickListener {
            listener?.onAdapterViewClick(
                parPosition,
                position,
                null,
                null
            )
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvSpec: TextView? = null
        var tvMoney: TextView? = null
        var tvCount: TextView? = null
        var rlLay: RelativeLayout? = null

        init {
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvMoney = view.findViewById(R.id.tvMoney)
            tvCount = view.findViewById(R.id.tvCount)
            rlLay = view.findViewById(R.id.rlLay)
        }
    }
}
