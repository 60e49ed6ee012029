/*
 * Shows the user's shared products as a list of rows, each with a product image, a title with a
 * badge, share, view and deal counts, and a sale price rounded to two decimals. onBindViewHolder
 * reads one ShareProductBean from listData by position and fills the ViewHolder's views; a null
 * view is skipped. The code that PublicTools.tools.showTabl returns picks the badge and the prefix
 * of the title. Tapping a row sends its position to the listener from setAdapterClickListener. The
 * click handler reads the listener field when the tap happens, so a listener set after binding
 * still gets the call.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.ShareProductBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *
 * 我的分享
 */
class MyShareAdapter(var context: Context, var listData: ArrayList<ShareProductBean>) :
    RecyclerView.Adapter<MyShareAdapter.ViewHolder>() {
    /**
     * Stays null until setAdapterClickListener is called; until then, taps on a row are ignored.
     */
    private var listener: onAdapterAnyListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyShareAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_my_share_item_view, parent, false)
        return ViewHolder(view)
    }

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: MyShareAdapter.ViewHolder, position: Int) {
        val bean = listData[position]
        holder.ivImg?.let {
            Glide.with(context).load(bean.productImg?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(it)
        }
        // A null title is shown as "无", so the badge text always has something after it.
        val productTitle = bean.productTitle ?: "无"
        // Codes 1, 2 and 3 add a prefix label and a drawable to the title, and any other code
        // shows the plain title. The number passed to strAddDrawble matches the length of the
        // prefix label: 2 for "自营", 3 for "星辰客", 4 for "自营闪购".
        when (
            PublicTools.tools.showTabl(
                    bean.channel,
                    bean.sourceType, bean.haveStatus,
                    bean.merchantType
                )
        ) {
            1 ->
                holder.tvTitle?.text =
                    PublicTools.tools.strAddDrawble(context, 2, "自营 $productTitle", R.mipmap.self_zy)
            2 -> holder.tvTitle?.text = PublicTools.tools.strAddDrawble(context, 3, "星辰客 $productTitle", R.mipmap.xck_flag)
            3 -> holder.tvTitle?.text =
                PublicTools.tools.strAddDrawble(context, 4, "自营闪购 $productTitle", R.mipmap.zysg_flag)
            else -> holder.tvTitle?.text = productTitle
        }
        holder.tvShareCount?.text = "%s人分享".format(bean.shareNum)
        // Going through the price's string form gives BigDecimal the printed value. HALF_UP to two
        // places then turns 12.345 into "¥12.35" and 8 into "¥8.00".
        holder.tvMoney?.text =
            "¥%s".format(BigDecimal(bean.salePrice.toString()).setScale(2, RoundingMode.HALF_UP))
        holder.tvBrowseCount?.text = "浏览:%s".format(bean.browseNum)
        holder.tvDeal?.text = "成交:%s".format(bean.placeNum)

        // Sends the position captured at this bind, with 1 as the second argument and no extra
        // data.
        holder.rlLay?.setOnClickListener { listener?.onAdapterViewClick(position, 1, null, null) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //图
        var ivImg: ImageView? = view.findViewById(R.id.ivImg)
        //标题
        var tvTitle: TextView? = view.findViewById(R.id.tvTitle)

        //分享人数
        var tvShareCount: TextView? = view.findViewById(R.id.tvShareCount)

        //售价
        var tvMoney: TextView? = view.findViewById(R.id.tvMoney)
        //浏览
        var tvBrowseCount: TextView? = view.findViewById(R.id.tvBrowseCount)
        //成交
        var tvDeal: TextView? = view.findViewById(R.id.tvDeal)

        //整体
        var rlLay: RelativeLayout? = view.findViewById(R.id.rlLay)
    }
}
