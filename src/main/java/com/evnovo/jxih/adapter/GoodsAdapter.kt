/*
 * Binds a nullable list of SkuBean items into product cards for a RecyclerView, showing the image,
 * a title with an optional badge chosen by showTabl, the sales count and the sale price.
 * onCreateViewHolder inflates the goods item layout, ViewHolder caches the views, and
 * onBindViewHolder fills them from the item at the given position. A tap anywhere on the card goes
 * to the optional onAdapterAnyListener with action code 2.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

class GoodsAdapter(var context: Context, var listData:ArrayList<SkuBean>?) :RecyclerView.Adapter<GoodsAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called; taps before then do nothing.
     */
    private var listener : onAdapterAnyListener?=null
    fun setAdapterClickListener(listener : onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_goods_item_view, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Zero when listData is null, so the list simply shows nothing.
        return listData?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list makes data null, so every field below uses its fallback.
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


        // Missing fields are passed as 0, so showTabl always receives ints.
        val showTabl = PublicTools.tools.showTabl(
            channel = channel,
            sourceType = sourceType,
            haveStatus = haveStatus,
            merchantType = merchantType,
            ownBrand = ownBrand
        )

        // Results 1 to 4 put a label plus drawable before the title; any other result shows the
        // title alone.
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

        holder.tvSaleCount?.run {
            // %s prints a null numSales as the text null.
            this.setText(String.format("已售%s", data?.numSales))
        }

        // A null price shows ¥0.00; BigDecimal from a Double rounds the exact binary value, so
        // 12.345 shows as 12.34.
        holder.tvJmoney?.setText(String.format("¥%s", BigDecimal(data?.priceSales?:0.0).setScale(2,RoundingMode.HALF_UP)))



        // Passes the position captured at bind time with action code 2, and null for the two extra
        // arguments.
        holder.cvLay?.setOnClickListener{
            listener?.onAdapterViewClick(position, 2, null, null) }
    }


    /**
     * Looks up each view once per holder; a missing id gives null, and the bind's safe calls then
     * skip that view.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var ivImg = view.findViewById<ImageView?>(R.id.ivImg)
        var tvName = view.findViewById<TextView?>(R.id.tvName)
        var tvSaleCount = view.findViewById<TextView?>(R.id.tvSaleCount)
        var tvJmoney = view.findViewById<TextView?>(R.id.tvJmoney)

        var cvLay = view.findViewById<CardView?>(R.id.cvLay)


        var llVipLay = view.findViewById<LinearLayout?>(R.id.llVipLay)
        var tvFanPrice = view.findViewById<TextView?>(R.id.tvFanPrice)
        var tvNowPur = view.findViewById<TextView?>(R.id.tvNowPur)


        var tvTip = view.findViewById<TextView?>(R.id.tvTip)

    }
}
