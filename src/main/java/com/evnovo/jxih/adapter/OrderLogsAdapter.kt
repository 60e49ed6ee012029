/*
 * Backs the 进货单 log list: it inflates adapter_order_logs_item_view for each row and holds its left
 * and right text views.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R

/**
 * 进货单: 日志
 */
class OrderLogsAdapter(var context: Context) : RecyclerView.Adapter<OrderLogsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderLogsAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.adapter_order_logs_item_view, parent, false)

        return OrderLogsAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return 6
    }

    override fun onBindViewHolder(holder: OrderLogsAdapter.ViewHolder, position: Int) {

    }


    /**
     * Looks up tvLeft and tvRight once per inflated row, so that binding does not need to search
     * the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvLeft: TextView? = view.findViewById(R.id.tvLeft)
        var tvRight: TextView? = view.findViewById(R.id.tvRight)
    }

}
