/*
 * Supplies a RecyclerView with exactly two rows, each inflated from
 * adapter_address_small_item_view. The rows keep the layout's own content, because binding sets no
 * views.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

class AddressSamllAdapter(var context: Context) :
    RecyclerView.Adapter<AddressSamllAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    /**
     * Each call replaces any listener set earlier, so the adapter holds only one at a time.
     */
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_address_small_item_view, parent, false))
    }

    override fun getItemCount(): Int {
        // The count does not depend on any data source.
        return 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView? = null
    }
}
