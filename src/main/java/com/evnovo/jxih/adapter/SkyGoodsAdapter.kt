/*
 * Lists goods cards in a RecyclerView from an optional list of SkuBean and reports taps back
 * through an onAdapterAnyListener set by the caller. Each bind loads the main image, builds the
 * title with a label and icon picked by PublicTools.showTabl, and shows sales count, a
 * struck-through cost price and the sale price. A null list shows no rows, and a missing bean
 * field falls back to a default instead of failing.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class SkyGoodsAdapter(
    var context: Context,
    var listData: ArrayList<SkuBean>?
) : RecyclerView.Adapter<SkyGoodsAdapter.ViewHolder>(

) {

    /**
     * Stays null until setAdapterClickListener is called; taps before that are dropped by the safe
     * call.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_sky_goods_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never called for it.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        holder.ivImg?.let { ivImg ->
            Glide.with(context).load(bean?.mainImageUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(ivImg)
        }
        // Missing title falls back to "无" and the flag fields to 0, so showTabl always gets five
        // non-null ints.
        val productTitle = bean?.productTitle ?: "无"
        val haveStatus = bean?.haveStatus ?: 0
        val sourceType =  bean?.sourceType ?: 0
        val channel =  bean?.channel ?: 0
        val merchantType =  bean?.merchantType ?: 0
        val ownBrand =  bean?.ownBrand ?: 0

        // The result picks the label: 1 self-run, 2 星辰客, 3 self-run flash sale, 4 own brand, and
        // any other value shows the bare title.
        val showTabl = PublicTools.getTools().showTabl(channel,sourceType,haveStatus,merchantType,ownBrand)

        if(showTabl == 1){
            // The number passed to strAddDrawble matches the label's character count before the
            // space: 2 for "自营", 3 for "星辰客", 4 for the two four-character labels.
            holder.tvName?.text = PublicTools.getTools().strAddDrawble(context, 2, "自营 $productTitle", R.mipmap.self_zy)
        }else if (showTabl == 2){
            holder.tvName?.text = PublicTools.getTools().strAddDrawble(context, 3, "星辰客 $productTitle", R.mipmap.xck_flag)
        }else if (showTabl == 3){
            holder.tvName?.text = PublicTools.getTools().strAddDrawble(context, 4, "自营闪购 $productTitle", R.mipmap.zysg_flag)
        }else if (showTabl == 4){
            holder.tvName?.text = PublicTools.getTools().strAddDrawble(context, 4, "自有品牌 $productTitle", R.mipmap.zzpp_flag)
        }else{
            holder.tvName?.text = productTitle
        }

        holder.tvSaleCount?.text = String.format("已售：%s", bean?.numSales)
        holder.tvOldMoney?.run {
            // A null cost becomes 0.0 and shows as "¥0.00"; the strike-through is set on every
            // bind, as this price is always the crossed-out one.
            text = String.format("¥%s", BigDecimal(bean?.priceCost ?: 0.0).setScale(2, RoundingMode.HALF_UP))
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.tvJmoney?.text = String.format("¥%s", BigDecimal(bean?.priceSales ?: 0.0).setScale(2, RoundingMode.HALF_UP))
        holder.cvLay?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The position is captured when the row is bound and sent with action code 2 and
                // two null extras.
                listener?.onAdapterViewClick(position,2,null,null)
            }
        })
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = null
        var tvName: TextView? = null
        var tvSaleCount: TextView? = null
        var tvOldMoney: TextView? = null
        var tvJmoney: TextView? = null
        var cvLay: CardView? = null

        init {
            ivImg = view.findViewById(R.id.ivImg)
            tvName = view.findViewById(R.id.tvName)
            tvSaleCount = view.findViewById(R.id.tvSaleCount)
            tvOldMoney = view.findViewById(R.id.tvOldMoney)
            tvJmoney = view.findViewById(R.id.tvJmoney)
            cvLay = view.findViewById(R.id.cvLay)
        }
    }
}
