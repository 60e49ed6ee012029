/*
 * Renders the product rows of one group on the order submission screen, showing image, title,
 * spec, unit price, quantity, an optional self-buy price line and a notice strip. Taps on the
 * delete icon and on the reduce and add buttons go to one shared listener. The caller owns
 * listData and parentPosition, so each callback carries both the row index and the index of the
 * enclosing group, letting one listener serve several nested lists. isShowCoupon, true by default,
 * suppresses the self-buy price line.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.SubmitBean
import com.evnovo.jxih.iml.onAdapterAnyListener

import java.math.BigDecimal
import java.math.RoundingMode

class SubmitOrderInnerAdapter(
    var context: Context,
    var listData: ArrayList<SubmitBean.ProductListBean>,
    var parentPosition: Int,
    var listener: onAdapterAnyListener?,
    var isShowCoupon: Boolean = true
) :
    RecyclerView.Adapter<SubmitOrderInnerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_submit_order_inner_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData[position]

        // The URL is trimmed before loading, and the same mipmap serves as the placeholder while
        // loading and as the image after a failed load.
        holder.ivImg?.let {
            Glide.with(context).load(bean.attachmentUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }

        holder.tvDesc?.text = bean.productTitle ?: "无"
        holder.tvSpec?.text = bean.ownFeat ?: "无"
        //商品价
        holder.tvMoney?.text = BigDecimal(bean.priceSales).setScale(2,RoundingMode.HALF_UP).toPlainString()
        // %s formats the count whatever its type, so a count of 3 shows as "3".
        holder.tvCount?.text = String.format("%s", bean.count)

        val selfBuyPrice = bean.selfBuyRealPrice

        // The hand price shows only when it is positive and coupons are hidden; for example,
        // 45.678 with isShowCoupon false is rounded HALF_UP to two places and shown as 45.68.
        // INVISIBLE rather than GONE keeps the row's space reserved in both cases.
        if(selfBuyPrice>0&&!isShowCoupon){
            holder.tvHandPrice?.visibility = View.VISIBLE
            holder.tvHandPrice?.text = String.format("实际到手价%s", BigDecimal(selfBuyPrice).setScale(2,RoundingMode.HALF_UP).toPlainString())
        }else{
            holder.tvHandPrice?.visibility = View.INVISIBLE
        }

        val msg = bean.msg

        // A null or empty msg hides the notice strip; otherwise the message is shown and the
        // delete icon reports action code 1 for this row.
        if (TextUtils.isEmpty(msg)) {
            holder.rlNoSupportLay?.visibility = View.GONE
        } else {
            holder.rlNoSupportLay?.visibility = View.VISIBLE
            holder.tvMsg?.text = msg

            holder.ivDel?.setOnClickListener {
                listener?.onAdapterViewClick(position, parentPosition, 1, null)
            }
        }

        val canUseCoupon = bean.canUseCoupon

        // Only the value 2 reveals the tvNoUser label; any other value hides it.
        holder.tvNoUser?.visibility = if (canUseCoupon == 2) View.VISIBLE else View.GONE

        // Codes 2 and 3 distinguish the reduce and add buttons. The adapter never changes count
        // itself, so the listener must update listData and notify the adapter before the new
        // quantity appears.
        holder.tvReduce?.setOnClickListener {
            listener?.onAdapterViewClick(position, parentPosition, 2, null)
        }
        holder.tvAdd?.setOnClickListener {
            listener?.onAdapterViewClick(position, parentPosition, 3, null)
        }
    }

    /**
     * Each view is looked up once, when the holder is created, and stored as nullable. A layout
     * without one of these ids leaves that field null, and binding then skips it through the safe
     * calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImg: ImageView? = null
        var tvDesc: TextView? = null
        var tvSpec: TextView? = null
        var tvMoney: TextView? = null
        var tvCount: TextView? = null
        var rlNoSupportLay: RelativeLayout? = null
        var ivDel: ImageView? = null
        var tvMsg: TextView? = null
        var tvReduce: TextView? = null
        var tvAdd: TextView? = null
        var tvNoUser: TextView? = null
        var tvHandPrice:TextView? = null

        init {
            ivImg = view.findViewById(R.id.iv_img)
            tvDesc = view.findViewById(R.id.tv_desc)
            tvSpec = view.findViewById(R.id.tv_spec)
            tvMoney = view.findViewById(R.id.tv_money)
            tvCount = view.findViewById(R.id.tv_count)
            rlNoSupportLay = view.findViewById(R.id.rlNoSupportLay)
            ivDel = view.findViewById(R.id.ivDel)
            tvMsg = view.findViewById(R.id.tvMsg)
            tvReduce = view.findViewById(R.id.tv_reduce)
            tvAdd = view.findViewById(R.id.tv_add)
            tvNoUser = view.findViewById(R.id.tvNoUser)
            tvHandPrice = view.findViewById(R.id.tvHandPrice)

        }
    }
}
