/*
 * Renders one row per ShopBean from adapter_store_item_view, showing the shop image, the name, an
 * optional level badge, and the order and pending counts. Missing values fall back to fixed
 * defaults rather than blank text. Tapping the row reports its position to the registered
 * onAdapterAnyListener.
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
import com.evnovo.jxih.bean.ShopBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class StoreAdapter(var context: Context, var listData: ArrayList<ShopBean>?) :
    RecyclerView.Adapter<StoreAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_store_item_view,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean: ShopBean? = null
        listData?.run { bean = this.get(position) }

        // The store default image is shown while the image loads and when the URL is null or the
        // load fails.
        holder.ivStore?.run {
            Glide.with(context)
                .load(bean?.shopUrl?.trim())
                .placeholder(R.mipmap.store_default)
                .error(R.mipmap.store_default)
                .into(this)
        }
        holder.tvName?.setText(bean?.shopName ?: "无")

        var type = bean?.storeType
        // Only storeType 1 gets a level badge. A null or any other type hides it, which also
        // clears a badge left on a recycled row.
        if (null != type && type == 1) {
            holder.tvLevel?.visibility = View.VISIBLE
            // A missing levelName shows LV1.
            holder.tvLevel?.setText(String.format("%s", bean?.levelName ?: "LV1"))
        } else {
            holder.tvLevel?.visibility = View.GONE
        }

        // Null counts display as 0.
        holder.tvOrder?.setText(String.format("%s", bean?.orderCount ?: 0))
        holder.tvPending?.setText(String.format("%s", bean?.waitOrderCount ?: 0))

        // The whole row is the tap target, and the position is captured when the row is bound.
        holder.rlLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, null, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivStore: ImageView? = view.findViewById(R.id.ivStore)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvLevel: TextView? = view.findViewById(R.id.tvLevel)
        var tvOrder: TextView? = view.findViewById(R.id.tvOrder)
        var tvPending: TextView? = view.findViewById(R.id.tvPending)
        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay)
    }

}
