/*
 * Renders a non-null list of SystemBean as rows whose background, check icon and text colour
 * switch between a selected and an unselected style, based on each bean's isSelected. A tap only
 * forwards the row position to the listener. Toggling isSelected and notifying the adapter are
 * left to the caller, so the style shown changes only after the next bind.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SystemBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ChooseSystemAdapter(
    var context: Context,
    var listData: ArrayList<SystemBean>
) : RecyclerView.Adapter<ChooseSystemAdapter.ViewHolder>() {
    /**
     * Remains null until setAdapterClickListener is called, and taps are dropped until then.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(onAdapterClickListener: onAdapterAnyListener) {
        this.listener = onAdapterClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_system_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambda captures the position passed to this bind and sends null for the other
        // three arguments.
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, null, null, null)
        }
        val systemBean = listData[position]
        holder.tvSystem?.text = systemBean.name
        // Both branches set the same three attributes, so a recycled view never keeps another
        // row's look. For example, a view first bound to a selected bean and then reused for an
        // unselected one gets white_10_cricle_shape_bg, circle_syste_nor and hui_66 again.
        if (systemBean.isSelected) {
            holder.llLay?.background =
                ContextCompat.getDrawable(context, R.drawable.red_10_red_cricle_red_shape_bg)
            holder.ivChecked?.setImageResource(R.mipmap.circle_system_pre)
            holder.tvSystem?.setTextColor(ContextCompat.getColor(context, R.color.red_eb))
        } else {
            holder.llLay?.background =
                ContextCompat.getDrawable(context, R.drawable.white_10_cricle_shape_bg)
            holder.ivChecked?.setImageResource(R.mipmap.circle_syste_nor)
            holder.tvSystem?.setTextColor(ContextCompat.getColor(context, R.color.hui_66))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llLay = view.findViewById<LinearLayout>(R.id.llLay)
        var ivChecked = view.findViewById<ImageView>(R.id.ivChecked)
        var tvSystem = view.findViewById<TextView>(R.id.tvSystem)
    }
}
