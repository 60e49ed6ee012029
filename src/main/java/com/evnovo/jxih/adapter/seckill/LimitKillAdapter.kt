/*
 * Renders limit-time flash-sale products as rows with image, title, a label badge, stock progress,
 * the sale price, a crossed-out original price, a sold percentage and an action button. showType
 * is set through setShowType and is 1 by default. It switches every row between an active state,
 * which reads stock figures from each SkillBean, and a not-started state. The not-started state
 * shows an empty bar, a grey 0% status and an orange button. A tap on the row container goes to
 * the optional listener with only the position.
 */
package com.evnovo.jxih.adapter.seckill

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
import com.evnovo.jxih.bean.skill.SkillBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class LimitKillAdapter(
    var context: Context,
    var listData: ArrayList<SkillBean>
                       ) : RecyclerView.Adapter<LimitKillAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    /**
     * 1 means the sale is running, and any other value draws rows in the not-started state.
     * Changing it does not redraw rows already bound; they keep their old look until they are
     * bound again.
     */
    private var showType = 1

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    fun setShowType(showType: Int) {
        this.showType = showType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_limit_kill_item_view, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]

        //商品图
        holder.ivKill?.apply {
            Glide.with(this@LimitKillAdapter.context)
                .load(bean.mainImageUrl ?: "")
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(this)
        }

        //商品名
        holder.tvName?.text = bean.productTitle

        //标签
        when (bean.displayLabelType) {
            0 -> {//不显示
                holder.tvZypb?.visibility = View.INVISIBLE
                holder.tvZy?.visibility = View.GONE
                holder.tvXck?.visibility = View.GONE
                holder.tvZysg?.visibility = View.GONE
            }
            1 -> {
                holder.tvZypb?.visibility = View.GONE
                holder.tvZy?.visibility = View.VISIBLE
                holder.tvXck?.visibility = View.GONE
                holder.tvZysg?.visibility = View.GONE
            }
            2 -> {
                holder.tvZypb?.visibility = View.GONE
                holder.tvZy?.visibility = View.GONE
                holder.tvXck?.visibility = View.GONE
                holder.tvZysg?.visibility = View.VISIBLE
            }
            3 -> {
                holder.tvZypb?.visibility = View.GONE
                holder.tvZy?.visibility = View.GONE
                holder.tvXck?.visibility = View.VISIBLE
                holder.tvZysg?.visibility = View.GONE
            }
        }

        //自营品牌
        if (bean.ownBrand == 1) {
            holder.tvZypb?.visibility = View.VISIBLE
            holder.tvZy?.visibility = View.GONE
            holder.tvXck?.visibility = View.GONE
            holder.tvZysg?.visibility = View.GONE
        }

        //当前库存
        holder.pbValue?.apply {
            max = if (showType == 1) bean.limitMaxStock else 0
            progress = if (showType == 1) bean.saledStock else 0
        }

        //商品价格
        holder.tvPrice?.text =
            String.format("¥%s",BigDecimal(bean.seckillPrice).setScale(2, RoundingMode.HALF_UP))
        //原价
        holder.tvOldPrice?.apply {
            text = String.format("¥%s",BigDecimal(bean.priceCost).setScale(2, RoundingMode.HALF_UP))
            // OR keeps the paint's existing flags and only adds strike-through, so repeating it on
            // a recycled view changes nothing further.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        //状态
        if (showType == 1) {
            // A row counts as sold out once sales reach or pass the stock limit. With a limit of 0
            // and non-negative sales this branch is taken, so the division below is not reached.
            if (bean.saledStock >= bean.limitMaxStock) {
                holder.tvStatus?.let {
                    it.text = "已抢完"
                    it.setTextColor(it.resources.getColor(R.color.red_eb))
                }
            }else{
                holder.tvStatus?.let {
                    // The share is saledStock*100 divided by limitMaxStock, rounded HALF_UP to a
                    // whole number. For example, 37 sold of 120 gives 3700/120 = 30.83, shown as
                    // 已抢31%.
                    it.text = String.format("已抢%s%s",
                        BigDecimal(bean.saledStock * 100).divide(BigDecimal(bean.limitMaxStock),0,RoundingMode.HALF_UP),"%")
                    it.setTextColor(it.resources.getColor(R.color.red_eb))
                }
            }
        }else{
            holder.tvStatus?.let {
                it.text = "已抢0%"
                it.setTextColor(it.resources.getColor(R.color.hui_99))
            }
        }

        //马上抢按钮
        holder.tvQiang?.apply {
            // The background and text follow the same three states as the status: a grey sold-out
            // button, a red gradient 马上抢 button, and an orange 未开始 button when showType is not 1.
            setBackgroundResource(if (showType == 1) {
                if (bean.saledStock >= bean.limitMaxStock) {
                    R.drawable.hui_da_20_circle_shape_bg
                }else {
                    R.drawable.red_gradual_20_shape
                }
            }else {
                R.drawable.orange_ffc_20_shape
            })
            text = if (showType == 1) {
                if (bean.saledStock >= bean.limitMaxStock) {
                    "已抢完"
            }else {
                    "马上抢"
                }
            }else {
                "未开始"
            }
        }

        //按钮事件
        holder.rlKillLay?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // No type code is passed here, only the position captured when this row was bound.
                listener?.onAdapterViewClick(position,null,null,null)
            }
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var rlKillLay: RelativeLayout? = null
        var ivKill: ImageView? = null
        var tvName: TextView? = null
        var tvZypb: TextView? = null
        var tvZy: TextView? = null
        var tvHot: TextView? = null
        var tvNew: TextView? = null
        var tvXck: TextView? = null
        var tvZysg: TextView? = null

        var pbValue: ProgressBar? = null
        var tvStatus: TextView? = null
        var tvPrice: TextView? = null
        var tvOldPrice: TextView? = null
        var tvQiang: TextView? = null

        init {
            rlKillLay = view.findViewById(R.id.rlKillLay)
            ivKill = view.findViewById(R.id.ivKill)
            tvName = view.findViewById(R.id.tvName)
            tvZypb = view.findViewById(R.id.tvZypb)
            tvZy = view.findViewById(R.id.tvZy)
            tvHot = view.findViewById(R.id.tvHot)
            tvNew = view.findViewById(R.id.tvNew)
            tvXck = view.findViewById(R.id.tvXck)
            tvZysg = view.findViewById(R.id.tvZysg)

            pbValue = view.findViewById(R.id.pbValue)
            tvStatus = view.findViewById(R.id.tvStatus)
            tvPrice = view.findViewById(R.id.tvPrice)
            tvOldPrice = view.findViewById(R.id.tvOldPrice)
            tvQiang = view.findViewById(R.id.tvQiang)
        }
    }
}
