/*
 * Lays out friend avatars whose entries split the screen width, with at most five per width. Each
 * entry is either an image URL or the literal "test". A "test" entry shows the circle_add icon and
 * hides tvLing. Any other entry is loaded as a circle-cropped avatar with tvLing shown.
 */
package com.evnovo.jxih.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

class RecomFriendAdapter(context: Context, list: ArrayList<String>) : RecyclerView.Adapter<RecomFriendAdapter.ViewHolder>() {
    var context: Context = context
    private var listener: onAdapterAnyListener? = null
    var list: ArrayList<String> = list

    /**
     * Returns the display width in pixels minus the dp_40 dimension. The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        return (metrics.widthPixels-context.resources.getDimension(R.dimen.dp_40)).toInt()
    }

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    private var textColor: String? = "#FF797979"

    fun setMenuColor(textColor: String? = "#FF797979") {
        this.textColor = textColor
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_recom_friend_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val size = list.size
        // With five or fewer entries they share the width equally. If the usable width is 960 px,
        // three entries get 320 px each, while eight entries each get 960 / 5 = 192 px. Size is
        // never zero here, because no row is bound for an empty list.
        if (size <= 5) {
            holder.llLay?.run {
                val layoutParams = this.layoutParams
                layoutParams?.width = (getScreenWidth(this@RecomFriendAdapter.context) / size)
            }
        } else {
            holder.llLay?.run {
                val layoutParams = this.layoutParams
                layoutParams?.width = (getScreenWidth(this@RecomFriendAdapter.context) / 5)
            }
        }
        // Both branches set visibility, so a recycled holder that switches between the "test" icon
        // and an avatar does not keep the other's state.
        when (list[position]) {
            "test" -> {
                holder.tvLing?.run {
                    this.visibility = View.GONE
                }
                holder.ivFriend?.run {
                    this.setImageResource(R.mipmap.circle_add)
                }
            }
            else -> {
                holder.tvLing?.run {
                    this.visibility = View.VISIBLE
                }
                holder.ivFriend?.run {
                    Glide.with(this@RecomFriendAdapter.context).load(list[position]?.trim()).apply(RequestOptions.bitmapTransform(CircleCrop())).placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head).into(this)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvLing: TextView? = null
        var ivFriend: ImageView? = null
        var llLay: RelativeLayout? = null

        init {
            tvLing = view.findViewById(R.id.tvLing)
            ivFriend = view.findViewById(R.id.ivFriend)
            llLay = view.findViewById(R.id.llLay)
        }
    }
}
