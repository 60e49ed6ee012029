/*
 * Binds shop navigation entries to menu items that show an image and a title. onBindViewHolder
 * sizes each item from getScreenWidth, which subtracts a dp_20 margin, with at most four items
 * across that width. Beans flagged isAdd show a local drawable; all others show a circle-cropped
 * image loaded from their img address. Clicks go to the listener registered through
 * setAdapterClickListener, if one is set.
 */
package com.evnovo.jxih.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 店铺导航菜单
 */

class MenuShopAdapter(var context: Context, var listData: ArrayList<IndexPublicBean>?) : RecyclerView.Adapter<MenuShopAdapter.ViewHolder>() {

    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val act = context as Activity
        val windowManager = act.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        // Removes the dp_20 dimension from the screen width before items divide it; like
        // MenuIndexAdapter, this needs an Activity context for the cast.
        return dm.widthPixels - act.resources.getDimensionPixelSize(R.dimen.dp_20)
    }

    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_menu_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val size = listData?.size ?: 1
        // For example, a 1080 px screen with dp_20 resolving to 60 px leaves 1020 px, so 2 items
        // get 510 px each and 6 items get 255 px each.
        if (size <= 4) {
            holder.llLay?.layoutParams?.width = getScreenWidth(context) / size
        } else {
            holder.llLay?.layoutParams?.width = getScreenWidth(context) / 4
        }

        val bean = listData?.get(position)

        if (bean != null && bean.isAdd) {
            val imgId = bean.imgId
            // Cancels any Glide request left on this recycled ImageView from an earlier binding,
            // so it cannot finish later and replace the local resource.
            holder.ivMenu?.let { Glide.with(context).clear(it) }
            holder.ivMenu?.setImageResource(imgId)
        } else {
            holder.ivMenu?.run {
                val options = RequestOptions.bitmapTransform(CircleCrop())
                Glide.with(this@MenuShopAdapter.context).load(bean?.img?.trim())
                        .apply(options)
                        .placeholder(R.mipmap.default_circle_head)
                        .error(R.mipmap.default_circle_head)
                        .into(this)
            }
        }

        holder.tvMenu?.text = bean?.title ?: ""

        holder.llLay?.setOnClickListener {
            // Sends the bound position with the constant 5, where MenuIndexAdapter sends 1.
            listener?.onAdapterViewClick(position, 5, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMenu: ImageView? = view.findViewById(R.id.ivMenu)
        var tvMenu: TextView? = view.findViewById(R.id.tvMenu)
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
    }
}
