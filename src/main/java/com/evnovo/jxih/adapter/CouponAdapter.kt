/*
 * Shows a list of coupons, binding each MyRedBean to a card whose amount, usage condition, scope
 * and validity period are filled in from the bean's type codes. Taps are sent to a single
 * onAdapterAnyListener as action codes: 1 for the card, 2 for transfer, 3 for use and 4 for rules.
 * The button label set by setBtnShowStr decides whether the use button is wired and whether the
 * transfer button can appear. Every bind resets each view it changes, because recycled holders
 * still carry the previous row's state.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.MyRedBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.util.ArrayList

/**
 * 优惠券列表适配器
 */
class CouponAdapter(
    var context: Context, var list: ArrayList<MyRedBean>
) : RecyclerView.Adapter<CouponAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called; until then every tap is ignored.
     */
    private var listener: onAdapterAnyListener? = null
    private var showStr: String = "去使用"

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Calling this with no argument restores the default label, which is the only label that
     * enables the use button.
     */
    fun setBtnShowStr(showStr: String = "去使用") {
        this.showStr = showStr
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_coupon_item_view, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CouponAdapter.ViewHolder, position: Int) {
        var bean = list[position]

        holder.tvUse?.text = showStr
        // Clears a handler left by an earlier row. Setting a new handler makes the view clickable
        // again, so only rows that pass the checks below respond.
        holder.tvUse?.setOnClickListener(null)
        holder.tvUse?.isClickable = false

        if ("去使用" == showStr) {
            if (bean.couponOrtherBusinessType == 1) {
                holder.tvUse?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 3, null, null)
                }
            }
        }

        // Branches left unmatched blank both fields so a recycled card never shows another
        // coupon's amount.
        when (bean.couponType) {//优惠券方式 1满减卷2直减卷
            1 -> {
                holder.tvUserCondition?.text = String.format(
                    "满%s元可用",
                    PublicTools.getTools().couponNumHandler(bean.fullReduceNeed)
                )
                holder.tvCouponPrice?.text =
                    PublicTools.getTools().couponNumHandler(bean.fullReduceValue)
            }
            2 -> {
                holder.tvUserCondition?.text = String.format("%s", "无门槛优惠券")
                holder.tvCouponPrice?.text =
                    PublicTools.getTools().couponNumHandler(bean.directReduceValue)
            }
            else -> {
                holder.tvUserCondition?.text = ""
                holder.tvCouponPrice?.text = ""
            }
        }

        when (bean.conditionType) {//适用范围1全场通用2指定商品3指定品牌4指定类目
            1 -> holder.tvUserType?.text = "全场通用"
            2 -> holder.tvUserType?.text = "指定商品"
            3 -> holder.tvUserType?.text = "指定品牌"
            4 -> holder.tvUserType?.text = "指定类目"
            else -> holder.tvUserType?.text = ""
        }

        holder.tvTime?.text =
            String.format("有效期:%s至%s", bean.validStartTime, bean.validEndDatetime)

        holder.llCouponLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, null, null)
        }


        // The transfer label is restored from the layout's original text, because this same view
        // may have been given the rules label by an earlier row.
        if (bean.couponDonationType != 1 && "立刻使用" != showStr) {
            holder.tvTransfer?.visibility = View.VISIBLE
            holder.tvTransfer?.text = holder.transferText
            holder.tvTransfer?.setOnClickListener {
                listener?.onAdapterViewClick(position, 2, null, null)
            }
        } else {
            // Example: a non-transferable coupon with ruleType 2 shows the rules button, sending
            // code 4. Any other ruleType hides the button.
            if (bean.ruleType == 2) {
                holder.tvTransfer?.visibility = View.VISIBLE
                holder.tvTransfer?.text = "优惠券规则"
                holder.tvTransfer?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 4, null, null)
                }

            } else {
                holder.tvTransfer?.visibility = View.GONE
            }
        }

    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llCouponLay: LinearLayout? = null
        var tvCouponPrice: TextView? = null
        var tvUserType: TextView? = null
        var tvUserCondition: TextView? = null
        var tvTime: TextView? = null
        var tvUse: TextView? = null
        var tvTransfer: TextView? = null
        /**
         * Read once in init, before any bind changes the view, so it keeps the layout's own
         * transfer text.
         */
        var transferText: CharSequence? = null


        init {

            tvCouponPrice = view.findViewById(R.id.tvCouponPrice)
            llCouponLay = view.findViewById(R.id.llCouponLay)
            tvUserType = view.findViewById(R.id.tvUserType)
            tvUserCondition = view.findViewById(R.id.tvUserCondition)
            tvTime = view.findViewById(R.id.tvTime)
            tvUse = view.findViewById(R.id.tvUse)
            tvTransfer = view.findViewById(R.id.tvTransfer)
            transferText = tvTransfer?.text

        }
    }
}
