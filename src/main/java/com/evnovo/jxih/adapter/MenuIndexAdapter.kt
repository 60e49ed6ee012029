/*
 * Binds a list of IndexPublicBean entries to menu items, each showing a circle-cropped image
 * loaded by Glide above a title. onBindViewHolder sets each item's width from getScreenWidth,
 * colors the title from the string set by setMenuColor, and forwards clicks to the listener stored
 * by setAdapterClickListener. Items already bound keep their old color and listener until they are
 * bound again.
 */
package com.evnovo.jxih.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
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
import com.evnovo.jxih.tools.PublicTools

class MenuIndexAdapter(var context: Context, var listData: ArrayList<IndexPublicBean>?) : RecyclerView.Adapter<MenuIndexAdapter.ViewHolder>() {
    /**
     * 菜单文字颜色
     */
    private var textColor: String? = "#FF797979"

    /**
     * Casts context to Activity to reach its WindowManager, so the adapter must be built with an
     * Activity context; any other Context makes this cast throw ClassCastException.
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }


    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    /**
     * 设置菜单文字颜色
     */
    fun setMenuColor(textColor: String? = "#FF797979") {
        this.textColor = textColor
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_menu_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list falls back to 1 so the division stays defined, though getItemCount then
        // returns 0 and no item is bound.
        val size = listData?.size ?: 1
        // Up to five items split the screen width evenly; past five, each takes a fifth. For
        // example, on a 1080 px screen, 3 items get 360 px each and 8 items get 216 px each.
        if (size <= 5) {
            holder.llLay?.layoutParams?.width = getScreenWidth(context) / size
        } else {
            holder.llLay?.layoutParams?.width = getScreenWidth(context) / 5
        }

        val bean = listData?.get(position)

        holder.ivMenu?.run {
            val options = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(this@MenuIndexAdapter.context).load(bean?.img?.trim())
                    .apply(options)
                    .placeholder(R.mipmap.default_circle_head)
                    .error(R.mipmap.default_circle_head)
                    .into(this)
        }

        if (TextUtils.isEmpty(textColor)) {
            holder.tvMenu?.setTextColor(context.resources.getColor(R.color.hui_ff))
        } else {
            textColor?.let {
                holder.tvMenu?.setTextColor(PublicTools.getTools().strToHextColor(it, "#FF797979"))
            }
        }

        holder.tvMenu?.text = bean?.title ?: ""
        holder.llLay?.setOnClickListener {
            // Reports the position captured at bind time with the constant 1; MenuShopAdapter
            // sends 5 to the same listener method.
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMenu: ImageView? = view.findViewById(R.id.ivMenu)
        var tvMenu: TextView? = view.findViewById(R.id.tvMenu)
        var llLay: LinearLayout? = view.findViewById(R.id.llLay)
    }
}
