/*
 * Lists logistics companies by name and reports a row tap to the registered listener, passing only
 * the position. The backing list may be null; in that case the adapter reports zero items and
 * RecyclerView never asks it to bind a row.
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
import com.evnovo.jxih.bean.logCompanyBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class LogisCompanyAdapter : RecyclerView.Adapter<LogisCompanyAdapter.ViewHolder> {

    var context : Context

    var listData : ArrayList<logCompanyBean>?


    constructor(context: Context, listData: ArrayList<logCompanyBean>?) : super() {
        this.context = context
        this.listData = listData
    }



    private var listener : onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_logistic_company_item_view, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return listData?.size?:0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        // bean can only be null when listData is null, and getItemCount rules that case out. A
        // null orgName is shown as empty text.
        holder.tvCompany?.text = bean?.orgName?:""

        // The whole row layout takes the tap. The other three listener arguments are always null
        // here.
        holder.llLay?.setOnClickListener {
            listener?.apply {
                onAdapterViewClick(position,null,null,null)
            }
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llLay = itemView.findViewById<RelativeLayout>(R.id.llLay)

        var tvCompany = itemView.findViewById<TextView>(R.id.tvCompany)

    }
}
