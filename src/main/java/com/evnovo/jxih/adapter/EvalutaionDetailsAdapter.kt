/*
 * Binds product reviews to rows that show a circle-cropped avatar, nickname, time, spec, review
 * text and an optional merchant reply. Review images take one of two forms: a single image view
 * for exactly one picture, or a nested three-column grid backed by its own ImageAdapter for two or
 * more. Taps go to the onAdapterAnyListener, and the grid receives that listener only when it is
 * already set at bind time. Each branch sets the visibility of both image views so recycled rows
 * never show stale pictures.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.util.ArrayList

class EvalutaionDetailsAdapter(var context: Context,var listData:ArrayList<CommonDataBean.CommentContentBean>):RecyclerView.Adapter<EvalutaionDetailsAdapter.ViewHolder>(){
    /**
     * Should be set before rows are bound; nested grid adapters copy it only at bind time.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvalutaionDetailsAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_evalutaion_details_item_view,parent,false))
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: EvalutaionDetailsAdapter.ViewHolder, position: Int) {
        var bean = listData[position]

        //头像
        holder.ivProduct?.let {
            // The same default head drawable is used while loading and after a failed load; the
            // URL is trimmed of surrounding whitespace first.
            Glide.with(context)
                    .load(bean.photoUrl?.trim())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))//圆形裁剪
                    .placeholder(R.mipmap.default_circle_head)
                    .error(R.mipmap.default_circle_head)
                    .into(it)
        }

        //姓名
        holder.tvProName?.text = bean.customerNickname
        //时间
        holder.tvProTime?.text = bean.datComment

        //规格
        holder.tvProSpec?.text = bean.ownFeatStr?.replace("/"," ")

        //评价
        holder.tvCommon?.text = bean.commentContent

        // 评论图片
        if (bean.commentImgs != null && !bean.commentImgs!!.isEmpty()){
            // Only one picture: it is shown directly, and the grid is hidden.
            if (bean.commentImgs!!.size == 1){
                holder.ivSingle?.visibility = View.VISIBLE
                holder.rvList?.visibility = View.GONE
                holder.ivSingle?.let {
                    Glide.with(context)
                            .load(bean.commentImgs!!.get(0))
                            .placeholder(R.mipmap.ic_image_6)
                            .error(R.mipmap.ic_image_6)
                            .into(it)
                }
                // A tap on the single image reports action code 2 with this row's position.
                holder.ivSingle?.setOnClickListener {
                    listener?.onAdapterViewClick(position,2,null,null)
                }
            }else{
                holder.ivSingle?.visibility = View.GONE
                holder.rvList?.visibility = View.VISIBLE
                // A new nested adapter is built on every bind, with the image list and this
                // comment's row position.
                val adapterimage = ImageAdapter(context, bean.commentImgs as ArrayList<String>,position)
                listener?.let {
                    adapterimage.setAdapterClickListener(it)
                }

                // Three columns, so five images lay out as one row of three and one row of two.
                val layoutManager: GridLayoutManager = GridLayoutManager(context, 3)
                holder.rvList?.let {
                    it.adapter = adapterimage
                    it.layoutManager = layoutManager
                }
            }
        }else{
            // No images or a null list: both image views are hidden.
            holder.ivSingle?.visibility = View.GONE
            holder.rvList?.visibility = View.GONE
        }

        //判断商家回复是否为空
        val replayContent = bean.replyContent
        // TextUtils.isEmpty treats null and empty strings alike, so in either case the whole reply
        // block is hidden.
        if (TextUtils.isEmpty(replayContent)) {
            holder.llReplyLay?.visibility = View.GONE
        } else {
            holder.llReplyLay?.visibility = View.VISIBLE
            holder.tvReply?.text = replayContent

        }



    }

    /**
     * Views are looked up once here and cached as nullable fields, so a layout without one of the
     * IDs leaves that field null and the bind calls on it are skipped.
     */
    class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        var ivProduct:ImageView ? = null
        var tvProName:TextView ? = null
        var tvProTime:TextView ? = null
        var tvProSpec:TextView ? = null
        var tvCommon:TextView ? = null
        var ivSingle:ImageView ? = null
        var rvList:RecyclerView ? = null
        var tvReply:TextView?=null
        var llReplyLay:LinearLayout?=null
        init {
            ivProduct = view.findViewById(R.id.ivProduct)
            tvProName = view.findViewById(R.id.tvProName)
            tvProTime = view.findViewById(R.id.tvProTime)
            tvProSpec = view.findViewById(R.id.tvProSpec)
            tvCommon = view.findViewById(R.id.tvCommon)
            ivSingle = view.findViewById(R.id.ivSingle)
            rvList = view.findViewById(R.id.rvList)
            tvReply = view.findViewById(R.id.tvReply)
            llReplyLay = view.findViewById(R.id.llReplyLay)
        }


    }
}
