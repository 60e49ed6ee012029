/*
 * Displays an express-fee breakdown with one row per package. Each row holds its own vertical list
 * of items, drawn by ExpressFeeInnerAdapter. Every bind reads listData directly by position, so a
 * change to the list only shows after the usual RecyclerView notify calls.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CostBean

class ExpressFeeAdapter(var context: Context, var listData: List<CostBean>) : RecyclerView.Adapter<ExpressFeeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpressFeeAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_express_fee_item_list_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ExpressFeeAdapter.ViewHolder, position: Int) {
        val bean = listData[position]
        // Package label, amount and inner list are set only when infoList has at least one item;
        // null or empty rows have them cleared.
        if (bean.infoList != null && bean.infoList.size > 0) {
            // Numbering counts from one, so position 0 shows 包裹1.
            holder.tvStore?.text = String.format("包裹%s", position + 1)
            // A positive costPrice is shown as a yen amount, so 12 gives ¥12. Zero or a negative
            // value falls back to the bean's msg text.
            if (bean.costPrice > 0) {
                holder.tvMoney?.text = String.format("¥%s", bean.costPrice)
            } else {
                holder.tvMoney?.text = bean.msg
            }

            // Every bind of a filled row builds a fresh inner adapter and layout manager from that
            // row's infoList.
            val innerAdapter = ExpressFeeInnerAdapter(context, bean.infoList)
            val manager = LinearLayoutManager(context)
            manager.orientation = LinearLayoutManager.VERTICAL
            holder.rvList?.layoutManager = manager
            holder.rvList?.adapter = innerAdapter
        } else {
            holder.tvStore?.text = ""
            holder.tvMoney?.text = ""
            // Detaching the adapter keeps a recycled holder from still showing the items of the
            // row it last held.
            holder.rvList?.adapter = null
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rvList: RecyclerView? = view.findViewById(R.id.rvList)
        var tvStore: TextView? = view.findViewById(R.id.tvStore)
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)
    }
}
