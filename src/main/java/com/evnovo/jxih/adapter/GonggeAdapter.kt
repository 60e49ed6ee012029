/*
 * Binds a nullable list of SkuBean items into grid cards for a RecyclerView. onCreateViewHolder
 * inflates the item layout, ViewHolder caches its views, and onBindViewHolder fills in the image,
 * a title with an optional badge, the sales count, a struck-through cost price, the sale price, a
 * 赚/返 label and the sale-minus-agent difference. Taps on the card and on the share area go to one
 * optional onAdapterAnyListener, with action codes 1 and 2. The click lambdas read the listener
 * when tapped, so it can be set before or after binding.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

class GonggeAdapter(var context: Context, var listData:ArrayList<SkuBean>?) :RecyclerView.Adapter<GonggeAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called; taps before then are dropped by the safe
     * call.
     */
    private var listener : onAdapterAnyListener?=null
    fun setAdapterClickListener(listener : onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_gongge_item_view, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null list shows as an empty grid instead of failing.
        return listData?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null list, data is null too, so each field below falls back to its default.
        val data = listData?.get(position)
        holder.ivImg?.run {
            Glide.with(context)
                .load(data?.mainImageUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)//占位图
                .error(R.mipmap.ic_image_6)//失败占位符
                .into(this)
        }


        var title = data?.productTitle?:"无"
        val haveStatus = data?.haveStatus?:0

        val sourceType = data?.sourceType?:0
        val channel = data?.channel?:0
        val merchantType = data?.merchantType?:0
        val ownBrand = data?.ownBrand?:0


        // Every missing field is passed as 0, so showTabl always receives non-null ints.
        val showTabl = PublicTools.tools.showTabl(
            channel = channel,
            sourceType = sourceType,
            haveStatus = haveStatus,
            merchantType = merchantType,
            ownBrand = ownBrand
        )

        // Results 1 to 4 prefix the title with a matching label and drawable; any other result
        // shows the plain title.
        when(showTabl){
            1 ->{
                holder.tvName?.setText(PublicTools.tools.strAddDrawble(context,2,"自营 $title",R.mipmap.self_zy))
            }
            2 ->{
                holder.tvName?.setText(PublicTools.tools.strAddDrawble(context,3,"星辰客 $title",R.mipmap.xck_flag))
            }
            3 ->{
                holder.tvName?.setText(PublicTools.tools.strAddDrawble(context,4,"自营闪购 $title",R.mipmap.zysg_flag))
            }
            4 ->{
                holder.tvName?.setText(PublicTools.tools.strAddDrawble(context,4,"自主品牌 $title",R.mipmap.zzpp_flag))
            }
            else -> {
                holder.tvName?.setText(title)
            }
        }


        // %s prints a null numSales as the text null.
        holder.tvSaleCount?.setText(String.format("已售%s", data?.numSales))

        holder.tvOldMoney?.run {
            // BigDecimal(Double) keeps the exact binary value, so 12.345 shows as 12.34 under
            // HALF_UP, while a null cost shows 0.00.
            this.setText(String.format("¥%s", BigDecimal(data?.priceCost?:0.0).setScale(2,RoundingMode.HALF_UP)))
            // The OR adds the strike-through bit and keeps the paint's other flags.
            this.paint.flags = this.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }


        holder.tvJmoney?.setText(String.format("¥%s", BigDecimal(data?.priceSales?:0.0).setScale(2,RoundingMode.HALF_UP)))

        val memberReturnMoneyFlag = data?.memberReturnMoneyFlag
        holder.tvFxFlag?.run {
            // Only a flag of exactly 1 shows 返; null or any other value shows 赚.
            this.setText(String.format("%s", if(memberReturnMoneyFlag == null || memberReturnMoneyFlag != 1)"赚" else "返"))
        }

        // A null price counts as 0.0: priceSales 19.9 with priceAgent 15.0 shows 4.90, and a null
        // agent price shows the full sale price.
        val d = (data?.priceSales?:0.0)-(data?.priceAgent?:0.0)
        holder.tvTurn?.run {
            this.setText(String.format("%s", BigDecimal(d).setScale(2,RoundingMode.HALF_UP)))
        }

        // Reports the position captured at bind time with action code 1; the share area below uses
        // code 2.
        holder.cvLay?.setOnClickListener{
            listener?.onAdapterViewClick(position, 1, null, null)
        }

        holder.rlShare?.setOnClickListener{
            listener?.onAdapterViewClick(position, 2, null, null)
        }
    }


    /**
     * Looks up each view once per holder; the nullable types mean a layout without an id yields
     * null, and the bind then skips that view.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var ivImg = view.findViewById<ImageView?>(R.id.ivImg)
        var tvName = view.findViewById<TextView?>(R.id.tvName)
        var tvSaleCount = view.findViewById<TextView?>(R.id.tvSaleCount)
        var tvOldMoney = view.findViewById<TextView?>(R.id.tvOldMoney)
        var tvJmoney = view.findViewById<TextView?>(R.id.tvJmoney)
        var cvLay = view.findViewById<CardView?>(R.id.cvLay)
        var tvTurn = view.findViewById<TextView?>(R.id.tvTurn)
        var rlShare = view.findViewById<RelativeLayout?>(R.id.rlShare)
        var tvFxFlag = view.findViewById<TextView?>(R.id.tvFxFlag)
    }
}
