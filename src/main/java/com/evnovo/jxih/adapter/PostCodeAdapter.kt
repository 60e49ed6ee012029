/*
 * Shows a list of image URLs as rows, each drawing its own trimmed URL as a background with one
 * shared, circle-cropped image from setCodeImg on top. Clicks on a row's container go to the
 * listener from setAdapterClickListener, with only the row position filled in. The listener and
 * the shared image are both read at bind time, so setting them later affects only rows bound
 * afterwards.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.iml.onAdapterAnyListener

class PostCodeAdapter(context: Context, listData: ArrayList<String>) : RecyclerView.Adapter<PostCodeAdapter.ViewHolder>() {
    var context = context
    var listData = listData
    private var listener: onAdapterAnyListener? = null
    private var imageUrl: String? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Every row uses this one URL, and rows already on screen keep the old image until they are
     * rebound, for example after notifyDataSetChanged.
     */
    fun setCodeImg(imageUrl: String) {
        this.imageUrl = imageUrl
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_post_code_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivBg?.run {
            Glide.with(this@PostCodeAdapter.context).load(bean.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(this)
        }
        holder.ivCode?.run {
            Glide.with(this@PostCodeAdapter.context).load(imageUrl).apply(RequestOptions.bitmapTransform(CircleCrop())).placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head).into(this)
        }
        holder.rlLay?.run {
            // The position is captured when the row is bound, and the three trailing arguments are
            // always null.
            holder.rlLay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    listener?.onAdapterViewClick(position, null, null, null)
                }
            })
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rlLay: RelativeLayout? = null
        var ivBg: ImageView? = null
        var ivCode: ImageView? = null

        init {
            rlLay = view.findViewById(R.id.rlLay)
            ivBg = view.findViewById(R.id.ivBg)
            ivCode = view.findViewById(R.id.ivCode)
        }
    }
}
