/*
 * Shows a list of discounted SKUs, one row per SkuBean, each with an image, a title, the sale
 * price and a struck-through cost price. onCreateViewHolder inflates a row and its ViewHolder
 * looks up the child views once, then onBindViewHolder fills them from listData at the given
 * position. A row click is passed to the listener given through setAdapterClickListener, with only
 * the position filled in.
 */
package com.evnovo.jxih.adapter.surprised

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * 优惠产品适配器
 */
class PreferentialProudctAdapter(
    var context: Context,
    var listData: ArrayList<SkuBean>
) :
    RecyclerView.Adapter<PreferentialProudctAdapter.ViewHolder>() {
    /**
     * Stays null until setAdapterClickListener is called, and the safe call in the click handler
     * then ignores the clicks.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the layout params from the XML apply.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_preferential_proudct_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listData.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivImg?.let {
            Glide.with(context).load(bean.mainImageUrl?.trim()).placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }
        // A null title shows as "无" rather than an empty row.
        var name = bean.productTitle ?: "无"
        holder.tvTitle?.text = name
        // The value is rounded half-up to two decimals and toPlainString keeps it out of exponent
        // notation, so a price of 5 shows as "¥5.00".
        holder.tvPrice?.text =
            "¥" + BigDecimal(bean.priceSales).setScale(2, RoundingMode.HALF_UP)
                .toPlainString()
        holder.tvOldPrice?.text =
            "¥" + BigDecimal(bean.priceCost).setScale(2, RoundingMode.HALF_UP)
                .toPlainString()
        // The flag is ORed into the existing paint flags, so the others are kept and a recycled
        // holder that is bound again is unchanged.
        holder.tvOldPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG } //中间线
        // Each bind sets a new listener that replaces the old one, so a click reports the position
        // from the latest bind of this holder.
        holder.rlLay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAdapterViewClick(position, null, null, null)
            }
        })
    }

    /**
     * The fields are nullable, so a missing view id gives null and onBindViewHolder skips that
     * view through its safe calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rlLay: RelativeLayout? = null
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvOldPrice: TextView? = null
        var tvNowPur: TextView? = null

        init {
            rlLay = view.findViewById(R.id.rlLay)
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvPrice = view.findViewById(R.id.tvPrice)
            tvOldPrice = view.findViewById(R.id.tvOldPrice)
            tvNowPur = view.findViewById(R.id.tvNowPur)

        }
    }
}
