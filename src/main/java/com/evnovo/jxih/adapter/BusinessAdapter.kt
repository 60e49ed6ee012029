/*
 * Fills search-result rows from a nullable list of BusinessBean, showing the shop image, name,
 * level and WeChat ID. The holder caches its views when it is created. onBindViewHolder writes
 * bean fields into those views, with fixed fallback text where the name is missing. A tap on the
 * card goes to the listener registered through setAdapterClickListener.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class BusinessAdapter(var context: Context, var listData: ArrayList<BusinessBean>?) : RecyclerView.Adapter<BusinessAdapter.BusViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessAdapter.BusViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_search_business_item_view, parent, false)
        return BusViewHolder(view)
    }

    /**
     * A null list yields zero rows.
     */
    override fun getItemCount(): Int = if(listData != null) listData!!.size else 0

    override fun onBindViewHolder(holder: BusinessAdapter.BusViewHolder, position: Int) {
        val bean = if(listData != null) listData!!.get(position) else null

        holder.ivImg?.let{
            // The shop URL is trimmed, and bus_default is shown while loading and when the load
            // fails.
            Glide.with(context).load(bean?.shopUrl?.trim()).placeholder(R.mipmap.bus_default)
                .error(R.mipmap.bus_default).into(it)
        }
        // A null bean or a null shop name falls back to a fixed placeholder string.
        holder.tvStore?.text = bean?.shopName ?: "无"
        // Both labels pass the value through %s, so a null level or WeChat ID appears as the text
        // null after the prefix.
        holder.tvLevel?.text = String.format("店铺等级:%s",bean?.levelName)
        holder.tvWxNum?.text = String.format("微信号：%s",bean?.wechatId?:null)

        holder.cvLay?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sends the row position and a constant 3; the remaining two arguments are null.
                listener?.onAdapterViewClick(position,3, null, null)
            }
        })
    }

    class BusViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = view.findViewById(R.id.ivImg) as ImageView?
        var tvStore: TextView? = view.findViewById(R.id.tvStore) as TextView?
        var tvLevel: TextView? = view.findViewById(R.id.tvLevel) as TextView?
        var tvWxNum: TextView? = view.findViewById(R.id.tvWxNum) as TextView?
        var cvLay: CardView? = view.findViewById(R.id.cvLay) as CardView?
    }
}
