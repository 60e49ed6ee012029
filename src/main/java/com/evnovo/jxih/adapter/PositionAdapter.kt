/*
 * Lists AMap search results (PoiItem) as rows of title over snippet. A tap on a row reports its
 * position to the listener set through setAdapterClickListener.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class PositionAdapter(var context: Context, var listData:ArrayList<PoiItem>): RecyclerView.Adapter<PositionAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        /**
         * Views are found by property initializers when the holder is built, so each is looked up
         * once and reused on every rebind.
         */
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
        var tvAddr: TextView? = view.findViewById(R.id.tvAddr)
        var tvAddrInfo: TextView? = view.findViewById(R.id.tvAddrInfo)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_map_choose_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Indexing listData directly requires that position is within the list, which holds while
        // getItemCount reads the same list.
        val data = listData[position]

        holder.tvAddr?.text = data.title

        holder.tvAddrInfo?.text = data.snippet

        holder.llLay?.setOnClickListener {
            // The listener gets only the position, so it must look up the PoiItem in listData
            // itself.
            listener?.onAdapterViewClick(position, null, null, null)
        }
    }
}
