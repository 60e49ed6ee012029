/*
 * Draws a column of category names from ClassLeftBean, highlighting every bean whose isClick is
 * true. A highlighted row shows the marker view, uses red_eb text and has a white background,
 * while other rows hide the marker and use hui_66 text on hui_f9. Clicks report the row position
 * with code 1 to the listener. Moving the highlight by changing isClick is left to whoever handles
 * that callback.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.ClassLeftBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ClassLeftAdapter(
    var context: Context,
    var list: ArrayList<ClassLeftBean>
) : RecyclerView.Adapter<ClassLeftAdapter.ViewHolder>() {
    /**
     * Null until setAdapterClickListener is called; taps made before that are ignored.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_class_left_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val resources = context.resources
        val bean = list[position]
        val isClick = bean.isClick
        // isClick drives the marker, the text colour and the background, and all three are set on
        // every bind so a recycled row drops an old highlight.
        holder.redView?.visibility = if (isClick) View.VISIBLE else View.GONE
        holder.tvName?.text = bean.categoryName
        holder.tvName?.setTextColor(resources.getColor(if (isClick) R.color.red_eb else R.color.hui_66))
        holder.clLay?.setBackgroundResource(if (isClick) R.color.white else R.color.hui_f9)
        holder.clLay?.setOnClickListener {
            // Code 1 is the only action code this adapter sends.
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var redView = view.findViewById<View>(R.id.redView)
        var tvName = view.findViewById<TextView>(R.id.tvName)
        var clLay = view.findViewById<ConstraintLayout>(R.id.clLay)
    }
}
