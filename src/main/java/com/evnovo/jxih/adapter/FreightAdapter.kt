/*
 * Lists freight rules by region. Each AreaBean gets one row showing its province, its city and a
 * pricing sentence built from its fields.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AreaBean

class FreightAdapter(var context: Context, var listData: List<AreaBean>) : RecyclerView.Adapter<FreightAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreightAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_freight_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: FreightAdapter.ViewHolder, position: Int) {
        // The rule sentence fills four %s slots in order: baseUnitVal, increaseUnit,
        // typeCalculation and increaseUnitVal. So 10, 1, kg, 2 reads ¥10起，每增加1kg，运费增加2元, and a
        // null field prints as null.
        val bean = listData[position]
        //省
        holder.tvProvince?.text = bean.province
        //市
        holder.tvCity?.text = bean.city
        //规则
        holder.tvStandard?.text = String.format("¥%s起，每增加%s%s，运费增加%s元", bean.baseUnitVal, bean.increaseUnit, bean.typeCalculation, bean.increaseUnitVal)
    }

    /**
     * Each view is nullable and every bind uses safe calls, so a view missing from the layout is
     * skipped.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvProvince: TextView? = view.findViewById(R.id.tvProvince)
        var tvCity: TextView? = view.findViewById(R.id.tvCity)
        var tvStandard: TextView? = view.findViewById(R.id.tvStandard)

    }
}
