/*
 * Shows a nullable list of BankBean items as RecyclerView rows, each with a bank logo and name.
 * ViewHolder looks up the row's views once, when onCreateViewHolder inflates the layout.
 * onBindViewHolder then fills those views for each position. Row taps go to the listener set
 * through setAdapterClickListener, and taps are dropped while it is null.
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

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BankBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class BankAdapter(var context: Context, var listData: ArrayList<BankBean>?) : RecyclerView.Adapter<BankAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_bank_item_view, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as zero rows, so binding is never asked for a position.
     */
    override fun getItemCount(): Int  = if(listData != null)  listData!!.size else 0

    override fun onBindViewHolder(holder: BankAdapter.ViewHolder, position: Int) {
        val bean = if(listData != null)  listData!![position] else null

        holder.ivBank?.let{
            // The URL is trimmed before loading. The same drawable covers both the loading state
            // and a failed load.
            Glide.with(context).load(bean?.bankImg?.trim()).placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }
        holder.tvBank?.text = if (bean!=null) bean.name else null

        holder.llLay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the row position is passed on, and the other three arguments are always
                // null.
                listener?.onAdapterViewClick(position, null, null ,null)
            }
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llLay: LinearLayout? = view.findViewById(R.id.llLay) as LinearLayout?
        var ivBank: ImageView? = view.findViewById(R.id.ivBank) as ImageView?
        var tvBank: TextView? = view.findViewById(R.id.tvBank) as TextView?
    }
}
