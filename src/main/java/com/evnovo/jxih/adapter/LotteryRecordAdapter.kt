/*
 * Lists lottery records, with each row showing a prize image, a receive code, a creation time and
 * a copy control. Binding reads listData by position. The copy control forwards the tap to the
 * listener set through setAdapterClickListener, and the host decides what to do with the record at
 * that position.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.LotteryBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

/**
 * 抽奖记录
 */
class LotteryRecordAdapter  : RecyclerView.Adapter<LotteryRecordAdapter.ViewHolder> {

    var context : Context

    var listData : ArrayList<LotteryBean>

    constructor(context: Context, listData: ArrayList<LotteryBean>) : super() {
        this.context = context
        this.listData = listData
    }


    private var listener : onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_lottery_record_item_view, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return  listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData.get(position)

        holder.ivMoney?.let {
            // The prize URL is trimmed before loading. ic_image_6 is shown while loading and when
            // the load fails.
            Glide.with(context).load(bean.prizeImgUrl?.trim()).placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6) .into(it)
        }

        // receiveCode and datCreate are assigned exactly as they are, so a null value leaves the
        // view empty.
        holder.tvCode?.text = bean.receiveCode

        holder.tvTime?.text = bean.datCreate

        holder.tvCopy?.setOnClickListener {
            listener?.apply {
                // Only the position captured at bind time is sent; the other three arguments are
                // null.
                onAdapterViewClick(position,null,null,null)
            }
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivMoney = itemView.findViewById<ImageView>(R.id.ivMoney)

        var tvCode = itemView.findViewById<TextView>(R.id.tvCode)

        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)

        var tvCopy = itemView.findViewById<TextView>(R.id.tvCopy)
    }
}
