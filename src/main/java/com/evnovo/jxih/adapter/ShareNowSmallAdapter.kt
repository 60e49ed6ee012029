/*
 * Binds a nullable list of SkuBean items into RecyclerView product rows. Binding loads the main
 * image with Glide, formats the sale, earn/return and crossed-out cost prices to two decimals, and
 * shows or hides tag views from the hot and new flags, ownBrand and the number
 * PublicTools.showTabl returns. Row and share-button taps go to an optional onAdapterAnyListener
 * as action codes 1 and 2, along with the bound position.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

class ShareNowSmallAdapter(var context: Context, var listData: ArrayList<SkuBean>?) :
    RecyclerView.Adapter<ShareNowSmallAdapter.ViewHolder>() {


    /**
     * Stays null until setAdapterClickListener is called, and the safe calls drop any tap made
     * before that.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg = view.findViewById<ImageView>(R.id.ivImg)
        var tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        var tvZypb = view.findViewById<TextView>(R.id.tvZypb)
        var tvZy = view.findViewById<TextView>(R.id.tvZy)
        var tvHot = view.findViewById<TextView>(R.id.tvHot)
        var tvNew = view.findViewById<TextView>(R.id.tvNew)
        var tvSalePrice = view.findViewById<TextView>(R.id.tvSalePrice)
        var tvEarnPrice = view.findViewById<TextView>(R.id.tvEarnPrice)
        var tvOldMoney = view.findViewById<TextView>(R.id.tvOldMoney)
        var tvSaleCount = view.findViewById<TextView>(R.id.tvSaleCount)
        var shareBtn = view.findViewById<ImageButton>(R.id.shareBtn)
        var tvXck = view.findViewById<TextView>(R.id.tvXck)
        var rlLay = view.findViewById<RelativeLayout>(R.id.rlLay)
        var tvZysg = view.findViewById<TextView>(R.id.tvZysg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_share_now_samll_item_view, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as empty, so no rows are bound.
     */
    override fun getItemCount() = listData?.size ?: 0


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)
        holder.ivImg?.apply {
            Glide
                .with(this@ShareNowSmallAdapter.context)
                .load(bean?.mainImageUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(holder.ivImg)
        }
        holder.tvTitle?.text = bean?.productTitle ?: "无"
        // The BigDecimal takes the double's exact binary value and is then rounded half up to two
        // places, so 12.5 shows as ¥12.50 while 2.675, stored just below that value, shows as
        // ¥2.67; a null price shows ¥0.00.
        holder.tvSalePrice?.text = String.format("¥%s", BigDecimal(bean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
        // The margin is sale price minus agent price, with a null agent price taken as 0 and a
        // null sale price giving 0. For example, 20.0 and 15.5 show /赚4.50, or /返4.50 when
        // memberReturnMoneyFlag is 1.
        val money = bean?.priceSales?.minus(bean?.priceAgent ?: 0.0) ?: 0.00
        val flag = bean?.memberReturnMoneyFlag
        holder.tvEarnPrice?.text = String.format(
            "/%s%s",
            if (flag == null || flag != 1) "赚" else "返",
            BigDecimal(money).setScale(2, RoundingMode.HALF_UP)
        )
        holder.tvOldMoney?.text =
            String.format("¥%s", BigDecimal(bean?.priceCost ?: 0.0).setScale(2, RoundingMode.HALF_UP))
        // Strike-through is added to the existing paint flags, so anti-aliasing and the rest stay.
        holder.tvOldMoney?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        holder.tvSaleCount?.text = String.format("销量：%s", bean?.numSales ?: 0)
        // Missing fields default to 0 before they are passed to showTabl and tested below.
        val haveStatus = bean?.haveStatus ?: 0
        val sourceType = bean?.sourceType ?: 0
        val channel = bean?.channel ?: 0
        val merchantType = bean?.merchantType ?: 0
        val ownBrand = bean?.ownBrand ?: 0
        val showTabl = PublicTools.getTools().showTabl(channel,sourceType,haveStatus,merchantType,ownBrand)
        // Every branch sets visibility explicitly, because a recycled holder keeps whatever the
        // previous item left.
        if (bean?.hotStatus == null || bean.hotStatus != 1) {
            holder.tvHot?.visibility = View.GONE
        } else {
            holder.tvHot?.visibility = View.VISIBLE
        }

        if (bean?.theNewStatus == null || bean.theNewStatus != 1) {
            holder.tvNew?.visibility = View.GONE
        } else {
            holder.tvNew?.visibility = View.VISIBLE
        }

        // The showTabl result picks at most one of tvZy (1), tvXck (2) and tvZysg (3); any other
        // value hides all three.
        if (showTabl == 1) {
            holder.tvZy?.visibility = View.VISIBLE
        } else {
            holder.tvZy?.visibility = View.GONE
        }
        if (showTabl == 2) {
            holder.tvXck?.visibility = View.VISIBLE
        } else {
            holder.tvXck?.visibility = View.GONE
        }

        if (showTabl == 3) {
            holder.tvZysg?.visibility = View.VISIBLE
        } else {
            holder.tvZysg?.visibility = View.GONE
        }

        if (ownBrand == 1) {
            holder.tvZypb?.visibility = View.VISIBLE
        } else {
            holder.tvZypb?.visibility = View.GONE
        }
        // Runs after the showTabl checks so that it can override them. With neither hot nor new
        // set, haveStatus not 0, ownBrand not 1 and sourceType not 2, tvXck becomes INVISIBLE and
        // keeps its layout space, even when showTabl returned 2.
        if ((bean?.hotStatus == null || bean.hotStatus != 1) && (bean?.theNewStatus == null || bean.theNewStatus != 1) && haveStatus != 0 && ownBrand != 1 && sourceType != 2
        ) {
            holder.tvXck?.visibility = View.INVISIBLE
        }

        // Reports the position captured at bind time, with action code 1 for the row and 2 for the
        // share button.
        holder.rlLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, null, null)
        }

        holder.shareBtn?.setOnClickListener {
            listener?.onAdapterViewClick(position, 2, null, null)
        }
    }


}
