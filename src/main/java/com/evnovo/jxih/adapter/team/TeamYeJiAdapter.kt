/*
 * Displays one row per MemberSettleAmount: a round avatar loaded with Glide, the nickname, and
 * three settlement amounts shown as yuan with two decimals. onCreateViewHolder inflates a row and
 * ViewHolder looks up its views once; onBindViewHolder fills those views from listData at the
 * given position. listData is held by reference, so a caller that changes it must notify the
 * adapter before the screen shows the change.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.MemberSettleAmount
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

/*
* 团队绩效
* */
class TeamYeJiAdapter(var context: Context, var listData: ArrayList<MemberSettleAmount>) :
    RecyclerView.Adapter<TeamYeJiAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_team_yj_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = listData[position]
        val ivHead = holder.ivHead
        if (ivHead != null) {
            // CircleCrop crops the image to a circle, and the same default head shows while
            // loading and if the load fails. Glide.with(context) ties the request to that
            // context's lifecycle.
            Glide.with(context).load(item.photoUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(ivHead)
        }
        // findViewById returns null when the layout lacks that id, so each null check skips a
        // missing view instead of failing the bind.
        if (holder.tvName != null) {
            holder.tvName?.text = item.customerNickname
        }
        if (holder.tvDistributionQuota != null) {
            // HALF_UP rounding to two places turns 2.125 into ¥2.13 and 7 into ¥7.00.
            holder.tvDistributionQuota?.text = String.format("¥%s", BigDecimal(item.activitySettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        }
        if (holder.tvBrandPerfor != null) {
            holder.tvBrandPerfor?.text = String.format("¥%s", BigDecimal(item.memberSettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        }
        if (holder.tvXiShiPerfor != null) {
            holder.tvXiShiPerfor?.text = String.format("¥%s", BigDecimal(item.presellSettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        }
    }

    /**
     * Looks up the row's views once, so binding a recycled row needs no more lookups.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var ivHead: ImageView? = null
        var tvName: TextView? = null
        var tvPosition: TextView? = null
        var tvDistributionQuota: TextView? = null
        var tvBrandPerfor: TextView? = null
        var tvXiShiPerfor: TextView? = null

        constructor(view: View) : super(view) {
            ivHead = view.findViewById(R.id.ivHead)
            tvName = view.findViewById(R.id.tvName)
            tvPosition = view.findViewById(R.id.tvPosition)
            tvDistributionQuota = view.findViewById(R.id.tvDistributionQuota)
            tvBrandPerfor = view.findViewById(R.id.tvBrandPerfor)
            tvXiShiPerfor = view.findViewById(R.id.tvXiShiPerfor)
        }

    }
}
