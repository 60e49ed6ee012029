/*
 * Shows a list of red-packet coupons, each unlocked by reaching the coupon's required invite
 * count. A count set through setSurplus is compared with each coupon's inviteCount to pick the row
 * background and show how many more invites are needed. couponType picks which value goes to
 * PublicTools' couponNumHandler for the face-value text, and conditionType maps to a scope label.
 * Taps on a row's bottom bar call the listener with the row position and a fixed 2.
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
import com.evnovo.jxih.bean.FreeCouponBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

/**
 *@func 我的红包 列表适配器
 */
class MyRedAdapter(
    var context: Context,
    var list: ArrayList<FreeCouponBean.OldCustomerCouponListBean>
) : RecyclerView.Adapter<MyRedAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    //推广会员总数
    private var surplus=0

    /**
     * The listener is read at tap time, so setting it after binding still reaches existing rows.
     */
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Does not notify the adapter, so rows already bound keep the old state until they are bound
     * again. Until this is called, surplus is 0, and any coupon with a positive inviteCount shows
     * as still needing invites.
     */
    fun setSurplus(surplus:Int){
        this.surplus=surplus
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRedAdapter.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_my_red_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyRedAdapter.ViewHolder, position: Int) {
        val bean=list[position]

        // c is the invite surplus for this coupon. Surplus 5 with inviteCount 5 gives c = 0, which
        // counts as reached. Surplus 3 with inviteCount 5 gives c = -2, so the row shows the
        // "ling" background and "再邀请2人可领取".
        val c=surplus - bean.inviteCount

        //判断是否已达到领取条件
        if (c>=0){
            //无需再邀请
            holder.let {
                //不显示剩余数量
                it.tvInCount?.visibility=View.GONE
                //背景
                it.llCouponLay?.background=context.resources.getDrawable(R.mipmap.red_envelopes_normal)
            }

        }else{
            //需要邀请
            holder.let {
                //背景
                it.llCouponLay?.background=context.resources.getDrawable(R.mipmap.red_envelopes_ling)
                //显示剩余数量
                it.tvInCount?.visibility=View.VISIBLE
                //设置需要邀请才能领取的数量
                it.tvInCount?.text=String.format("再邀请%s人可领取",Math.abs(c))

            }
        }

        //优惠券类型
        val couponType=bean.couponType

        // Type 1 shows fullReduceValue and type 2 shows directReduceValue. Any other type is set
        // to blank so a recycled holder does not keep a previous coupon's value.
        when(couponType){
            //满减券
            1->{
                holder.tvPrice?.text=PublicTools.getTools().couponNumHandler(bean.fullReduceValue)
            }
            //直降券
            2->{
                holder.tvPrice?.text=PublicTools.getTools().couponNumHandler(bean.directReduceValue)
            }
            else->{
                holder.tvPrice?.text=""
            }
        }

        //通用类型-----1：全场通用 	2：指定商品 	3：指定品牌 	4：指定类目
        val conditionType=bean.conditionType
        // The else branch clears the label for unknown types so that recycled rows show nothing
        // rather than stale text.
        when(conditionType){
            1->{
                holder.tvType?.text="全场通用"
            }
            2->{
                holder.tvType?.text="指定商品"
            }
            3->{
                holder.tvType?.text="指定品牌"
            }
            4->{
                holder.tvType?.text="指定类目"
            }
            else->{
                holder.tvType?.text=""
            }
        }


        // The second argument is always the constant 2, not a child index.
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(
                position,
                2,
                null,
                null
            )
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //优惠券底部导航条布局
        var llLay: LinearLayout?=null
        //优惠券面值
        var tvPrice: TextView?=null
        //优惠券通用类型
        var tvType: TextView?=null
        //优惠券整个布局
        var llCouponLay: LinearLayout?=null
        //需要邀请的用户数量
        var tvInCount: TextView?=null
        init {
            llLay=view.findViewById(R.id.llLay)
            tvPrice=view.findViewById(R.id.tvPrice)
            tvType=view.findViewById(R.id.tvType)
            llCouponLay=view.findViewById(R.id.llCouponLay)
            tvInCount=view.findViewById(R.id.tvInCount)
        }
    }


}
