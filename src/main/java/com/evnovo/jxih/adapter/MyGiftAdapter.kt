/*
 * Shows a fixed set of gift voucher rows in a RecyclerView and passes row taps to an optional
 * listener.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 我的礼券适配器
 */
class MyGiftAdapter(var context: Context) :
    RecyclerView.Adapter<MyGiftAdapter.ViewHolder>() {
    /**
     * Stays null until setAdapterClickListener runs, so taps before then are ignored.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(context)
                .inflate(R.layout.adapter_my_gift_item_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the row position is sent; the other three arguments are always null here.
        holder.giftLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, null, null, null)
        }
    }

    override fun getItemCount(): Int {
        // The count is a constant ten and the adapter holds no data list, so every row inflates
        // the same layout and binds only the click handler.
        return 10
    }

    /**
     * Caches the row's views; binding uses only giftLay.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var giftLay: LinearLayout? = view.findViewById(R.id.giftLay)//整体父布局
        var ivInvitation: ImageView? = view.findViewById(R.id.ivInvitation)
        var tvName: TextView? = view.findViewById(R.id.tvName)//名称
        var tvTime: TextView? = view.findViewById(R.id.tvTime)//有效期
    }


}
