/*
 * RecyclerView adapter that lists invited customers, one row each from
 * adapter_store_invitation_item_view. A holder looks up its avatar, name, phone and date views
 * once when it is created. Each bind reads the bean at that position in listData, loads the avatar
 * through Glide and fills in the three text fields.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.StoreInvitationBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 邀请列表
 */
class StoreInvitationAdapter(var context: Context, var listData: ArrayList<StoreInvitationBean>) :
    RecyclerView.Adapter<StoreInvitationAdapter.ViewHolder>() {

    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreInvitationAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_store_invitation_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: StoreInvitationAdapter.ViewHolder, position: Int) {
        // Reads listData directly, so any change to the list must be followed by a notify call or
        // positions and getItemCount drift apart.
        val bean = listData.get(position)
        // Glide trims the photo URL and crops it to a circle; default_circle_head shows while
        // loading and again if the load fails.
        holder.ivHead?.let { image ->
            Glide.with(context).load(bean.photoUrl?.trim())
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(image)
        }
        // Name, phone and registration date are copied from the bean unchanged, with no formatting
        // of the date.
        holder.tvName?.text = bean.customerNickname
        holder.tvPhone?.text = bean.customerMobile
        holder.tvDate?.text = bean.customerRegisterDate
    }

    /**
     * Every field is nullable, and binding uses ?. on each, so a view id missing from the layout
     * skips that field instead of throwing.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHead: ImageView? = view.findViewById(R.id.ivHead)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvPhone: TextView? = view.findViewById(R.id.tvPhone)
        var tvDate: TextView? = view.findViewById(R.id.tvDate)
    }
}
