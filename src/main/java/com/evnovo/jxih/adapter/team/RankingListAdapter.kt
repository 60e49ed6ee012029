/*
 * Binds a list of TeamRankingBean into ranking rows. In onBindViewHolder the row position picks
 * how the rank is shown: positions 0 to 2 put a medal drawable on the left of tvPosition and clear
 * its text, while later positions show a zero-padded rank number and clear any drawable. Every row
 * also gets the team name, the member count in parentheses and the sales amount rounded to two
 * decimals. Row views are inflated in onCreateViewHolder and looked up once, when the ViewHolder
 * is created.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.team.TeamRankingBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 团队排行榜，前三名显示奖牌图标
 *
 */
class RankingListAdapter(var context: Context,var list: ArrayList<TeamRankingBean>): RecyclerView.Adapter<RankingListAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_ranking_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        when(position){
            0 ->{
                val drawable = context.resources.getDrawable(R.mipmap.one_top)
                // setCompoundDrawables draws the drawable at its bounds, so without these bounds
                // the medal would have zero size and would not appear.
                drawable.setBounds(0,0, drawable.minimumWidth, drawable.minimumHeight)
                holder.tvPosition?.setCompoundDrawables(drawable,null,null,null)
                // The text is cleared because a recycled row may still hold a rank number from a
                // later position, and the else branch likewise removes a medal left on a recycled
                // row.
                holder.tvPosition?.text = ""
            }
            1 ->{
                val drawable = context.resources.getDrawable(R.mipmap.two_top)
                drawable.setBounds(0,0, drawable.minimumWidth, drawable.minimumHeight)
                holder.tvPosition?.setCompoundDrawables(drawable,null,null,null)
                holder.tvPosition?.text = ""
            }
            2 ->{
                val drawable = context.resources.getDrawable(R.mipmap.three_top)
                drawable.setBounds(0,0, drawable.minimumWidth, drawable.minimumHeight)
                holder.tvPosition?.setCompoundDrawables(drawable,null,null,null)
                holder.tvPosition?.text = ""
            }
            else ->{
                var index = position+1
                // Position 3 gives index 4 and the text "04", while position 9 gives "10", because
                // ranks from 10 up get no leading zero.
                holder.tvPosition?.text = java.lang.String.format("%s%s",if (index<10) "0" else "",index)
                holder.tvPosition?.setCompoundDrawables(null,null,null,null)
            }
        }
        holder.tvName?.text = bean.teamName
        holder.tvTotal?.text = java.lang.String.format("(%s人)",bean.teamNum)
        // Rounding HALF_UP to scale 2 turns 12.5 into "12.50", and toPlainString keeps large
        // amounts out of exponent notation.
        holder.tvMoney?.text = java.lang.String.format("累计销售业绩: %s元",BigDecimal(bean.saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var tvPosition: TextView? = view.findViewById(R.id.tvPosition)
        var ivTeam: ImageView? = view.findViewById(R.id.ivTeam)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvTotal: TextView? = view.findViewById(R.id.tvTotal)
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)
    }
}
