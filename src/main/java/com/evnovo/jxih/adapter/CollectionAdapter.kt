/*
 * Lists favorited products, each row showing an image, a title that may carry a label and icon, a
 * price and a favorite count. onBindViewHolder reads one CollectionBean and substitutes defaults
 * for missing fields. It asks PublicTools for a label id and wires two click targets to the
 * listener stored through setAdapterClickListener. A null listData gives zero rows, so no binding
 * happens on an absent list.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CollectionBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

/**
 * 收藏适配器
 */
class CollectionAdapter(var context:Context,var listData:ArrayList<CollectionBean>?):RecyclerView.Adapter<CollectionAdapter.ViewHolder>() {

    private var listener:onAdapterAnyListener? = null

    fun setAdapterClickListener(listener:onAdapterAnyListener){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_collection_item_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = listData?.get(position)
        holder.ivImg?.also { Glide.with(context).load(bean?.mianImgUrl?.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it) }
        // Missing fields fall back to 0 for the numeric codes and to "无" (none) for the title, so
        // showTabl always receives five integers.
        var descStr = bean?.productTitle ?:"无"
        var status = bean?.haveStatus ?: 0
        var saleType = bean?.sourceType ?: 0
        var channelType = bean?.channel ?: 0
        var merchentT = bean?.merchantType ?: 0
        var brandT = bean?.ownBrand ?: 0
        // showTabl maps channel, source type, status, merchant type and own-brand flag to a label
        // id. Ids 1 to 4 each pick a prefix word and icon, and any other value shows the bare
        // title. The integer passed to strAddDrawble equals the prefix's character count, for
        // example 2 for 自营 and 4 for 自营闪购.
        var showId = PublicTools.tools.showTabl(channelType,saleType,status,merchentT,brandT)
        if (showId == 1)
            holder.tvDesc?.also { it.text = PublicTools.tools.strAddDrawble(context,2,"自营 $descStr",R.mipmap.self_zy) }
        else if(showId == 2)
            holder.tvDesc?.also { it.text = PublicTools.tools.strAddDrawble(context,3,"星辰客 $descStr",R.mipmap.xck_flag) }
        else if(showId == 3)
            holder.tvDesc?.also { it.text = PublicTools.tools.strAddDrawble(context,4,"自营闪购 $descStr",R.mipmap.zysg_flag) }
        else if(showId == 4)
            holder.tvDesc?.also { it.text = PublicTools.tools.strAddDrawble(context,4,"自主品牌 $descStr",R.mipmap.zzpp_flag) }
        else
            holder.tvDesc?.also { it.text = descStr }
        // A missing price prints as ¥0.0, because the default is the Double 0.0 formatted through
        // %s; a missing count prints as 收藏：0.
        holder.tvMoney?.also { it.text = String.format("¥%s",bean?.minSalesPrice ?: 0.0) }
        holder.tvCount?.also { it.text = String.format("收藏：%s",bean?.favoriteCount ?: 0) }
        // A row tap reports code 1 and the delete button code 2, both with the bound position, so
        // the listener tells the two apart by that code.
        holder.rlLay?.setOnClickListener {
            listener?.onAdapterViewClick(position,1,null,null)
        }
        holder.delBtn?.setOnClickListener {
            listener?.onAdapterViewClick(position,2,null,null)
        }
    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        var ivImg = view.findViewById<ImageView>(R.id.ivGoodsImg)
        var tvDesc = view.findViewById<TextView>(R.id.tvCollectionDesc)
        var tvSpec = view.findViewById<TextView>(R.id.tvSpec)
        var tvMoney = view.findViewById<TextView>(R.id.tvCollectionMoney)
        var tvCount = view.findViewById<TextView>(R.id.tvCollectionCount)
        var delBtn = view.findViewById<Button>(R.id.btnCollectionDel)
        var rlLay = view.findViewById<RelativeLayout>(R.id.rlCollectionLay)
    }
}
