/*
 * Shows a list of BusinessBean stores as rows inflated from adapter_my_stoes_item_view, with each
 * row's image loaded by Glide and its name, level and order counts filled in. ViewHolder looks up
 * the row's views once when it is created. onBindViewHolder then reads the bean at the position
 * and sets each view. A tap on the row passes the position to the listener set through
 * setAdapterClickListener, and does nothing if no listener is set.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class MyStoresAdapter(var context : Context, var listData : ArrayList<BusinessBean>) : RecyclerView.Adapter<MyStoresAdapter.ViewHolder>() {

    private var listener : onAdapterAnyListener? = null
    fun setAdapterClickListener(listener : onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_my_stoes_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        // A null or failing shopUrl falls back to the bus_default image for both the placeholder
        // and the error case.
        holder.ivImg?.let { img ->
            Glide.with(context).load(bean.shopUrl?.trim()).placeholder(R.mipmap.bus_default)
                .error(R.mipmap.bus_default).into(img)
        }
        // A null storeSource counts as 0, so ivZeng is shown only when storeSource is exactly 1.
        val intValue = bean.storeSource ?:0
        holder.ivZeng?.visibility = if (intValue == 1) View.VISIBLE else View.GONE
        holder.tvStoreName?.text = bean.shopName ?: ""

        val tv = holder.tvLevel
        // The level label is shown only when storeIdentity is 1. A null value counts as 0 and
        // hides it, and the visibility is set on both paths so that a recycled row never keeps an
        // old label.
        if ((bean.storeIdentity ?: 0) == 1) {
            tv?.visibility = View.VISIBLE
            tv?.text = bean.levelName ?: ""
        } else {
            tv?.visibility = View.GONE
        }
        // %s formats a null orderCount or waitOrderCount as the text null.
        holder.tvOrderCount?.text = String.format("合计订单：%s", bean.orderCount)
        holder.tvPending?.text = String.format("待处理：%s", bean.waitOrderCount)

        holder.rlLay?.setOnClickListener {
            // The position is the one captured at bind time, and the three other arguments are
            // always null.
            listener?.onAdapterViewClick(position, null, null, null)
        }

    }

    class ViewHolder : RecyclerView.ViewHolder {
        var rlLay : RelativeLayout? = null      //父布局
        var ivImg: ImageView? = null            //头像
        var tvStoreName : TextView? = null      //店铺名称
        var tvLevel : TextView? = null         //等级
        var tvOrderCount : TextView? = null    //合计订单
        var tvPending : TextView? = null       //待处理
        var ivZeng : ImageView? = null

        constructor(view: View) : super(view) {
            rlLay = view.findViewById(R.id.rlLay)
            ivImg = view.findViewById(R.id.ivImg)
            ivZeng = view.findViewById(R.id.ivZeng)
            tvStoreName = view.findViewById(R.id.tvStoreName)
            tvLevel = view.findViewById(R.id.tvLevel)
            tvOrderCount = view.findViewById(R.id.tvOrderCount)
            tvPending = view.findViewById(R.id.tvPending)

        }
    }



}
