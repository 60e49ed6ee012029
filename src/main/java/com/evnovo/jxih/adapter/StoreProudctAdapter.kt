/*
 * Binds a nullable list of SkuBean items into product cards. Each card loads the main image with
 * Glide, builds a title whose badge depends on the integer from PublicTools.tools.showTabl, and
 * shows sales count, sale price, a marker label and commission. Missing fields fall back to zero
 * or a fallback title, so a null bean still renders. Clicks go to the listener set through
 * setAdapterClickListener, with the bound position and an action code; with no listener set,
 * clicks do nothing.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

/**
 * getItemCount reports 0 when listData is null, so onBindViewHolder never runs against a null
 * list.
 */
class StoreProudctAdapter(var context: Context, var listData: ArrayList<SkuBean>?) : RecyclerView.Adapter<StoreProudctAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)
        var tvSaleCount: TextView? = view.findViewById(R.id.tvSaleCount)
        var tvSurprisePrice: TextView? = view.findViewById(R.id.tvSurprisePrice)
        var shareBtn: LinearLayout? = view.findViewById(R.id.shareBtn)
        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay)
        var tvFanPrice: TextView? = view.findViewById(R.id.tvFanPrice)
        var tvMarkFlag: TextView? = view.findViewById(R.id.tvMarkFlag)
    }

    /**
     * Stays null until setAdapterClickListener is called, and the click handlers call it with a
     * safe call.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_store_proudct_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        holder.ivImg?.apply {
            // The URL is trimmed before loading, and the same mipmap serves as both placeholder
            // and error image.
            Glide.with(this@StoreProudctAdapter.context)
                    .load(bean?.mainImageUrl?.trim())
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(this)
        }

        val title = bean?.productTitle ?: "无";
        // Each missing flag defaults to 0 before it reaches showTabl, so a null bean is classified
        // the same way as one whose flags are all 0.
        val haveStatus = bean?.haveStatus ?: 0
        val sourceType = bean?.sourceType ?: 0
        val channel = bean?.channel ?: 0
        val merchantType = bean?.merchantType ?: 0
        val ownBrand = bean?.ownBrand ?: 0

        // The result picks the title badge. Values 1 to 4 each prefix a label and a drawable, and
        // any other value leaves the plain title. The number passed to strAddDrawble matches the
        // label's character count, for example 2 for the two-character label in case 1.
        val showTabl = PublicTools.tools.showTabl(channel, sourceType, haveStatus = haveStatus, merchantType = merchantType, ownBrand = ownBrand)
        when (showTabl) {
            1 -> {
                holder.tvTitle?.apply {
                    text = PublicTools.tools.strAddDrawble(this@StoreProudctAdapter.context, 2, "自营 $title", R.mipmap.self_zy)
                }
            }
            2 -> {
                holder.tvTitle?.apply {
                    text = PublicTools.tools.strAddDrawble(this@StoreProudctAdapter.context, 3, "星辰客 $title", R.mipmap.xck_flag)
                }
            }
            3 -> {
                holder.tvTitle?.apply {
                    text = PublicTools.tools.strAddDrawble(this@StoreProudctAdapter.context, 4, "自营闪购 $title", R.mipmap.zysg_flag)
                }
            }
            4 -> {
                holder.tvTitle?.apply {
                    text = PublicTools.tools.strAddDrawble(this@StoreProudctAdapter.context, 4, "自主品牌 $title", R.mipmap.zzpp_flag)
                }
            }
            else -> {
                holder.tvTitle?.apply {
                    text = title
                }
            }
        }



        holder.tvSaleCount?.apply {
            // A null numSales shows as 0.
            text = String.format("销量：%s", bean?.numSales?.toString() ?: "0")
        }

        holder.tvSurprisePrice?.apply {
            // The price is rounded to two places with half-up rounding, so 5.0 shows as ¥5.00 and
            // null as ¥0.00. The BigDecimal is built from the double, so rounding acts on the
            // double's exact binary value.
            text = String.format("¥%s", BigDecimal(bean?.priceSales ?: 0.0)
                    .setScale(2, RoundingMode.HALF_UP))
        }


        val memberReturnMoneyFlag = bean?.memberReturnMoneyFlag

        holder.tvMarkFlag?.apply {
            // Only a flag equal to 1 selects the first label. Null and every other value select
            // the second.
            text = String.format("%s ¥",
                    if (memberReturnMoneyFlag != null && memberReturnMoneyFlag == 1) "返" else "赚")
        }

        holder.tvFanPrice?.apply {
            // toPlainString keeps the two-decimal commission in plain notation, so 0.0 shows as
            // 0.00.
            text = BigDecimal(bean?.commission ?: 0.0).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }


        holder.shareBtn?.apply {
            setOnClickListener {
                // Action code 1 marks the share button. The position is the one captured when this
                // row was bound.
                listener?.onAdapterViewClick(position, 1, null, null)
            }
        }

        holder.rlLay?.apply {
            setOnClickListener {
                // Action code 2 marks a tap on the card body.
                listener?.onAdapterViewClick(position, 2, null, null)
            }
        }

    }

}
