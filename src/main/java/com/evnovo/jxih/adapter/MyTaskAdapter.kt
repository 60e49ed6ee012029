/*
 * Shows monthly task entries as rows of adapter_task_item_view. Each row shows a year and month
 * label, a status label with its own colour, target and completed amounts, and a completion rate.
 * The status code chooses the row's wording and colour. The two amounts come from TaskBean values,
 * are rounded for display, and together give the percentage. Unlike the stores list, this adapter
 * stores a listener but never calls it while binding rows.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.TaskBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * listData may be null, and getItemCount then reports 0, so no row is ever bound against a null
 * list.
 */
class MyTaskAdapter(var context : Context,var listData : ArrayList<TaskBean>?) : RecyclerView.Adapter<MyTaskAdapter.ViewHolder>() {

    private var listener : onAdapterAnyListener? = null
    fun setAdapterClickListener(listener : onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_task_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)
        // A null year or month is shown as the text null, for example "null年null月".
        holder.tvTime?.text = bean?.year.toString() + "年" + bean?.month.toString() + "月"
        // Statuses 1 and 2 use in-progress headers and statuses 3 and 4 use finished headers. Any
        // other value, or a null bean, blanks the three texts but does not reset the text colour,
        // so a recycled holder keeps the colour it had from its last bind.
        when (bean?.status) {
            1 -> {
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
                holder.tvStatus?.text = "进行中"
                holder.tvMiddle?.text = "本月消费"
                holder.tvFarRight?.text = "预计完成"
            }

            2 -> {
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
                holder.tvStatus?.text = "结算中"
                holder.tvMiddle?.text = "本月消费"
                holder.tvFarRight?.text = "预计完成"
            }

            3 -> {
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.hui_ff6))
                holder.tvStatus?.text = "未完成"
                holder.tvMiddle?.text = "已完成"
                holder.tvFarRight?.text = "完成率"
            }

            4 -> {
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
                holder.tvStatus?.text = "已完成"
                holder.tvMiddle?.text = "已完成"
                holder.tvFarRight?.text = "完成率"
            }
            else -> {
                holder.tvStatus?.text = ""
                holder.tvMiddle?.text = ""
                holder.tvFarRight?.text = ""
            }
        }

        // Null amounts become 0.0, so the formatting and the rate below always work on numbers.
        val target = bean?.monthTaskSum ?:0.0
        val complete = bean?.taskSum ?:0.0
        // Each amount is converted to BigDecimal and rounded HALF_UP to two places, for example
        // 1234.5 becomes "1234.50".
        holder.tvTargetPrice?.text = BigDecimal(target).setScale(2,RoundingMode.HALF_UP).toPlainString()
        holder.tvCompletePrice?.text = BigDecimal(complete).setScale(2,RoundingMode.HALF_UP).toPlainString()

        // The rate is complete divided by target, times 100, for example 30 and 120 give 25.0. A
        // zero completed amount gives 0 without dividing. A zero target with a non-zero completed
        // amount gives Infinity, which the cap below turns into "100".
        val rate : Double = if (complete == 0.0) 0.0 else (complete / target) *100

        // Rates of 100 or more are shown as "100", so 150 also shows "100". Lower rates are
        // rounded HALF_UP to a whole number, for example 12.4 becomes "12" and 99.6 becomes "100".
        if (rate >= 100){
            holder.tvRate?.text = "100"
        }else{
            holder.tvRate?.text = BigDecimal(rate).setScale(0,RoundingMode.HALF_UP).toPlainString()
        }


    }

    class ViewHolder : RecyclerView.ViewHolder {
        var tvTime : TextView? = null      //月份
        var tvStatus:TextView? = null      //状态
        var tvTargetPrice : TextView? = null
        var tvCompletePrice : TextView? = null
        var tvRate : TextView? = null
        var tvMiddle : TextView? = null
        var tvFarRight : TextView? = null

        constructor(view: View) : super(view) {
            tvTime = view.findViewById(R.id.tvTime)
            tvStatus = view.findViewById(R.id.tvStatus)
            tvTargetPrice = view.findViewById(R.id.tvTargetPrice)
            tvCompletePrice = view.findViewById(R.id.tvCompletePrice)
            tvRate = view.findViewById(R.id.tvRate)
            tvMiddle = view.findViewById(R.id.tvMiddle)
            tvFarRight = view.findViewById(R.id.tvFarRight)
        }
    }



}
