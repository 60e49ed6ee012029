/*
 * Turns a list of MyServiceBean entries into RecyclerView rows, each showing an icon and a name,
 * using the adapter_my_service_item_view layout. Each ViewHolder looks up its three views once,
 * when it is created. onBindViewHolder then fills them from the entry at the bound position. A tap
 * on the row container goes to the listener set through setAdapterClickListener, if one has been
 * set.
 */
package com.evnovo.jxih.adapter.me

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.me.MyServiceBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class MyServiceAdapter(
    var context: Context,
    var listData: ArrayList<MyServiceBean>
                       ) : RecyclerView.Adapter<MyServiceAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_my_service_item_view, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listData[position]

        // serviceId is passed straight to setImageResource, so it must hold a drawable resource id
        // of this app.
        holder.ivMenu?.setImageResource(item.serviceId)
        holder.tvMenu?.text = item.serviceName

        //按钮事件
        holder.llLay?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Sends the position captured when this row was bound, with type code 1 and no
                // extra data. With no listener set, the tap is ignored.
                listener?.onAdapterViewClick(position,1,null,null)
            }
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var llLay: LinearLayout? = null
        var ivMenu: ImageView? = null
        var tvMenu: TextView? = null

        init {
            llLay = view.findViewById(R.id.llLay)
            ivMenu = view.findViewById(R.id.ivMenu)
            tvMenu = view.findViewById(R.id.tvMenu)
        }
    }
}
