/*
 * Shows a list of after-sale records as RecyclerView rows, one inflated card per record.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up each child view once so that
 * onBindViewHolder only fills in text and images. Each bind writes the service number, a status
 * label and colour, the product image, title, spec values, unit price, quantity, total price, the
 * customer avatar and the nickname. Tapping the card passes the row position to the listener set
 * through setAdapterClickListener; if no listener is set, the tap does nothing.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import java.math.BigDecimal
import java.math.RoundingMode

class AfterSalseAdapter(var context: Context, var listData: ArrayList<MyAfterSaleBean>?) : RecyclerView.Adapter<AfterSalseAdapter.ViewHolder>() {
    /**
     * Optional click target, called through a safe call, so taps are ignored until
     * setAdapterClickListener has supplied one.
     */
    private var listener: onAdapterAnyListener? = null
    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_after_salse_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never asked for an item of a null
        // list.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = listData?.get(position)
        var num = bean?.serveNo ?: ""
        holder.tvOrderNum?.text = String.format("售后订单：%s", num)
        // Status codes are single bit values from 1 to 256 and only exact matches get a label, so
        // a combined value such as 3 (1 + 2) falls through to the else branch.
        when (bean?.status) {
            1 -> {
                holder.tvStatus?.text = "申请中"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            2 -> {
                holder.tvStatus?.text = "待商家审核"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            4 -> {
                holder.tvStatus?.text = "平台审核中"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            8 -> {
                holder.tvStatus?.text = "待退货"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
            }
            16 -> {
                holder.tvStatus?.text = "已退货"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.red_ffe))
            }
            32 -> {
                holder.tvStatus?.text = "待退款"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.orange_fe))
            }
            64 -> {
                holder.tvStatus?.text = "已退款"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.hui_ff6))
            }
            128 -> {
                holder.tvStatus?.text = "驳回"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.hui_ff6))
            }
            256 -> {
                holder.tvStatus?.text = "已取消"
                holder.tvStatus?.setTextColor(context.resources.getColor(R.color.hui_ff6))
            }
            else -> {
                // An unknown or null status shows a blank label.
                holder.tvStatus?.text = ""
            }
        }
        //加载图片
        holder.ivImg?.let {
            // Glide shows the same drawable while loading and when the load fails.
            Glide.with(context).load(bean?.productImgUrl)
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }
        holder.tvTitle?.text = bean?.productTitle ?: ""
        //设置默认值
        var ownFeat = bean?.ownFeat ?: ""
        // ownFeat holds a JSON array of SpecParamsBean; empty text and an empty parsed array both
        // give a blank spec line.
        if (TextUtils.isEmpty(ownFeat)) {
            holder.tvSpec?.text = ""
        } else {
            var arraylist = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
            if (arraylist == null || arraylist.size <= 0) {
                holder.tvSpec?.text = ""
            } else {
                var buffer = StringBuffer()
                //遍历集合
                arraylist.forEach {
                    // Every value is followed by one space, so specs with vals "Red" and "XL"
                    // display as "Red XL ".
                    buffer.append(it.vals + " ")
                }
                holder.tvSpec?.text = buffer
            }
        }
        //设置默认值
        var money: Number = bean?.amtUnit ?: 0
        // The number goes through its string form into BigDecimal and is rounded half-up to two
        // places, so 12.345 shows as "¥12.35" and a null amount shows as "¥0.00".
        var bigBagPrice = BigDecimal(money.toString()).setScale(2, RoundingMode.HALF_UP)
        holder.tvMoney?.text = String.format("¥%s", bigBagPrice)
        // A null quantity shows as "x0".
        holder.tvCount?.text = String.format("x%s", bean?.num ?: 0)
        //设置默认值
        holder.tvProductCount?.text = String.format("共%s件商品", bean?.num ?: 0)
        //设置默认值
        money = bean?.productTotalPrice ?: 0
        // The total uses the same two-place half-up rounding as the unit price, but it is written
        // without a currency sign.
        bigBagPrice = BigDecimal(money.toString()).setScale(2, RoundingMode.HALF_UP)
        holder.tvPayMoney?.text = String.format("%s", bigBagPrice)
        //加载图片
        holder.ivHead?.let {
            // The URL is trimmed of surrounding whitespace before loading, and CircleCrop turns
            // the avatar into a circle.
            Glide.with(context).load(bean?.photoUrl?.trim()).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head)
                .into(it)
        }
        holder.tvName?.text = bean?.customerNickName ?: ""
        // The position is captured at bind time and sent with action code 1 and no extra
        // arguments.
        holder.cvContainLay?.setOnClickListener {
            listener?.onAdapterViewClick(position, 1, null, null)
        }
    }

    /**
     * Every view field is nullable, and each use goes through a safe call, so a view id missing
     * from the layout leaves that part of the row unfilled.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOrderNum: TextView? = null
        var tvStatus: TextView? = null
        var tvCount: TextView? = null
        var tvMoney: TextView? = null
        var ivImg: ImageView? = null
        var tvTitle: TextView? = null
        var tvSpec: TextView? = null
        var tvProductCount: TextView? = null
        var tvPayMoney: TextView? = null
        var cvContainLay: CardView? = null
        var ivHead: ImageView? = null
        var tvName: TextView? = null

        init {
            tvOrderNum = view.findViewById(R.id.tvOrderNum)
            tvStatus = view.findViewById(R.id.tvStatus)
            tvCount = view.findViewById(R.id.tvCount)
            tvMoney = view.findViewById(R.id.tvMoney)
            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvProductCount = view.findViewById(R.id.tvProductCount)
            tvPayMoney = view.findViewById(R.id.tvPayMoney)
            cvContainLay = view.findViewById(R.id.cvContainLay)
            ivHead = view.findViewById(R.id.ivHead)
            tvName = view.findViewById(R.id.tvName)
        }
    }
}
