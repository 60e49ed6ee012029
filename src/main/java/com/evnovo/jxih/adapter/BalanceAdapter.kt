/*
 * Binds IncomeShopBean records to rows of a RecyclerView that list balance income and outgoing
 * movements. onCreateViewHolder inflates the row layout, and ViewHolder looks up its four text
 * views once. onBindViewHolder then branches on bean.sourceType, and for some types also on
 * rawStatus or sendStatus, to choose each row's title, signed amount, time, status text, colours
 * and status visibility. Rows are recycled, so each branch writes the fields it shows on top of
 * whatever an earlier row left in that holder.
 */
package com.evnovo.jxih.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.store.IncomeShopBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * listData is read directly by getItemCount and onBindViewHolder, so callers that change it in
 * place must also call the adapter's notify methods.
 */
class BalanceAdapter(var context: Context, var listData: ArrayList<IncomeShopBean>) :
    RecyclerView.Adapter<BalanceAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    /**
     * Replaces any listener set before; only the most recent one is kept.
     */
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Inflating with parent and attachToRoot = false gives the row the parent's layout params
     * while leaving RecyclerView to attach it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_balance_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position comes from RecyclerView and is below getItemCount(), so this index lookup stays
        // in range while listData is unchanged between notifications.
        val bean = listData[position]
        // Types 1 and 2 are credits shown with a leading "+", types 3 to 6 are debits shown with
        // "-", and any other value keeps only the time and clears the other three texts.
        when (bean.sourceType) {
            1 -> {
                holder.tvBank?.apply {
                    text = "订单利润"
                    setTextColor(context.resources.getColor(R.color.orange_fe))
                }
                holder.tvMoney?.apply {
                    // setScale(2, HALF_UP) fixes the amount to two decimals, so an income of 3.5
                    // is shown as "+3.50".
                    text = "+${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                    setTextColor(context.resources.getColor(R.color.orange_fe))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                // For order-profit rows the status line shows the shop name in grey instead of a
                // status word.
                holder.tvStatus?.apply {
                    text = bean.shopName
                    visibility = View.VISIBLE
                    setTextColor(context.resources.getColor(R.color.hui_99))
                }
            }
            // Status is set to GONE here, so a holder reused later for another type depends on
            // that branch setting VISIBLE again.
            2 -> {
                holder.tvBank?.apply {
                    text = "会员奖励"
                    setTextColor(context.resources.getColor(R.color.orange_fe))
                }
                holder.tvMoney?.apply {
                    text = "+${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                    setTextColor(context.resources.getColor(R.color.orange_fe))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                holder.tvStatus?.apply {
                    visibility = View.GONE
                }
            }
            // The title comes from bean.rawTitle, and rawStatus selects both the status word and
            // the amount colour.
            3 -> {
                holder.tvBank?.apply {
                    text = bean.rawTitle
                    setTextColor(context.resources.getColor(R.color.hui_66))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                // Statuses 1, 2 and 4 and unknown values are orange, while 3 ("提现成功") turns both
                // status and amount grey.
                when (bean.rawStatus) {
                    1 -> {
                        holder.tvStatus?.apply {
                            text = "申请中"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                    }
                    2 -> {
                        holder.tvStatus?.apply {
                            text = "打款中"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                    }
                    3 -> {
                        holder.tvStatus?.apply {
                            text = "提现成功"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                    }
                    4 -> {
                        holder.tvStatus?.apply {
                            text = "提现失败"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                    }
                    else -> {
                        holder.tvStatus?.apply {
                            text = "未知"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                    }
                }
            }
            // Order after-sales rows show the amount in red and the shop name as the status line.
            4 -> {
                holder.tvStatus?.apply {
                    text = bean.shopName
                    visibility = View.VISIBLE
                    setTextColor(context.resources.getColor(R.color.hui_99))
                }
                holder.tvMoney?.apply {
                    text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                    setTextColor(context.resources.getColor(R.color.red_eb))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                holder.tvBank?.apply {
                    text = "订单售后"
                    setTextColor(context.resources.getColor(R.color.hui_66))
                }
            }
            5 -> {
                holder.tvBank?.apply {
                    text = "历史提现"
                    setTextColor(context.resources.getColor(R.color.hui_66))
                }
                // This grey amount is kept for rawStatus 1 to 4, because those branches only
                // update the status view.
                holder.tvMoney?.apply {
                    text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                    setTextColor(context.resources.getColor(R.color.hui_99))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                // Unlike type 3, every known rawStatus is drawn in grey here, and the amount
                // colour is not touched.
                when (bean.rawStatus) {
                    1 -> {
                        holder.tvStatus?.apply {
                            text = "申请中"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                    }
                    2 -> {
                        holder.tvStatus?.apply {
                            text = "打款中"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                    }
                    3 -> {
                        holder.tvStatus?.apply {
                            text = "提现成功"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                    }
                    4 -> {
                        holder.tvStatus?.apply {
                            text = "提现失败"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.hui_99))
                        }
                    }
                    else -> {
                        // An unknown rawStatus is the only case in this branch that draws in
                        // orange, replacing the grey amount set above with an orange one.
                        holder.tvStatus?.apply {
                            text = "未知"
                            visibility = View.VISIBLE
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                        holder.tvMoney?.apply {
                            text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                            setTextColor(context.resources.getColor(R.color.orange_fe))
                        }
                    }
                }
            }
            6 -> {
                holder.tvBank?.apply {
                    text = "自动发放"
                    setTextColor(context.resources.getColor(R.color.hui_66))
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                holder.tvMoney?.apply {
                    text = "-${BigDecimal(bean.income).setScale(2, RoundingMode.HALF_UP)}"
                    setTextColor(context.resources.getColor(R.color.hui_99))
                }
                holder.tvStatus?.apply {
                    // Any sendStatus other than 0 shows the success text, so 0 is the only value
                    // shown as failed.
                    text = if(bean.sendStatus == 0) "发放失败" else "发放成功"
                    visibility = View.VISIBLE
                    setTextColor(context.resources.getColor(R.color.hui_99))
                }
            }
            else -> {
                // Only the texts are cleared here, so colours and status visibility stay as the
                // previous binding of this holder left them.
                holder.tvBank?.apply {
                    text = ""
                }
                holder.tvMoney?.apply {
                    text = ""
                }
                holder.tvTime?.apply {
                    text = bean.datetime
                }
                holder.tvStatus?.apply {
                    text = ""
                }
            }
        }
    }

    /**
     * Each view is looked up once when the holder is created, not on every bind. A field is null
     * if the layout has no view with that id, and the ?.apply calls in onBindViewHolder then skip
     * it.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvBank: TextView? = view.findViewById(R.id.tv_bank)
        var tvTime: TextView? = view.findViewById(R.id.tv_time)
        var tvMoney: TextView? = view.findViewById(R.id.tv_money)
        var tvStatus: TextView? = view.findViewById(R.id.tv_status)
    }
}
