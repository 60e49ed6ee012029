/*
 * Shows a fixed set of gift rows and passes taps on each row's rlLingLay area to a listener set
 * from outside. No data list is held. Taps are only reported once setAdapterClickListener has been
 * called, and the null-safe call drops any tap before that.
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

class GiftAdapter (var context: Context): RecyclerView.Adapter<GiftAdapter.ViewHolder>() {
    private var listener: onAdapterAnyListener? = null
    public fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_gift_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is fixed at four, whatever the data.
        return 4
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rlLingLay?.setOnClickListener {
            // The callback receives the position captured at bind time and the code 1, with both
            // remaining arguments null.
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvFriendCount: TextView? = view.findViewById(R.id.tvFriendCount)
        var tvLingCount: TextView? = view.findViewById(R.id.tvLingCount)
        var tvPrice: TextView? = view.findViewById(R.id.tvPrice)
        var tvOldPrice: TextView? = view.findViewById(R.id.tvOldPrice)
        var rlLingLay: RelativeLayout? = view.findViewById(R.id.rlLingLay)
    }
}
