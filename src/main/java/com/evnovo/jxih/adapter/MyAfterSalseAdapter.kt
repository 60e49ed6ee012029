/*
 * Turns a possibly null list of MyAfterSaleBean records into after-sale order cards. RecyclerView
 * inflates each card once through onCreateViewHolder and then calls onBindViewHolder per position
 * to fill in the order number, the status label and its color, the image, title, spec and amounts.
 * Amounts are parsed from their string form into BigDecimal and rounded half-up to two places.
 * Card taps go to the listener given to setAdapterClickListener; until one is set, taps do
 * nothing.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

class MyAfterSalseAdapter(
    var context: Context,
    var listData: ArrayList<MyAfterSaleBean>?
) : RecyclerView.Adapter<MyAfterSalseAdapter.ViewHolder>() {

    /**
     * The click lambda reads this field at tap time, so a listener set later also applies to cards
     * that are already bound.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_my_after_salse_item_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // item is null only when listData is null; every read below then falls back to an empty
        // string or zero.
        val item: MyAfterSaleBean? = listData?.get(position)
        holder.tvOrderNum?.text = String.format("售后订单：%s", item?.serveNo ?: "")
        // Codes 1, 2 and 4 all show the same label and red color. Any other value, including null,
        // clears the text but sets no color, so a recycled holder keeps the color from its earlier
        // binding.
        when (item?.status) {
            //申请中
            1 -> {
                holder.tvStatus?.text = "申请中"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            //申请中
            2 -> {
                holder.tvStatus?.text = "申请中"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            //申请中
            4 -> {
                holder.tvStatus?.text = "申请中"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            //待退货
            8 -> {
                holder.tvStatus?.text = "待退货"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
            }
            //已退货
            16 -> {
                holder.tvStatus?.text = "已退货"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            //待退款
            32 -> {
                holder.tvStatus?.text = "待退款"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
            }
            //已退款
            64 -> {
                holder.tvStatus?.text = "已退款"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.hui_ff0))
            }
            //驳回
            128 -> {
                holder.tvStatus?.text = "驳回"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            //已取消
            256 -> {
                holder.tvStatus?.text = "已取消"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            else -> holder.tvStatus?.text = ""
        }
        // The URL is trimmed first, and the same image serves as both placeholder and error image.
        holder.ivImg?.let {
            Glide.with(context)
                .load(item?.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }
        holder.tvTitle?.text = item?.productTitle ?: ""
        if (TextUtils.isEmpty(item?.ownFeatStr)) {
            holder.tvSpec?.text = ""
        } else {
            // Slashes become spaces, so a spec such as Red/XL shows as Red XL.
            holder.tvSpec?.text = item?.ownFeatStr?.replace("/", " ").toString()
        }

        //优惠券抵扣
        val couponMoney = item?.couponAmount ?: 0.0
        //活动优惠
        val canMoney = item?.discountAmount ?: 0.0
        // A positive coupon or activity discount selects amtSale, and otherwise amtUnit is used.
        // Parsing the string form avoids the binary expansion of a double, and HALF_UP turns 12.5
        // into ¥12.50 and 9.995 into ¥10.00.
        holder.tvMoney?.text = String.format(
            "¥%s",
            BigDecimal(
                if (couponMoney > 0 || canMoney > 0) {
                    (item?.amtSale ?: 0).toString()
                } else {
                    (item?.amtUnit ?: 0).toString()
                }
            ).setScale(2, RoundingMode.HALF_UP)
        )
        holder.tvCount?.text = String.format("x%s", item?.num ?: 0)
        // Unlike tvMoney, the total and paid amounts carry no currency sign, and a missing total
        // shows as 0.00.
        holder.tvTotalPrice?.text = String.format(
            "%s",
            BigDecimal((item?.productTotalPrice ?: 0.0).toString()).setScale(2, RoundingMode.HALF_UP).toString()
        )
        holder.tvPayMoney?.text = String.format(
            "%s",
            BigDecimal((item?.amtPay ?: 0).toString()).setScale(2, RoundingMode.HALF_UP)
        )


        // Sends the position captured at this bind, with 1 as the second argument and null for the
        // other two.
        holder.cvContainLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    /**
     * Looks each view up once per inflated card. The fields are nullable, and every write uses ?.,
     * so a layout without one of these ids skips that field.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOrderNum: TextView? = view.findViewById(R.id.tvOrderNum)//订单编号
        var tvStatus: TextView? = view.findViewById(R.id.tvStatus)//订单状态
        var tvCount: TextView? = view.findViewById(R.id.tvCount)//商品数量

        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)//商品单价
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)//商品图片
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)//商品名称
        var tvSpec: TextView? = view.findViewById(R.id.tvSpec)//商品规格

        var tvTotalPrice: TextView? = view.findViewById(R.id.tvTotalPrice)//商品总额
        var tvPayMoney: TextView? = view.findViewById(R.id.tvPayMoney)//商品需付款
        var cvContainLay: CardView? = view.findViewById(R.id.cvContainLay)

    }


}
