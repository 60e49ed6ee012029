/*
 * Binds LimitTimeBean entries into RecyclerView rows: a Glide-loaded image, the title, a text line
 * and progress bar built from the attend, delta and max counts, and two prices rounded to two
 * decimals. listData may be null, in which case getItemCount reports no rows. Row taps reach the
 * listener with the row position and the constant 3.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.LimitTimeBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class PinAdapter(var context: Context, var listData:ArrayList<LimitTimeBean>?): RecyclerView.Adapter<PinAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        var rlPinLay: RelativeLayout? = null
        var ivPing: ImageView? = null
        var tvPinName: TextView? = null
        var tvPinValue: TextView? = null
        var tvOldPrice: TextView? = null
        var tvPinPrice: TextView? = null
        var pbValue:ProgressBar? = null

        init {
            rlPinLay = view.findViewById(R.id.rlPinLay)
            ivPing = view.findViewById(R.id.ivPing)
            tvPinName = view.findViewById(R.id.tvPinName)
            tvPinValue = view.findViewById(R.id.tvPinValue)
            tvOldPrice = view.findViewById(R.id.tvOldPrice)
            tvPinPrice = view.findViewById(R.id.tvPinPrice)
            pbValue = view.findViewById(R.id.pbValue)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_pin_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty instead of failing.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null fields fall back below to empty text, zero counts and zero prices.
        val data = listData?.get(position)

        holder.ivPing?.let {
            // The URL is trimmed before loading, and a failed load shows the same image as the
            // placeholder.
            Glide.with(context).load(data?.mainImageUrl?.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it)
        }
        holder.tvPinName?.text = data?.productTitle ?: ""

        val pinPeople = data?.attendPeople ?: 0
        val leftPeople = data?.deltaPeople ?: 0
        // Both counts are filled into the format string as their decimal text, with 0 standing in
        // for a null bean or field.
        val df = String.format("已拼%s单,仅差%s单达成拼团价", pinPeople, leftPeople)
        holder.tvPinValue?.text = df

        val maxPeople = data?.maxPeople ?: 0
        val attendPeople = data?.attendPeople ?: 0
        // The bar fills in the ratio attendPeople to maxPeople, e.g. 4 of 10 shows 40 percent; a
        // null bean gives 0 of 0.
        holder.pbValue?.max = maxPeople
        holder.pbValue?.progress = attendPeople

        val oldPrice = data?.priceCost ?: 0.0
        // BigDecimal(Double) keeps the exact binary value, so 19.9 becomes 19.8999…; HALF_UP at
        // scale 2 turns it back into 19.90, shown as ¥19.90.
        val op = BigDecimal(oldPrice).setScale(2, RoundingMode.HALF_UP)
        val fu_oldPrice = String.format("¥%s", op)
        holder.tvOldPrice?.text = fu_oldPrice
        // Strike-through is added to the paint's existing flags, so anti-aliasing and the rest stay set.
        holder.tvOldPrice?.getPaint()?.let { it.setFlags(it.getFlags() or Paint.STRIKE_THRU_TEXT_FLAG) }

        val price = data?.priceSales ?: 0.0
        val p = BigDecimal(price).setScale(2, RoundingMode.HALF_UP)
        val fu_price = String.format("¥%s", p)
        holder.tvPinPrice?.text = fu_price

        holder.rlPinLay?.setOnClickListener {
            // The second argument is always 3 here, while the payment and position adapters pass
            // null.
            listener?.onAdapterViewClick(position, 3, null, null)
        }
    }
}
