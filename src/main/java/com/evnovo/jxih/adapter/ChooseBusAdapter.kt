/*
 * Binds a nullable list of BusinessBean to a RecyclerView of business rows, loading each row's
 * image with Glide and filling in the name, level, owner and WeChat ID text. Taps are not handled
 * here. They go to one listener set through setAdapterClickListener: the row body reports code 1
 * and the copy area reports code 2, each with the row position and the chooseType given at
 * construction. A null list shows as zero rows.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class ChooseBusAdapter(
    var context: Context,
    var dataList: ArrayList<BusinessBean>?,
    var chooseType: Int = 1
) : RecyclerView.Adapter<ChooseBusAdapter.ViewHolder>() {
    /**
     * Stays null until setAdapterClickListener is called, and the safe calls drop any tap made
     * before then.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_choose_bus_item_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList?.get(position)
        holder.ivBus?.let {
            // The URL is trimmed of surrounding whitespace, and a null URL or a failed load shows
            // bus_default instead.
            Glide.with(context)
                .load(bean?.customerUrl?.trim())
                .placeholder(R.mipmap.bus_default)
                .error(R.mipmap.bus_default)
                .into(it)
        }

        holder.tvBus?.text = bean?.shopName ?: ""
        holder.tvLevel?.text = bean?.levelName ?: "LV"
        holder.tvAddr?.text = "店主：" + (bean?.shopOwner ?: "")
        val wechatId = bean?.wechatId ?: ""
        // A missing or empty ID leaves only the label prefix and hides the copy area. Rows are
        // recycled, so both branches must set the visibility.
        if (TextUtils.isEmpty(wechatId)) {
            holder.tvWxNum?.text = "微信号："
            holder.flCopyLay?.visibility = View.GONE
        } else {
            holder.tvWxNum?.text = "微信号：$wechatId"
            holder.flCopyLay?.run {
                visibility = View.VISIBLE
                setOnClickListener {
                    listener?.onAdapterViewClick(position, 2, chooseType, null)
                }
            }
        }

        // Code 1 marks a tap on the whole row, while code 2 above marks the copy area.
        holder.llLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, chooseType, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivBus = view.findViewById<ImageView>(R.id.ivBus)
        var tvBus = view.findViewById<TextView>(R.id.tvBus)
        var tvLevel = view.findViewById<TextView>(R.id.tvLevel)
        var tvAddr = view.findViewById<TextView>(R.id.tvAddr)
        var tvWxNum = view.findViewById<TextView>(R.id.tvWxNum)
        var flCopyLay = view.findViewById<FrameLayout>(R.id.flCopyLay)
        var llLay = view.findViewById<RelativeLayout>(R.id.llLay)
        var ivTj = view.findViewById<ImageView>(R.id.ivTj)
    }
}
