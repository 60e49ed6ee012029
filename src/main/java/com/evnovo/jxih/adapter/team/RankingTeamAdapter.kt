/*
 * Binds SelfTopBean rows for ranks from fourth place on, so each row's rank is its position plus
 * 4. Each bind writes the zero-padded rank, loads the avatar through Glide as a circle, sets the
 * nickname and shows the amount only when identity is 1. setIdentity only changes the field that
 * is read during binding. It must therefore run before rows are bound, or be followed by a
 * refresh, for the visible rows to change.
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
import com.evnovo.jxih.bean.team.SelfTopBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 我的团队-业绩排行（第四名开始）
 *
 */
class RankingTeamAdapter(var context: Context,var listData: ArrayList<SelfTopBean>): RecyclerView.Adapter<RankingTeamAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    private var identity = 1//身份，为1时显示业绩金额
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    /**
     * Calling it with no argument restores the default of 1, which shows the amount.
     */
    fun setIdentity(identity: Int = 1){
        this.identity = identity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_ranking_team_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        // Position 0 gives rank 4 and the text "04", while position 6 gives "10" with no padding.
        var index = position + 4 //从第四名开始
        holder.tvPosition?.text = java.lang.String.format("%s%s",if (index<10) "0" else "",index)
        holder.ivTeam?.let {
            Glide.with(context).load(bean.photoUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(it)
        }
        holder.tvName?.text = bean.customerNickName
        // Visibility is set on every bind so that a recycled row does not keep its previous state,
        // and the text below is written even when the view is hidden.
        holder.tvMoney?.visibility = if (identity==1) View.VISIBLE else View.GONE
        holder.tvMoney?.text = java.lang.String.format("%s元",BigDecimal(bean.saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var tvPosition: TextView? = view.findViewById(R.id.tvPosition)
        var ivTeam: ImageView? = view.findViewById(R.id.ivTeam)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)
    }
}
