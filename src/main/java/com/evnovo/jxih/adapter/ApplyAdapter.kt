/*
 * Lists after-sale reasons, one row per AfterReasonBean, and shows its serveName in a single
 * TextView. When a reason is tapped, the adapter passes that row's position to the listener
 * registered through setAdapterClickListener, with action code 1.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AfterReasonBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ApplyAdapter(var context: Context, var listData: List<AfterReasonBean>) : RecyclerView.Adapter<ApplyAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_apply_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list is non-null, so its size is returned directly.
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = listData[position]
        holder.tvReason?.text = bean.serveName
        // The click is bound to the text view itself, not the whole row, and it captures the
        // position at bind time; taps do nothing until a listener is set.
        holder.tvReason?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvReason: TextView? = null

        init {
            tvReason = view.findViewById(R.id.tvReason)
        }
    }
}
