/*
 * Lists the coupons applied to an order, one row per OrderCouponBean, each with a label and the
 * amount deducted. The label depends on couponGrantSource. The amount is always rendered as a
 * negative yuan figure with two decimal places.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

class OrderCouponAdapter(
    var context: Context,
    var listData: ArrayList<OrderCouponBean>
) :
    RecyclerView.Adapter<OrderCouponAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvCouponType = view.findViewById<TextView>(R.id.tvCouponType)
        var tvCouponQuota = view.findViewById<TextView>(R.id.tvCouponQuota)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_coupon_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        // Both known sources show the coupon name. Any other source blanks the label, so a reused
        // row does not keep an earlier coupon's name.
        when(bean.couponGrantSource){
            1 -> {
                holder.tvCouponType?.text = "${bean.couponName}"
            }
            2 -> {
                holder.tvCouponType?.text = "${bean.couponName}"
            }
            else -> {
                holder.tvCouponType?.text = ""
            }
        }
        // The amount goes through BigDecimal and is rounded half-up to two places, so 3 becomes
        // "-¥3.00" and 12.5 becomes "-¥12.50". toPlainString keeps the output out of exponent
        // notation.
        holder.tvCouponQuota?.text = String.format("-¥%s",BigDecimal(bean.couponAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

}
