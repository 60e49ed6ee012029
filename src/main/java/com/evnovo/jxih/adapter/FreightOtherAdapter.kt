/*
 * Lists regions as plain province and area pairs from AreaBean, with no pricing text. Each bind
 * reads listData by position.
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

class FreightOtherAdapter(var context: Context, var listData: List<AreaBean>) : RecyclerView.Adapter<FreightOtherAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreightOtherAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_freight_other_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: FreightOtherAdapter.ViewHolder, position: Int) {
        // The area column is filled from the bean's city field, which tvArea then shows.
        val bean = listData[position]
        //省
        holder.tvProvince?.text = bean.province
        //区
        holder.tvArea?.text = bean.city
    }

    /**
     * Holder views are looked up once when the holder is created and reused across binds, so
     * findViewById does not run again on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvProvince: TextView? = view.findViewById(R.id.tvProvince)
        var tvArea: TextView? = view.findViewById(R.id.tvArea)

    }
}
