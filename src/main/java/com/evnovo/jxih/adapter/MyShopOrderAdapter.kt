/*
 * Binds a list of shop orders into cards, one card per MyOrderBean, and reports user actions
 * through a single onAdapterAnyListener as an integer action code plus the adapter position.
 * onBindViewHolder picks the status label, colour, visible button layouts and click codes from
 * orderStatus, then fills the discount, freight and total amounts. It also hands the order's
 * records to a nested MyShopOrderInnerAdapter. Only unpaid orders (status 1) with a future expiry
 * get a per-holder CountDownTimer, which is stored both on the holder and in countDownMap. The
 * owner should call cancelAllTimers when the list goes away so that no timer keeps ticking.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.MyOrderBean
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the order list by reference, so callers change listData and then notify the adapter; a
 * null list simply shows zero rows.
 */
class MyShopOrderAdapter(
    var context: Context,
    var listData: ArrayList<MyOrderBean>?
) : RecyclerView.Adapter<MyShopOrderAdapter.ViewHolder>() {

    // 保存各 item 的倒计时
    private val countDownMap = SparseArray<CountDownTimer>()

    /**
     * 停止所有倒计时
     */
    fun cancelAllTimers() {
        // Walks the SparseArray by index and resolves each key with keyAt, cancelling every stored
        // timer; entries are cancelled but not removed from the map.
        for (i in 0 until countDownMap.size()) {
            val cd = countDownMap.get(countDownMap.keyAt(i))
            cd?.cancel()
        }
    }

    /**
     * Every click handler below reads this field when the click happens, so a listener set after
     * binding still receives clicks, and clicks are ignored while it is null.
     */
    private var listener: onAdapterAnyListener? = null

    fun setAdapterClickListener(listener: onAdapterAnyListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyShopOrderAdapter.ViewHolder {
        // Passes false for attachToRoot because RecyclerView attaches the item view itself.
        var view = LayoutInflater.from(context).inflate(R.layout.adapter_my_shop_order_item_list_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder is never asked for a position in
        // that case.
        return listData?.size ?: 0
    }

    /**
     * Runs in three stages: the status switch sets the buttons and click codes, then the money
     * rows are filled, then the nested product list is attached. Every click lambda captures the
     * position at bind time rather than reading it when the click happens.
     */
    override fun onBindViewHolder(holder: MyShopOrderAdapter.ViewHolder, position: Int) {
        var data = if (listData != null) listData!![position] else null
        //复用 holder 时先停止原有的倒计时
        holder.downTimer?.cancel()
        // This local listData shadows the adapter's field for the rest of the method and holds the
        // order's records, or an empty list when the order or its records are null.
        var listData = data?.orderRecords ?: ArrayList<OrderRecordsBean>()
        //订单编号
        holder.tvOrderNum?.text = String.format("订单号：%s", data?.orderNo ?: "")
        //判断订单状态，根据状态管理下方操作按钮
        when (data?.orderStatus) {
            // Refunded, cancelled, awaiting-receipt and awaiting-shipment (32, 16, 4, 2) all hide
            // the three button layouts and differ only in colour and card click code: 8, 7, 5 and
            // 4 respectively.
            32 -> {
                holder.tvStatus?.text = "已退款"
                //设置退款的颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.hui_ff0))
                //卡片按钮
                holder.flBtnLay?.visibility = View.GONE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.GONE

                //退款状态下单击卡片
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 8, null, null)
                        }
                    }
                })
            }
            16 -> {
                //已取消状态
                holder.tvStatus?.text = "已取消"
                //设置取消的特殊颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.orange_fe))
                //卡片按钮
                holder.flBtnLay?.visibility = View.GONE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.GONE

                //取消状态下单击卡片
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 7, null, null)
                        }
                    }
                })
            }
            4 -> {
                //待收货状态
                holder.tvStatus?.text = "待收货"
                //设置待收货的特殊颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.orange_fe))
                //卡片按钮
                holder.flBtnLay?.visibility = View.GONE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.GONE

                //待收货状态下单击卡片
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 5, null, null)
                        }
                    }
                })
            }
            // Completed orders show the card button frame and the finish layout; the card reports
            // 6 and the add-to-cart button reports 9.
            8 -> {
                //已完成状态
                holder.tvStatus?.text = "已完成"
                //设置已完成的颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.orange_fe))
                //卡片按钮
                holder.flBtnLay?.visibility = View.VISIBLE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.VISIBLE

                //已完成状态下单击卡片
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 6, null, null)
                        }
                    }
                })

                //加入购物车
                holder.addCarBtn?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 9, null, null)
                        }
                    }
                })

                //已完成状态下，设置评价按钮的状态
                var commentStatus = data!!.commentStatus
                // commentStatus 3 hides the evaluate button, 1 labels it for writing a review with
                // code 10, and 2 labels it for viewing the review with code 11.
                if (commentStatus == 3) {
                    //评价全部完成时，隐藏评价按钮
                    holder.evaluateBtn?.visibility = View.GONE
                } else {
                    holder.evaluateBtn?.visibility = View.VISIBLE
                    if (commentStatus == 1) {
                        holder.evaluateBtn?.text = "评价"
                        holder.evaluateBtn?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (listener != null) {
                                    listener!!.onAdapterViewClick(position, 10, null, null)
                                }
                            }
                        })
                    } else if (commentStatus == 2) {
                        holder.evaluateBtn?.text = "查看评价"
                        holder.evaluateBtn?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (listener != null) {
                                    listener!!.onAdapterViewClick(position, 11, null, null)
                                }
                            }
                        })
                    }
                }
            }
            2 -> {
                //待发货状态
                holder.tvStatus?.text = "待发货"
                //设置待发货的颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.orange_fe))
                //卡片按钮
                holder.flBtnLay?.visibility = View.GONE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.GONE

                //待发货状态下单击卡片
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 4, null, null)
                        }
                    }
                })
            }
            // Unpaid orders are the only case that creates a timer; every failure path in the try
            // block hides all three button layouts.
            1 -> {
                //进入订单支付逻辑(仅待支付显示倒计时)
                holder.tvStatus?.text = "待支付"
                //设置待支付颜色
                holder.tvStatus?.setTextColor(holder.tvStatus!!.context.resources.getColor(R.color.red_ffe))

                try {
                    var orderTime = data?.datPayExpire ?: ""
                    // A null or empty expiry string is treated as no payment window.
                    if (TextUtils.isEmpty(orderTime)) {
                        holder.flBtnLay?.visibility = View.GONE
                        holder.rlTimeBtnLay?.visibility = View.GONE
                        holder.llFinishBtnLay?.visibility = View.GONE

                    } else {
                        var currTime = System.currentTimeMillis()
                        // Any exception raised here, including the one thrown by !! on a null
                        // result, is handled by the catch below, which hides the buttons.
                        var payTime =
                            PublicTools.getTools().Date2TimeStamp(orderTime)!!.toLong()
                        // An expiry exactly equal to now takes the else path and starts a timer
                        // with zero remaining time, which finishes at once.
                        if (payTime < currTime) {
                            //支付时间已过，隐藏按钮
                            holder.flBtnLay?.visibility = View.GONE
                            holder.rlTimeBtnLay?.visibility = View.GONE
                            holder.llFinishBtnLay?.visibility = View.GONE
                        } else {
                            holder.flBtnLay?.visibility = View.VISIBLE
                            holder.rlTimeBtnLay?.visibility = View.VISIBLE
                            holder.llFinishBtnLay?.visibility = View.GONE

                            // Remaining milliseconds until expiry, e.g. expiry 1,000,125,000 minus
                            // now 1,000,000,000 gives a 125,000 ms timer.
                            var effecTime = payTime - currTime
                            //取消该 holder 上原有的倒计时
                            if (holder.downTimer != null) {
                                holder.downTimer?.cancel()
                            }
                            // Ticks roughly once per second and updates tvEffecTime; the anonymous
                            // object captures this holder, so the cancel at the top of
                            // onBindViewHolder is what stops it from writing into a recycled card.
                            holder.downTimer = object : CountDownTimer(effecTime, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    //一天的毫秒数
                                    val day = 1000 * 60 * 60 * 24
                                    //一小时的毫秒数
                                    val hour = 1000 * 60 * 60
                                    //一分钟的毫秒数
                                    val min = 1000 * 60
                                    // Worked trace: 3,725,000 ms gives 0 days and 1 hour, leaving
                                    // 125,000 ms, which is 2 minutes and 5 seconds, so the text is
                                    // "02:05". Days and hours are computed but are not shown.
                                    var lastTime = millisUntilFinished

                                    //去掉整天
                                    var lastDay = lastTime / day
                                    lastTime = lastTime - lastDay * day
                                    //去掉整小时
                                    var lastHour = lastTime / hour
                                    lastTime = lastTime - lastHour * hour
                                    //剩余分钟
                                    var lastMin = lastTime / min
                                    //剩余秒
                                    var lastSec = (lastTime - lastMin * min) / 1000
                                    //以 分:秒 展示
                                    holder.tvEffecTime?.text = String.format(
                                        "%s:%s",
                                        if (lastMin < 10) "0" + lastMin else lastMin,
                                        if (lastSec < 10) "0" + lastSec else lastSec
                                    )
                                }

                                // On expiry the card hides every button layout but keeps the
                                // unpaid label and colour.
                                override fun onFinish() {
                                    //倒计时结束，隐藏按钮
                                    holder.flBtnLay?.visibility = View.GONE
                                    holder.rlTimeBtnLay?.visibility = View.GONE
                                    holder.llFinishBtnLay?.visibility = View.GONE

                                }
                            }
                            // The timer is then stored under the tvEffecTime hash code, or the
                            // position if that view is missing, so rebinding the same holder
                            // replaces its earlier map entry instead of adding another.
                            holder.downTimer?.start()

                            //记录倒计时，便于统一取消
                            countDownMap.put(
                                if (holder.tvEffecTime != null) holder.tvEffecTime.hashCode() else position,
                                holder.downTimer
                            )

                            //取消订单按钮操作
                            holder.leftBtn?.setOnClickListener(object : View.OnClickListener {
                                // Reports code 1 when the left button in the countdown layout is
                                // pressed.
                                override fun onClick(v: View?) {

                                    if (listener != null) {
                                        listener!!.onAdapterViewClick(
                                            position,
                                            1,
                                            null,
                                            null
                                        )
                                    }
                                }
                            })
                            //支付订单按钮操作
                            holder.rightBtn?.setOnClickListener(object : View.OnClickListener {
                                // Reports code 2 when the right button in the countdown layout is
                                // pressed.
                                override fun onClick(v: View?) {
                                    if (listener != null) {
                                        listener!!.onAdapterViewClick(
                                            position,
                                            2,
                                            null,
                                            null
                                        )
                                    }
                                }
                            })
                        }
                    }
                } catch (e: Exception) {
                    // Shares the hide-everything outcome with the empty-expiry and past-expiry
                    // paths.
                    e.printStackTrace()
                    holder.flBtnLay?.visibility = View.GONE
                    holder.rlTimeBtnLay?.visibility = View.GONE
                    holder.llFinishBtnLay?.visibility = View.GONE
                }
                //将卡片单击事件统一单独处理
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    // The card click (code 3) is set after the try block, so an unpaid card stays
                    // clickable even when parsing failed or the window has closed.
                    override fun onClick(v: View?) {
                        if (listener != null) {
                            listener!!.onAdapterViewClick(position, 3, null, null)
                        }
                    }
                })
            }
            else -> {
                //默认全部统一处理
                holder.tvStatus?.text = ""
                //卡片按钮
                holder.flBtnLay?.visibility = View.GONE
                //倒计时布局
                holder.rlTimeBtnLay?.visibility = View.GONE
                //完成后布局
                holder.llFinishBtnLay?.visibility = View.GONE
                //其他状态下，单击卡片不做处理
                holder.cvLat?.setOnClickListener(object : View.OnClickListener {
                    // An empty handler replaces any listener left over from a previous bind of
                    // this recycled holder.
                    override fun onClick(v: View?) {

                    }
                })
            }
        }
        //开始显示优惠券、运费等相关信息
        var productPrice = 0.00
        // Adds num times amtSale for each record, e.g. 2 × 10.5 + 1 × 3.0 = 24.0. The sum is only
        // used to decide whether rlOtherLay is shown.
        if (listData != null) {
            //累计订单内商品金额
            for (sub in listData) {
                productPrice += sub.num * sub.amtSale
            }
        }

        var couponPrice = data?.couponAmount ?: 0.00
        // The discount row appears only for a strictly positive coupon amount; zero or a missing
        // value hides it.
        if (couponPrice > 0.00) {
            //显示优惠
            holder.llDiscountLay?.visibility = View.VISIBLE
            // BigDecimal is built from the double's decimal text and then rounded half-up to
            // 2 places. For example, 5.0 shows as "5.00" and 3.456 shows as "3.46".
            var price = BigDecimal.valueOf(couponPrice).setScale(2, RoundingMode.HALF_UP).toString()
            holder.tvDiscount?.text = String.format("%s", price)
        } else {
            //不显示优惠
            holder.llDiscountLay?.visibility = View.GONE
        }
        var freightPrice = data?.freightPrice ?: 0.00
        if (freightPrice > 0.00) {
            //显示运费
            holder.llFreightLay?.visibility = View.VISIBLE
            // This BigDecimal shadows the double freightPrice only inside this block, formatted
            // the same way as the coupon amount, e.g. 6.0 becomes "6.00".
            var freightPrice =
                BigDecimal.valueOf(freightPrice).setScale(2, RoundingMode.HALF_UP)
            holder.tvFreight?.text = String.format("%s", freightPrice)
        } else {
            //不显示运费
            holder.llFreightLay?.visibility = View.GONE
        }
        //判断子项包含相关逻辑处理
        if (freightPrice > 0.00 || productPrice > 0.00) {
            //其他任意一个大于0.00，显示子产品所属布局
            holder.rlOtherLay?.visibility = View.VISIBLE
        } else {
            // The condition above uses the outer double freightPrice and the record sum. The total
            // price shown next is formatted like the coupon, and the paid total is built from the
            // string form of amtPayTotal.
            holder.rlOtherLay?.visibility = View.GONE
        }
        //商品总价
        holder.tvTotalPrice?.text =  String.format("%s", BigDecimal.valueOf( data?.productTotalPrice ?: 0.00 ).setScale(2, RoundingMode.HALF_UP))
        //订单总金额
        holder.tvMoney?.text =  String.format("%s", BigDecimal( (data?.amtPayTotal).toString() ).setScale(2, RoundingMode.HALF_UP))


        //开始展示相关产品信息
        var adapter = MyShopOrderInnerAdapter(context, listener, listData )
        // A new inner adapter and layout manager are built on every bind, sharing this adapter's
        // listener so that product clicks reach the same callback.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // Forwards touches on the nested list to the card's onTouchEvent so that taps on products
        // trigger the card's click code; the touch is consumed (true) when the card view is
        // missing.
        holder.rvList?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                //列表的触摸事件交给卡片处理
                return holder.cvLat?.onTouchEvent(event) ?: true
            }
        });
        // Set after the touch listener, replacing any adapter and layout manager from a previous
        // bind of this holder.
        holder.rvList?.setLayoutManager(layoutManager)
        holder.rvList?.setAdapter(adapter)
    }


    /**
     * Caches every view lookup once per inflated item. Every view field is nullable, and every use
     * in onBindViewHolder goes through ?. or a null check, so a view missing from the layout
     * leaves that feature unset rather than failing.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOrderNum: TextView? = null
        var tvStatus: TextView? = null
        var rvList: RecyclerView? = null
        var tvMoney: TextView? = null
        var leftBtn: Button? = null
        var rightBtn: Button? = null
        var llTimeLay: LinearLayout? = null
        var tvEffecTime: TextView? = null
        //倒计时Timer
        var downTimer: CountDownTimer? = null
        var cvLat: CardView? = null
        var flBtnLay: FrameLayout? = null
        //加入购物车
        var addCarBtn: TextView? = null
        //评价布局
        var llFinishBtnLay: LinearLayout? = null
        //评价按钮
        var evaluateBtn: TextView? = null


        //优惠金额显示
        var llDiscountLay: LinearLayout? = null
        var tvDiscount: TextView? = null
        //运费显示
        var llFreightLay: LinearLayout? = null
        var tvFreight: TextView? = null
        //总价显示
        var tvTotalPrice: TextView? = null
        var rlOtherLay: RelativeLayout? = null
        //倒计时布局
        var rlTimeBtnLay: RelativeLayout?=null
        /**
         * Looks up each id in the layout inflated by onCreateViewHolder; the status text lives
         * under tvOrderStatus while the field is named tvStatus.
         */
        init {
            tvOrderNum = view.findViewById(R.id.tvOrderNum)
            tvStatus = view.findViewById(R.id.tvOrderStatus)
            rvList = view.findViewById(R.id.rvList)
            tvMoney = view.findViewById(R.id.tvMoney)
            leftBtn = view.findViewById(R.id.leftBtn)
            rightBtn = view.findViewById(R.id.rightBtn)
            llTimeLay = view.findViewById(R.id.llTimeLay)
            rlTimeBtnLay = view.findViewById(R.id.rlTimeBtnLay)
            tvEffecTime = view.findViewById(R.id.tvEffecTime)
            cvLat = view.findViewById(R.id.cvLat)
            flBtnLay = view.findViewById(R.id.flBtnLay)
            //加入购物车
            addCarBtn = view.findViewById(R.id.addCarBtn)
            //评价布局
            llFinishBtnLay = view.findViewById(R.id.llFinishBtnLay)
            evaluateBtn = view.findViewById(R.id.evaluateBtn)

            //每个订单优惠金额
            llDiscountLay = view.findViewById(R.id.llDiscountLay)
            tvDiscount = view.findViewById(R.id.tvDiscount)
            llFreightLay = view.findViewById(R.id.llFreightLay)
            tvFreight = view.findViewById(R.id.tvFreight)
            tvTotalPrice = view.findViewById(R.id.tvTotalPrice)
            rlOtherLay = view.findViewById(R.id.rlOtherLay)
        }
    }
}
