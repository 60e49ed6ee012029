/*
 * Supplies a fixed count of 20 rows to a RecyclerView, each inflated from the team performance
 * item layout. Binding changes nothing, so the five text views found by the holder show whatever
 * the layout gives them.
 */
package com.evnovo.jxih.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * Takes only a context and holds no data list, so the row count never depends on data.
 */
class TeamPerformanceAdapter(var context: Context) :
        RecyclerView.Adapter<TeamPerformanceAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTotalMoney: TextView? = null
        var tvMonth: TextView? = null
        var tvMonthMoney: TextView? = null
        var tvRate: TextView? = null
        var tvYear: TextView? = null

        init {
            this.tvTotalMoney = view.findViewById(R.id.tvTotalMoney)
            this.tvMonth = view.findViewById(R.id.tvMonth)
            this.tvMonthMoney = view.findViewById(R.id.tvMonthMoney)
            this.tvRate = view.findViewById(R.id.tvRate)
            this.tvYear = view.findViewById(R.id.tvYear)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_team_performance_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Constant, so the list always shows 20 rows.
        return 20
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
