/*
 * Shows newcomer coupons in a RecyclerView, one row per list entry. Binding reads each coupon's
 * couponType to choose the price and threshold text, and its conditionType to choose the scope
 * label. Codes it does not know blank the matching views, so a recycled row shows no text left
 * over from an earlier coupon. The adapter reads the list directly, so whoever changes that list
 * must also call one of RecyclerView's notify methods.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.FreeCouponBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

class NewGiftPackAdapter(
    var context: Context,
    var list: ArrayList<FreeCouponBean.NewcomerCouponListBean>
) : RecyclerView.Adapter<NewGiftPackAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Each inflated row looks up its views once. findViewById results are platform types, so the
     * binder reaches them through safe calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvPrice = view.findViewById<TextView>(R.id.tvPrice)
        var tvCondition = view.findViewById<TextView>(R.id.tvCondition)
        var tvType = view.findViewById<TextView>(R.id.tvType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_new_gift_pack_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // Type 1 puts the spending threshold into tvCondition and the reduce value into tvPrice,
        // both passed through couponNumHandler. For example, fullReduceNeed 100 becomes
        // "(满<formatted 100>元使用)". Type 2 shows a fixed no-threshold label with the direct reduce
        // value.
        when (bean.couponType) {
            //1.满减优惠券，2直接优惠券
            1-> {
                // 满x元使用满减
                holder.tvCondition?.text = String.format("(满%s元使用)",PublicTools.tools.couponNumHandler(bean.fullReduceNeed))
                holder.tvPrice?.text = PublicTools.tools.couponNumHandler(bean.fullReduceValue)
            }
            2-> {
                // 下面的文字无门槛
                holder.tvCondition?.text = String.format("(%s)","无门槛优惠券")
                holder.tvPrice?.text = PublicTools.tools.couponNumHandler(bean.directReduceValue)
            }
            else-> {
                // Any other type clears both fields, so a reused holder keeps no price or
                // condition from the coupon it showed before.
                holder.tvCondition?.text = ""
                holder.tvPrice?.text = ""
            }
        }
        // The \n in each label splits the scope text over two lines inside tvType. Unknown codes
        // clear it for the same recycling reason.
        when (bean.conditionType) {
            //1.全平台，2.某个商品，3.某个品牌，4.某些个类目
            1->{
                holder.tvType?.text = "全场\n通用"
            }
            2->{
                holder.tvType?.text = "指定\n商品"
            }
            3->{
                holder.tvType?.text = "指定\n品牌"
            }
            4->{
                holder.tvType?.text = "指定\n类目"
            }
            else->{
                holder.tvType?.text = ""
            }
        }
    }
}
