/*
 * Draws the product lines of one package: a product image loaded with Glide, the product title,
 * and a spec line built from a JSON string. Rows read listData directly by position. The spec text
 * has three outcomes: cleared when empty, joined values when parsing succeeds, or the raw string
 * when parsing throws.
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
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.CostBean
import com.evnovo.jxih.bean.SpecParamsBean

class ExpressFeeInnerAdapter(var context: Context, var listData: ArrayList<CostBean.InfoBean>) : RecyclerView.Adapter<ExpressFeeInnerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpressFeeInnerAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_express_fee_inner_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ExpressFeeInnerAdapter.ViewHolder, position: Int) {
        val bean = listData[position]
        //商品图片
        holder.ivImg?.let { Glide.with(context).load(bean.productImg?.trim()).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(it) }
        //商品名
        holder.tvDesc?.text = bean.productTitle


        if (TextUtils.isEmpty(bean.productSpec)) {
            holder.tvSpec?.text = ""
        } else {
            try {
                // productSpec is read as a JSON array of SpecParamsBean. Each element's vals is
                // appended with a space after it, so [{vals:Red},{vals:XL}] shows "Red XL " with a
                // trailing space.
                val specList = JSON.parseArray(bean.productSpec, SpecParamsBean::class.java)
                if (specList != null && specList.size > 0) {
                    val buffer = StringBuffer()
                    specList.forEach {
                        buffer.append(it.vals + " ")
                    }
                    holder.tvSpec?.text = buffer
                } else {
                    holder.tvSpec?.text = ""
                }
            } catch (e: Exception) {
                // On any parse failure the unparsed spec string is shown instead.
                e.printStackTrace()
                holder.tvSpec?.text = bean.productSpec
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)
        var tvDesc: TextView? = view.findViewById(R.id.tvDesc)
        var tvSpec: TextView? = view.findViewById(R.id.tvSpec)

    }
}
