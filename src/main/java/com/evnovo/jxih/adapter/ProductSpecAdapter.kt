/*
 * Fills a two-column list of specification rows, with each bean's paramName on the left and vals
 * on the right. A null list yields zero rows.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SpecParamsBean

class ProductSpecAdapter(context: Context, listData: List<SpecParamsBean>?) : RecyclerView.Adapter<ProductSpecAdapter.ViewHolder>() {
    var context: Context = context
    var listData: List<SpecParamsBean>? = listData

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_product_spec_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions come from getItemCount, so this line is never reached while the list is null.
        val bean = listData?.get(position)
        // Null beans or fields are written as empty strings, so a recycled holder never keeps text
        // from the row it showed before.
        holder.tvLname?.text = bean?.paramName ?: ""
        holder.tvRcontent?.text = bean?.vals ?: ""
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvLname: TextView? = null
        var tvRcontent: TextView? = null

        init {
            tvLname = view.findViewById(R.id.tvLname)
            tvRcontent = view.findViewById(R.id.tvRcontent)
        }
    }
}
