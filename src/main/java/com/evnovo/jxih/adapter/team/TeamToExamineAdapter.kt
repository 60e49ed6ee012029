/*
 * Lists pending member requests, one row per bean, with a round avatar, the nickname and an ID
 * line built from the customer's mobile field. Each row has agree and refuse buttons that report
 * the row position to the listener set by setAdapterClickListener, with action code 1 for agree
 * and 2 for refuse. The list is read directly for the count and for binding, so the caller must
 * notify the adapter after changing it.
 */
package com.evnovo.jxih.adapter.team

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
import com.evnovo.jxih.bean.team.ToExamineBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class TeamToExamineAdapter(var context: Context, var listData: ArrayList<ToExamineBean>) :
        RecyclerView.Adapter<TeamToExamineAdapter.ViewHolder>() {

    /**
     * Null until setAdapterClickListener runs; taps before then are ignored.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHead: ImageView? = null
        var tvName: TextView? = null
        var tvId: TextView? = null
        var tvAgree: TextView? = null
        var tvRefuse: TextView? = null

        init {
            this.ivHead = view.findViewById(R.id.ivHead)
            this.tvName = view.findViewById(R.id.tvName)
            this.tvId = view.findViewById(R.id.tvId)
            this.tvAgree = view.findViewById(R.id.tvAgree)
            this.tvRefuse = view.findViewById(R.id.tvRefuse)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
                LayoutInflater.from(context).inflate(R.layout.adapter_mem_to_examine_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = listData[position]
        // 头像 占位错误同
        holder.ivHead?.let {
            // Placeholder and error both use the default round head, so a photo that fails to load
            // still shows a circle.
            Glide.with(context).load(bean.photoUrl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.mipmap.default_circle_head)
                    .error(R.mipmap.default_circle_head)
                    .into(it)
        }
        // 名称
        holder.tvName?.text = bean.customerNickName
        // id
        holder.tvId?.text = String.format("ID: %s", bean.customerMobile)
        // 同意
        holder.tvAgree?.setOnClickListener(object : View.OnClickListener {
            // Listeners are replaced on each bind, so a recycled holder reports the position of
            // its current row, captured at bind time.
            override fun onClick(p0: View?) {
                listener?.onAdapterViewClick(position, 1, null, null)
            }
        })
        // 拒绝
        holder.tvRefuse?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onAdapterViewClick(position, 2, null, null)
            }
        })
    }
}
