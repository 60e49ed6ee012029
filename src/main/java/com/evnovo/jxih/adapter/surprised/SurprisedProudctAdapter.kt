/*
 * Binds a list of SkuBean products into rows showing an image, a title with an optional badge,
 * spec text, sold count and a price to two decimals. onCreateViewHolder inflates the row layout
 * and ViewHolder looks up its child views once, then onBindViewHolder reads the bean at the
 * position and fills each view, skipping any view the layout lacks. The listener is optional and
 * can be set at any time, since each click reads it only when it fires.
 */
package com.evnovo.jxih.adapter.surprised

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
 * listData is read directly by getItemCount and onBindViewHolder, so after the caller changes it a
 * RecyclerView notify call is needed before the rows match.
 */
class SurprisedProudctAdapter(var context: Context, var listData: ArrayList<SkuBean>) : RecyclerView.Adapter<SurprisedProudctAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called; taps made before then do nothing.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_surprised_proudct_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData.get(position)
        // A null image URL stays null after the safe trim, and both a missing and a failed load
        // show the same placeholder image.
        holder.ivImg?.let {
            Glide.with(context)
                    .load(bean.mainImageUrl?.trim())
                    .placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6)
                    .into(it)
        }

        var haveStatus = bean.haveStatus
        var sourceType = bean.sourceType
        var channel = bean.channel
        var merchantType = bean.merchantType
        var ownBrand = bean.ownBrand

        // decides which badge, if any, is drawn in front of the title
        var showType = PublicTools.tools.showTabl(channel, sourceType, haveStatus, merchantType, ownBrand)

        // A null title falls back to the text 无, so the badge branches below always have a string
        // to append.
        var productTitle = bean.productTitle ?: "无"
        // Each badge branch prepends a label and a space; the count passed equals the label's
        // character length (自营 is 2, 星辰客 is 3, 自营闪购 and 自主品牌 are 4), and any other showType shows
        // the plain title.
        if (showType == 1) {
            holder.tvTitle?.let {
                it.text = PublicTools.tools.strAddDrawble(context, 2, "自营 $productTitle", R.mipmap.self_zy)
            }
        } else if (showType == 2) {
            holder.tvTitle?.let {
                it.text = PublicTools.tools.strAddDrawble(context, 3, "星辰客 $productTitle", R.mipmap.xck_flag)
            }
        } else if (showType == 3) {
            holder.tvTitle?.let {
                it.text = PublicTools.tools.strAddDrawble(context, 4, "自营闪购 $productTitle", R.mipmap.zysg_flag)
            }
        } else if (showType == 4) {
            holder.tvTitle?.let {
                it.text = PublicTools.tools.strAddDrawble(context, 4, "自主品牌 $productTitle", R.mipmap.zzpp_flag)
            }
        } else {
            holder.tvTitle?.let {
                it.text = productTitle
            }
        }

        holder.tvSpec?.let {
            it.text = bean.productInfo
        }
        holder.tvSaleCount?.let {
            it.text = String.format("已售：%s", bean.numSales)
        }
        // HALF_UP at scale 2 turns 9.5 into 9.50, and toPlainString keeps the result out of
        // exponent notation.
        holder.tvPrice?.let {
            it.text = String.format("¥%s", BigDecimal(bean.priceSales).setScale(2, RoundingMode.HALF_UP).toPlainString())
        }

        holder.rlLay?.let {
            // The click reports the position captured at this bind together with the fixed code 4,
            // which differs from the 3 and 5 used by the other adapters in this package.
            it.setOnClickListener {
                listener?.let {
                    it.onAdapterViewClick(position, 4, null, null)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rlLay: RelativeLayout? = null
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvSpec: TextView? = null
        var tvSaleCount: TextView? = null
        var tvPrice: TextView? = null

        var llVipLay: LinearLayout? = null
        var tvFanPrice: TextView? = null
        var tvNowPur: TextView? = null
        var tvMarkFlag: TextView? = null

        /**
         * Each field is looked up once per holder, and a view the layout lacks stays null, so
         * binding skips it.
         */
        init {
            rlLay = view.findViewById(R.id.rlLay)
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvSaleCount = view.findViewById(R.id.tvSaleCount)
            tvPrice = view.findViewById(R.id.tvPrice)

            llVipLay = view.findViewById(R.id.llVipLay)
            tvFanPrice = view.findViewById(R.id.tvFanPrice)
            tvNowPur = view.findViewById(R.id.tvNowPur)
            tvMarkFlag = view.findViewById(R.id.tvMarkFlag)
        }
    }
}
