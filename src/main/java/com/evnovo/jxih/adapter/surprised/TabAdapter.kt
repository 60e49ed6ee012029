/*
 * Draws a row of text tabs whose look depends on each TabSelectBean's isSelected flag: white text
 * on the selected background, grey text on the normal one. The adapter never changes isSelected
 * itself, so the code receiving the code-5 click must update the beans and notify the adapter
 * before the highlight moves.
 */
package com.evnovo.jxih.adapter.surprised

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.surprised.TabSelectBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class TabAdapter(var context: Context, var listData: ArrayList<TabSelectBean>) : RecyclerView.Adapter<TabAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_tab_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData.get(position)

        holder.tvTab?.let {
            it.text = bean.tabStr
            // Color and background are set on both branches, so a recycled view that was selected
            // before is reset when it shows an unselected tab.
            it.setTextColor(it.resources.getColor(if (bean.isSelected) R.color.white else R.color.hui_66))
            it.background = it.resources.getDrawable(if (bean.isSelected) R.drawable.surprised_tab_pre else R.drawable.surprised_tab_nor)
            // Reports the position from this bind with code 5; the tapped tab's state is left to
            // the listener.
            it.setOnClickListener {
                listener?.let {
                    it.onAdapterViewClick(position, 5, null, null)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTab: TextView? = null

        init {
            tvTab = view.findViewById(R.id.tvTab)
        }
    }
}
