/*
 * Fills a RecyclerView with rows of the menu item layout without binding any data to them, while
 * keeping an optional click listener.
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

class TestAdapter(var context: Context) : RecyclerView.Adapter<TestAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    /**
     * A later call replaces the stored listener.
     */
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_menu_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is fixed at twenty and does not depend on any data source.
        return 20
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTest: TextView? = null
    }
}
