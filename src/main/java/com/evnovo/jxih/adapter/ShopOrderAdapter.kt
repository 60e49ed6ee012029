/*
 * Binds a list of order beans to RecyclerView rows, one inflated card per order showing order
 * number, status, product image, title, spec text, unit price, quantity and paid total.
 * onBindViewHolder reads the bean at the position, picks a status label, colour and click action
 * code from orderStatus, and loads the image with Glide. Card taps go to the listener set through
 * setAdapterClickListener, with the row position and the action code. cancelAllTimers walks
 * countDownMap and cancels each timer stored there.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.bean.ShopOrderBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * When listData is null, getItemCount reports zero rows.
 */
class ShopOrderAdapter(
    var context: Context,
    var listData: ArrayList<ShopOrderBean>?
) : RecyclerView.Adapter<ShopOrderAdapter.ViewHolder>() {

    /**
     * Stays null until setAdapterClickListener is called, so earlier taps reach nothing through
     * the safe call.
     */
    private var listener: onAdapterAnyListener? = null
    /**
     * Timers are keyed by int; cancelAllTimers reads this map.
     */
    private var countDownMap: SparseArray<CountDownTimer>? = SparseArray()

    /**
     * 取消倒计时的定时器
     */
    fun cancelAllTimers() {
        if (countDownMap == null) return
        val size = countDownMap!!.size()
        // SparseArray keys need not be contiguous, so each timer is fetched through keyAt(i)
        // rather than by index. Entries are cancelled but stay in the map.
        for (i in 0 until size) {
            val time = countDownMap!![countDownMap!!.keyAt(i)]
            time?.cancel()
        }
    }

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    /**
     * Looks up each child view once per inflated row, so recycled rows reuse the lookups. Every
     * field is nullable, and every access elsewhere uses a safe call.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var downTimer: CountDownTimer? = null//倒计时

        var tvOrderNum: TextView? = null//订单号
        var tvStatus: TextView? = null//状态
        var tvCount: TextView? = null//共多少件商品
        var tvMoney: TextView? = null//共计支付多少钱

        var ivImg: ImageView? = null//商品图片
        var tvTitle: TextView? = null//标题
        var tvSpec: TextView? = null//规格
        var tvProductMoney: TextView? = null//单价
        var tvProductCount: TextView? = null//件数

        var cvContainLay: CardView? = null

        init {
            tvOrderNum = view.findViewById(R.id.tvOrderNum)
            tvStatus = view.findViewById(R.id.tvStatus)
            tvCount = view.findViewById(R.id.tvCount)
            tvMoney = view.findViewById(R.id.tvMoney)

            ivImg = view.findViewById(R.id.ivImg)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSpec = view.findViewById(R.id.tvSpec)
            tvProductMoney = view.findViewById(R.id.tvProductMoney)
            tvProductCount = view.findViewById(R.id.tvProductCount)

            cvContainLay = view.findViewById(R.id.cvContainLay)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_shop_order_item_list_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = listData?.get(position)

        holder.tvOrderNum?.let {
            it.text = String.format("订单号：%s", bean?.orderNo)
        }

        // The four status values map to the action codes 2 to 5 passed to onAdapterViewClick. For
        // example, orderStatus 4 sets the orange label and a tap sends (position, 3, null, null).
        when (bean?.orderStatus) {
            2 -> {
                holder.tvStatus?.let {
                    it.text = "待发货"
                    it.setTextColor(it.context.resources.getColor(R.color.orange_fe))
                }

                holder.cvContainLay?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 2, null, null)
                }
            }
            4 -> {
                holder.tvStatus?.let {
                    it.text = "待收货"
                    it.setTextColor(it.context.resources.getColor(R.color.orange_fe))
                }

                holder.cvContainLay?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 3, null, null)
                }
            }
            8 -> {
                holder.tvStatus?.let {
                    it.text = "已完成"
                    it.setTextColor(it.context.resources.getColor(R.color.orange_fe))
                }

                holder.cvContainLay?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 4, null, null)
                }
            }
            16 -> {
                holder.tvStatus?.let {
                    it.text = "已取消"
                    it.setTextColor(it.context.resources.getColor(R.color.hui_ff6))
                }

                holder.cvContainLay?.setOnClickListener {
                    listener?.onAdapterViewClick(position, 5, null, null)
                }
            }
            else -> {
                // Holders are recycled, so any other status, or a null bean, clears the label and
                // click listener a previous order may have left on this row.
                holder.tvStatus?.text = ""
                holder.cvContainLay?.setOnClickListener(null)
            }
        }

        holder.ivImg?.let {
            // The trimmed URL is loaded, and the same mipmap is shown while loading and on
            // failure.
            Glide.with(context).load(bean?.productImgUrl?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6).into(it)
        }

        holder.tvTitle?.text = bean?.productTitle ?: ""

        try {
            val specList: List<SpecParamsBean>?

            val specJson: String? = if (bean != null) bean.ownFeat ?: "" else ""

            if (TextUtils.isEmpty(specJson)) {
                holder.tvSpec?.text = "无"

            } else {
                // ownFeat is parsed as a JSON array of SpecParamsBean. A parse exception is caught
                // below and also shows the fallback.
                specList = JSON.parseArray(specJson, SpecParamsBean::class.java)

                if (specList != null && specList.size > 0) {
                    val sb = StringBuffer()
                    for (specBean in specList) {
                        // Each entry adds "name:vals,". For example, entries (colour, red) and
                        // (size, L) build "colour:red,size:L,", and the deleteCharAt below drops
                        // the trailing comma.
                        sb.append("${specBean.paramName}:${specBean.vals},")
                    }
                    if (sb.isNotEmpty()) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    holder.tvSpec?.text = sb

                } else {
                    holder.tvSpec?.text = "无"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            holder.tvSpec?.text = "无"
        }

        holder.tvProductMoney?.let {
            // %s formats amtUnit through its string form, so no decimal rounding is applied here.
            it.text = String.format("¥%s", bean?.amtUnit)
        }

        holder.tvProductCount?.let {
            it.text = String.format("x%s", bean?.num)
        }

        // The total count reuses num, the same value shown as the row's quantity.
        holder.tvCount?.let {
            it.text = String.format("共%s件商品", bean?.num)
        }

        holder.tvMoney?.let {
            it.text = String.format("¥%s", bean?.amtPay)
        }
    }
}
