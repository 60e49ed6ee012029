/*
 * Shows a nullable list of DealerBean as selectable rows, each with the dealer name and a checked
 * or unchecked icon taken from the bean's isChecked flag. The adapter keeps no selection state of
 * its own. A row tap only sends its position to the listener, so the caller must update isChecked
 * and refresh the list before the icon changes.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.DealerBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ChooseDisAdapter(
    var context: Context,
    var listData: ArrayList<DealerBean>?
) : RecyclerView.Adapter<ChooseDisAdapter.ViewHolder>() {

    /**
     * Null until setAdapterClickListener runs, and clicks are ignored until then.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(onAdapterClickListener: onAdapterAnyListener) {
        this.listener = onAdapterClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_choose_dis_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        holder.tvStore?.text = bean?.dealerName ?: ""
        // A null bean or a null flag counts as unchecked, because only an exact true selects
        // defalut_true.
        val isChecked = bean?.isChecked
        holder.ivChecked?.setImageResource(if (isChecked == true) R.mipmap.defalut_true else R.mipmap.defalut_false)
        holder.llLay?.setOnClickListener {
            // Only the position carries information; the other three arguments are always null.
            listener?.onAdapterViewClick(position, null, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llLay = view.findViewById<RelativeLayout>(R.id.llLay)
        var ivChecked = view.findViewById<ImageView>(R.id.ivChecked)
        var ivDis = view.findViewById<ImageView>(R.id.ivDis)
        var tvStore = view.findViewById<TextView>(R.id.tvStore)
    }
}
