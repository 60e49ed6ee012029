/*
 * Shows one row per AttributeBean, with its keyName as a title and its vals as single-choice tags
 * in a TagFlowLayout. Each bind builds a fresh TagAdapter for the row and preselects the first
 * tag. Every later selection change goes to the registered onAdapterAnyListener as the tag index,
 * the row position and whether anything is selected.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AttributeBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SpecAdapter(var context: Context, var listData: ArrayList<AttributeBean>?) :
    RecyclerView.Adapter<SpecAdapter.ViewHolder>() {

    /**
     * Public, so it can be assigned directly as well as through setAdapterClickListener; it is
     * read only when a selection changes.
     */
    var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_spec_item_view,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean: AttributeBean? = null
        if (listData != null) {
            bean = listData!![position]
        }

        holder.tvName?.setText("${bean?.keyName}")

        var attrList = bean?.vals
        // Each tag view is inflated from flowlayout_spec_tv_view, whose root must be a TextView or
        // the cast below throws.
        var re = object : TagAdapter<String>(attrList) {
            override fun getView(parent: FlowLayout, position: Int, value: String): View {
                var view = LayoutInflater.from(context).inflate(
                    R.layout.flowlayout_spec_tv_view, holder.flowLay, false
                )
                var tv = view as TextView
                view.setText(value)
                return tv
            }
        }

        holder.flowLay?.run {
            this.adapter = re
        }
        // Must follow the adapter assignment above, because the selection is applied through that
        // adapter; index 0 makes the first value the default choice.
        holder.flowLay?.run {
            this.adapter?.run {
                setSelectedList(0)
            }
        }

        holder.flowLay?.run {
            // With a limit of one, the selection set holds at most one index, so taking its first
            // element gives the chosen tag.
            this.setMaxSelectCount(1)
        }


        holder.flowLay?.run {
            this.setOnSelectListener { selectPosSet ->

                var selectPosSet = selectPosSet
                // Example: tapping the third tag in row 2 reports (2, 2, true), and clearing that
                // selection reports (-1, 2, false).
                if (selectPosSet?.size ?: 0 > 0) {
                    listener?.onAdapterViewClick(selectPosSet.toList()[0], position, true, null)
                } else {
                    listener?.onAdapterViewClick(-1, position, false, null)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var flowLay: TagFlowLayout? = view.findViewById(R.id.flowLay)
    }

}
