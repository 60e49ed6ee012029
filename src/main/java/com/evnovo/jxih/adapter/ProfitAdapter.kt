/*
 * Declares a list of adapter_profit_item_view rows whose holder looks up store name, product name,
 * money, time and source text views. It reports a fixed count of 20 rows whatever the data, and a
 * click listener can be stored through setAdapterClickListener.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

class ProfitAdapter(context: Context) : RecyclerView.Adapter<ProfitAdapter.ViewHolder>() {
    var context = context
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_profit_item_view, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count does not depend on any list, so the RecyclerView always lays out exactly twenty
     * rows of this layout.
     */
    override fun getItemCount(): Int {
        return 20
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * Caches the five text views once per inflated row, so binding need not search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvStoreName: TextView? = null
        var tvProductName: TextView? = null
        var tvMoney: TextView? = null
        var tvTime: TextView? = null
        var tvSource: TextView? = null

        init {
            tvStoreName = view.findViewById(R.id.tvStoreName)
            tvProductName = view.findViewById(R.id.tvProductName)
            tvMoney = view.findViewById(R.id.tvMoney)
            tvTime = view.findViewById(R.id.tvTime)
            tvSource = view.findViewById(R.id.tvSource)
        }
    }
}
