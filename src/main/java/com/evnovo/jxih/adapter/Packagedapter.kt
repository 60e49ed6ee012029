/*
 * Lists package strings, one row each, titling the rows by how many packages there are. A tap on a
 * row's layout passes that row's position to an optional listener. The list is given at
 * construction, and its size sets both the item count and the title style.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.util.ArrayList

/**
 * 包裹
 */
class Packagedapter : RecyclerView.Adapter<Packagedapter.ViewHolder> {

    var context: Context
    var listData: ArrayList<String>
    /**
     * Optional. While it is null, row taps do nothing. It is read when the tap happens, so it can
     * be set after rows are bound.
     */
    private var listener: onAdapterAnyListener? = null

    constructor (context: Context, listData: ArrayList<String>) {
        this.context = context
        this.listData = listData
    }

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_package_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A single package is titled just "包裹". Multiple packages get a 1-based number, so
        // position 0 of 3 reads "包裹1". An empty list binds no rows.
        if (listData.size == 1) {
            holder.tvTitle?.let {
                it.text = "包裹"
            }
        } else if (listData.size > 1) {
            holder.tvTitle?.let {
                it.text = String.format("包裹%s", position + 1)
            }

        }
        holder.tvLogNum?.let {
            it.text = listData[position]
        }
        // The position is captured at bind time. The three trailing arguments are always null
        // here.
        holder.rlLay?.setOnClickListener(View.OnClickListener {
            listener?.onAdapterViewClick(position, null, null, null)

        })


    }


    class ViewHolder : RecyclerView.ViewHolder {
        var tvTitle: TextView? = null
        var tvLogNum: TextView? = null
        var rlLay: RelativeLayout? = null

        constructor(view: View) : super(view) {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvLogNum = view.findViewById(R.id.tvLogNum)
            rlLay = view.findViewById(R.id.rlLay)
        }
    }
}
