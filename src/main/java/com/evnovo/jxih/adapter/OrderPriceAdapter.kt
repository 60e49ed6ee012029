/*
 * Backs the 进货单 amount list: it inflates adapter_order_price_item_view for each row and holds its
 * left and right text views.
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
 * 进货单: 金额
 */
class OrderPriceAdapter(var context: Context) : RecyclerView.Adapter<OrderPriceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderPriceAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.adapter_order_price_item_view, parent, false)

        return OrderPriceAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return 6
    }

    override fun onBindViewHolder(holder: OrderPriceAdapter.ViewHolder, position: Int) {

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
