/*
 * Binds a list of SkyListBean records into rows inflated from adapter_sky_list_item_view, one row
 * per record. Each bind fills in an avatar, a name, a store, a join time and a WeChat id. The copy
 * control is shown only when the record has an id. The onAdapterAnyListener is read only when that
 * control is tapped, so registering it after binding still takes effect.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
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
import com.evnovo.jxih.bean.SkyListBean
import com.evnovo.jxih.iml.onAdapterAnyListener

class SkyListAdapter(var context: Context, var listData: ArrayList<SkyListBean>?) :
    RecyclerView.Adapter<SkyListAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called; taps before then are dropped by the safe
     * call.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.adapter_sky_list_item_view,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never asked for a position in that
        // case.
        return listData?.size ?: 0;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean: SkyListBean? = null
        listData?.run { bean = this.get(position) }

        holder.ivHead?.run {
            // Surrounding whitespace is trimmed from the avatar URL, and the same head image
            // serves as both the loading placeholder and the failure fallback.
            Glide.with(context)
                .load(bean?.customerAvatar?.trim())
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.lxk_head)
                .placeholder(R.mipmap.lxk_head)
                .into(this)
        }

        holder.tvName?.setText(bean?.subStoreCustomerNickname)
        holder.tvStoreName?.setText(String.format("推荐店铺：%s", bean?.recommendStoreName))
        holder.tvTime?.setText(String.format("加入时间：%s", bean?.joinTime))

        // Null and empty ids are treated alike: both hide the copy control and leave only the bare
        // label.
        val wxNum = bean?.subStoreWechatId ?: ""
        if (TextUtils.isEmpty(wxNum)) {
            holder.tvCopy?.visibility = View.GONE
            holder.tvWxNum?.setText("微信号:")
        } else {
            holder.tvCopy?.visibility = View.VISIBLE
            holder.tvWxNum?.setText(String.format("微信号:%s", wxNum))

            // Only the row position is reported, so the listener must read the id from listData
            // itself.
            holder.tvCopy?.setOnClickListener {
                //复制微信号
                listener?.onAdapterViewClick(position, null, null, null)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHead: ImageView? = view.findViewById(R.id.ivHead)
        var tvName: TextView? = view.findViewById(R.id.tvName)
        var tvWxNum: TextView? = view.findViewById(R.id.tvWxNum)
        var tvStoreName: TextView? = view.findViewById(R.id.tvStoreName)
        var tvTime: TextView? = view.findViewById(R.id.tvTime)
        var tvCopy: TextView? = view.findViewById(R.id.tvCopy)
    }

}
