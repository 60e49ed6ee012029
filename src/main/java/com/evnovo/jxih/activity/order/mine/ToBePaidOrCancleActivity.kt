/*
 * Shows one order that is either awaiting payment or cancelled. It loads the order's details and
 * payment methods from the server, and lets the user pay, cancel, copy the order number or open a
 * product. Each request is built in the shared MyParms.maps, posted with this activity as
 * listener, and the map is cleared straight after posting. Replies arrive in requestSuccess,
 * requestFailureData or requestFault, which switch on the action and work on the UI thread. Paying
 * runs from the pay button through PayChooseDialog, onDialogListener, PAY_APPLY and PayTools, and
 * the page closes itself in onResume after that.
 */
package com.evnovo.jxih.activity.order.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.adapter.MyOrderAdapter
import com.evnovo.jxih.adapter.OrderCouponAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.bean.PayAddrBean
import com.evnovo.jxih.bean.PayMentBean
import com.evnovo.jxih.dialog.OrderDialog
import com.evnovo.jxih.dialog.PayChooseDialog
import com.evnovo.jxih.dialog.PublicDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PayTools
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.math.BigDecimal

/**
 * 待支付
 */
@SuppressLint("SetTextI18n")
class ToBePaidOrCancleActivity : BaseActivity(), View.OnClickListener, OnDialogListener,
    onRequestResultListener, onAdapterAnyListener {

    /**
     * The order matters here. initView reads the intent extras that requestData sends, and
     * initData binds the lists that the replies later refill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_be_paid_view)
        initView()
        initData()
        initListener()
        requestData()
        requestPayment()
    }

    /**
     * Asks the server for the payment methods, with terminalType 3, and the reply fills payList.
     * The loading dialog is shown only when isShow is true, as on the retry from the pay button;
     * the call from onCreate shows none of its own.
     */
    private fun requestPayment(isShow: Boolean = false) {
        MyParms.maps["terminalType"] = 3
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PAYMENT_INQUIRY, MyParms.maps, this)
        // The map is shared by every request on this page, so it is emptied after each post; keys
        // left in it would go out with the next request.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * Loads the order by orderRecordNo and the user id stored under "userId". The PAY_INQUIRY
     * reply fills the header, countdown, store list and totals. isShow is not read, so the loading
     * dialog always shows.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["orderNo"] = orderRecordNo
        MyParms.maps["customerNo"] = SPUtils.spUtils[this, "userId", ""]
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this, MyParms.PAY_INQUIRY, MyParms.maps,
            this
        )
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * 1 means the order waits for payment. Any other value opens the page in its cancelled form:
     * the countdown row and bottom buttons are hidden and no timer is started.
     */
    var type = 1
    var downTimer: CountDownTimer? = null
    /**
     * Order number taken from the launching intent and used to load and cancel the order; paying
     * sends orderNo from the server reply instead.
     */
    var orderRecordNo: String? = null
    /**
     * Stores of the order, shared with orderAdapter; PAY_INQUIRY refills this same list in place.
     */
    var dataList: ArrayList<BePayBean>? = null
    var orderAdapter: MyOrderAdapter? = null

    /**
     * If the PARAMS extra is missing, type stays 1 and the page shows as awaiting payment.
     */
    override fun initView() {
        orderRecordNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        type = intent.getIntExtra(MyParms.PARAMS, 1)
        if (type == 1) {
            findViewById<TextView>(R.id.tvTitle).text = "待支付"
        } else {
            findViewById<TextView>(R.id.tvTitle).text = "已取消"
            findViewById<RelativeLayout>(R.id.rlTime).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlBottomLay).visibility = View.GONE
        }
    }

    var orderCouponAdapter: OrderCouponAdapter? = null

    override fun initData() {
        dataList = ArrayList()
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        orderAdapter = MyOrderAdapter(this, dataList)
        orderAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.rvList).adapter = orderAdapter

        val manager2 = LinearLayoutManager(this)
        manager2.orientation = RecyclerView.VERTICAL
        // listCoupon is declared further down, but as a property initializer it is already set
        // before onCreate runs, so the coupon adapter gets the same list that PAY_INQUIRY refills.
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        findViewById<RecyclerView>(R.id.rvCouponList).setLayoutManager(manager2)
        findViewById<RecyclerView>(R.id.rvCouponList).adapter = orderCouponAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.cancleBtn).setOnClickListener(this)
        findViewById<Button>(R.id.nowPayBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this)
    }

    /**
     * Opens the tapped product: position picks the store in dataList and data1 picks the sub-order
     * inside it. Products with productSource 2 open CommuneProductsDetailsActivity with the
     * product and store numbers; all others go through ClickToTarget with the same two values. A
     * non-Int data1 or an index out of range throws, is only printed, and the tap does nothing.
     */
    override fun onAdapterViewClick(position: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val po = data1 as Int
            val id = dataList?.get(position)?.subOrders?.get(po)?.productNo ?: ""
            val id2 = dataList?.get(position)?.storeNo ?: ""
            val isCommune = dataList?.get(position)?.subOrders?.get(po)?.productSource
            if (isCommune != null && isCommune == 2) {
                val intent = Intent(this, CommuneProductsDetailsActivity::class.java)
                intent.putExtra(MyParms.PARAMS, id)
                intent.putExtra(MyParms.PARAMS_OTHER, id2)
                startActivity(intent)
            } else ClickToTarget.tools.listClickToTarget(this, id, id2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback for the dialogs opened with this as listener. data1 1 cancels the order; data1 2
     * pays with position as the payType and data2 as the index in payList. Any other data1,
     * including a non-Int, is ignored.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as? Int) {
                1 -> {
                    MyParms.maps["customerNo"] = SPUtils.spUtils[this, "userId", ""]
                    MyParms.maps["orderNo"] = orderRecordNo
                    // Every cancellation from this page sends this same fixed reason.
                    MyParms.maps["reason"] = "不想要了"
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(
                        this, MyParms.ORDER_CANCEL, MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                2 -> {
                    // payIndex is passed to the next PayChooseDialog. A non-Int data2 throws here
                    // before any request is sent.
                    payIndex = data2 as Int
                    payType = position
                    // orderNo is set only by the PAY_INQUIRY reply, so until that reply arrives
                    // the user is asked to try again instead of paying.
                    if (TextUtils.isEmpty(orderNo))
                        Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                    else {
                        MyParms.maps["businessNo"] = orderNo
                        MyParms.maps["customerNo"] = SPUtils.spUtils[this, "userId", ""]
                        MyParms.maps["payType"] = payType
                        MyParms.maps["parOrg"] = 2
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(
                            this, MyParms.PAY_APPLY, MyParms.maps,
                            this
                        )
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> finish()
            R.id.cancleBtn -> OrderDialog(this, this).show()
            R.id.nowPayBtn -> {
                // isClickPay is never reset, so from now on every successful PAYMENT_INQUIRY reply
                // opens the chooser. With no methods loaded, the methods are fetched again, and
                // requestSuccess opens the chooser itself once they arrive, so one tap is enough.
                isClickPay = true
                if (payList.size != 0) PayChooseDialog(this, this, payList, payIndex).show() else {
                    Toast.makeText(applicationContext, "请先选择支付方式", Toast.LENGTH_SHORT).show()
                    requestPayment(true)
                }
            }
            R.id.ivCopy -> {
                // The copied text is the order number alone, without the "订单号：" prefix set when
                // the order loads.
                var str = findViewById<TextView>(R.id.tvOrderNum).text.toString()
                str = str.trim().removePrefix("订单号：").trim()
                PublicTools.tools.copyTxt(this, str)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Called once the order can no longer be paid, either expired or refused by PAY_APPLY. Only
     * cancelling stays possible, and the pay button text takes the white_40 color.
     */
    private fun setViewEnable() {
        findViewById<Button>(R.id.cancleBtn).isEnabled = true
        findViewById<Button>(R.id.nowPayBtn).isEnabled = false
        findViewById<Button>(R.id.nowPayBtn).setTextColor(resources.getColor(R.color.white_40))
    }

    /**
     * Single entry for every successful reply; the action string tells which request it answers.
     * finishLoad comes first so the loading dialog closes on every branch. Any exception while
     * parsing or filling views is only printed, leaving the page as it was.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                //获取支付方式
                if (action == MyParms.PAYMENT_INQUIRY) {
                    // A missing data array becomes an empty string before parsing. Only a
                    // non-empty list replaces payList; otherwise the failure toast shows and the
                    // old list stays.
                    val jArr: Any = body?.getJSONArray("data") ?: ""
                    val arr = JSON.parseArray(jArr.toString(), PayMentBean::class.java)
                    if (arr != null && arr.size != 0) {
                        payList.clear()
                        payList.addAll(arr)
                        // The first method becomes the default payType, replacing any earlier
                        // choice; payIndex is left as it was.
                        payType = payList[0].payType
                        if (isClickPay) PayChooseDialog(this, this, payList, payIndex).show()
                    } else Toast.makeText(
                        applicationContext,
                        "支付失败，请稍后重试",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else if (action == MyParms.PAY_APPLY) {
                    // Set for any PAY_APPLY success, whatever payType was chosen. When the page
                    // resumes, onResume sees it and closes the page.
                    isAliPay = true
                    // payType 1 and 2 take the "path" field of data, and any other type takes
                    // "appPayRequest". A missing field becomes an empty string that is still
                    // passed on.
                    PayTools.tools.payMethod(
                        this, payType, if (payType == 1 || payType == 2) body?.getJSONObject(
                            "data"
                        )?.getString(
                            "path"
                        ) ?: "" else body?.getJSONObject("data")
                            ?.getString("appPayRequest") ?: ""
                    )
                } else if (action == MyParms.ORDER_CANCEL) {
                    Toast.makeText(applicationContext, "取消订单成功", Toast.LENGTH_SHORT).show()
                    // RESULT_OK is set with the launching intent before the page closes.
                    setResult(RESULT_OK, intent)
                    finish()
                } else if (action == MyParms.PAY_INQUIRY) {
                    //订单地址
                    val jObj: Any = body?.getJSONObject("data")?.getJSONObject("orderMast") ?: ""
                    // A missing orderMast becomes an empty string before parsing; if no bean
                    // results, the header and countdown are left untouched.
                    val bean = JSON.parseObject(jObj.toString(), PayAddrBean::class.java)
                    bean?.let {
                        // This is the value PAY_APPLY sends as businessNo.
                        orderNo = it.orderNo
                        if (type == 1) {
                            val time = it.datPayExpire ?: ""
                            // An order with no expiry time is shown as expired at once.
                            if (TextUtils.isEmpty(time)) {
                                findViewById<TextView>(R.id.tvDownTime).text = "已到期"
                                setViewEnable()
                            } else {//时间差, 到期时间减去当前时间
                                val nowTime = System.currentTimeMillis()
                                // The Date2TimeStamp result is compared with currentTimeMillis, so
                                // the device clock decides how much time is left.
                                val payExTime = PublicTools.tools.Date2TimeStamp(time)
                                if (payExTime < nowTime) {
                                    findViewById<TextView>(R.id.tvDownTime).text = "已到期"
                                    setViewEnable()
                                } else {
                                    // The timer runs for exactly the time left and ticks once a
                                    // second. For example, an expiry 90 minutes away starts a
                                    // 5400000 ms timer.
                                    val downTime = payExTime - nowTime
                                    downTimer = object :
                                        CountDownTimer(downTime, 1000) {
                                        override fun onTick(millisUntilFinished: Long) {
                                            //计算出时间，毫秒转时分秒
                                            var millisUntilFinished = millisUntilFinished
                                            // The time left is peeled from the largest unit down.
                                            // 3725000 ms gives 0 days, 1 hour, 2 minutes and 5
                                            // seconds, shown as "1:02:05" because hours are not
                                            // zero-padded.
                                            val days = millisUntilFinished / (1000 * 60 * 60 * 24)
                                            millisUntilFinished -= days * (1000 * 60 * 60 * 24)
                                            val hours = (millisUntilFinished / (1000 * 60 * 60)).toInt()
                                            millisUntilFinished -= (hours * (1000 * 60 * 60)).toLong()
                                            val minutes = (millisUntilFinished / (1000 * 60)).toInt()
                                            millisUntilFinished -= (minutes * (1000 * 60)).toLong()
                                            val seconds = (millisUntilFinished / 1000).toInt()

                                            // Days are folded into the hours, which show only
                                            // when there are any: 125000 ms left shows "02:05",
                                            // and 1d 2h 3m 4s shows "26:03:04".
                                            findViewById<TextView>(R.id.tvDownTime)?.text =
                                                (if (days * 24 + hours > 0) "${days * 24 + hours}:" else "") + String.format(
                                                    "%s:%s",
                                                    if (minutes < 10) "0$minutes" else "" + minutes,
                                                    if (seconds < 10) "0$seconds" else "" + seconds
                                                )
                                        }

                                        // Marks the order expired in the same way as the branches
                                        // above when time runs out while the page is open.
                                        override fun onFinish() {
                                            findViewById<TextView>(R.id.tvDownTime).text = "已到期"
                                            setViewEnable()
                                        }
                                    }
                                    // The timer is kept in downTimer so onDestroy can cancel it;
                                    // without that, ticks would keep writing to the views of a
                                    // finished page.
                                    downTimer?.start()
                                }
                            }
                        }
                        findViewById<TextView>(R.id.tvOrderNum).text = "订单号：" + it.orderNo
                        findViewById<TextView>(R.id.tvName).text = it.contactPerson ?: "无"
                        findViewById<TextView>(R.id.tvPhone).text = it.mobile ?: "无"
                        // Missing address parts become empty strings, so gaps show up as extra
                        // spaces between the five parts.
                        findViewById<TextView>(R.id.tvAddr).text = String.format(
                            "%s %s %s %s %s",
                            it.addressProvince ?: "",
                            it.addressCity ?: "",
                            it.addressDistrict ?: "",
                            it.addressStreet ?: "",
                            it.addressDetail ?: ""
                        )
                    }

                    //获取支付商家
                    val jArr: Any = body?.getJSONObject("data")?.getJSONArray("stores") ?: ""
                    // The counts, prices, coupons, remarks, creation time and product list update
                    // only when the store list is non-empty; otherwise these views keep what they
                    // showed before.
                    val arr = JSON.parseArray(jArr.toString(), BePayBean::class.java)
                    arr?.let {
                        if (it.size > 0) {
                            // Total quantity across all stores. Sub-orders with num 2 and 1 in one
                            // store and 3 in another give "x6".
                            var count = 0
                            for (i in arr) {
                                i.subOrders?.let { its ->
                                    for (j in its) {
                                        count += j.num
                                    }
                                }
                            }
                            findViewById<TextView>(R.id.tvProductCount).text = "x$count"//商品总数量
                            // Money is rounded to two decimals, half up, and written without an
                            // exponent, so 12.5 shows as "¥12.50".
                            findViewById<TextView>(R.id.tvTotalPrice).text =
                                String.format("¥%s", BigDecimal(bean.productTotalPrice)
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())//商品总金额
                            findViewById<TextView>(R.id.tvFreightPrice).text =
                                String.format("¥%s", BigDecimal(bean.freightPrice)
                                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())//订单运费
                            // The coupon list is emptied before refilling; when orderCouponDisplay
                            // is null it stays empty.
                            listCoupon.clear()
                            bean.orderCouponDisplay?.let { its ->
                                listCoupon.addAll(its)
                                orderCouponAdapter?.notifyDataSetChanged()
                            }
                            //优惠券
                            if (bean.discountAmountTotal > 0) {
                                // The discount row appears only for a positive total discount,
                                // shown with a minus sign.
                                findViewById<RelativeLayout>(R.id.rlDiscountLay).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvDiscount).text =
                                    String.format(
                                        "-¥%s",
                                        BigDecimal(bean.discountAmountTotal).setScale(
                                            2,
                                            BigDecimal.ROUND_HALF_UP
                                        )
                                            .toPlainString()
                                    )
                            } else findViewById<RelativeLayout>(R.id.rlDiscountLay).visibility =
                                View.GONE
                            //商品总额
                            findViewById<TextView>(R.id.tvPriceCount).text =
                                "¥" + BigDecimal(bean.amtPayTotal).setScale(
                                    2,
                                    BigDecimal.ROUND_HALF_UP
                                )
                            // The amount to pay is shown without a currency sign, unlike the other
                            // amounts.
                            findViewById<TextView>(R.id.tvPayPrice).text =
                                BigDecimal(bean.amtPayTotal.toString())//实付款
                                    .setScale(
                                        2,
                                        BigDecimal.ROUND_HALF_UP
                                    ).toPlainString()
                            // Freight is written a second time, from the string form of
                            // freightPrice, and this text replaces the one set above.
                            findViewById<TextView>(R.id.tvFreightPrice).text =//运费
                                String.format(
                                    "¥%s",
                                    BigDecimal(bean.freightPrice.toString()).setScale(
                                        2,
                                        BigDecimal.ROUND_HALF_UP
                                    )
                                )
                            // Blank or missing remarks hide the whole remarks row.
                            if (bean.desc.isNullOrBlank()) findViewById<RelativeLayout>(
                                R.id.rlOrderRemarksLay
                            ).visibility =
                                View.GONE else {
                                findViewById<RelativeLayout>(R.id.rlOrderRemarksLay).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvRemarks).text = bean.desc ?: "无"
                            }
                            findViewById<TextView>(R.id.tvCreateTime).text = bean.datOrder ?: "无"

                            // Refilled in place so that orderAdapter, which holds the same list,
                            // shows the new stores.
                            dataList?.clear()
                            dataList?.addAll(it)
                            orderAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Listener for the PublicDialog shown when PAY_APPLY fails. It does not read its arguments:
     * every call sends the same ORDER_CANCEL request as choice 1 in onDialogListener. The reply
     * then closes the page with RESULT_OK.
     */
    private val dialogListener = object : OnDialogListener {
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            MyParms.maps["customerNo"] = SPUtils.spUtils[this@ToBePaidOrCancleActivity, "userId", ""]
            MyParms.maps["orderNo"] = orderRecordNo
            MyParms.maps["reason"] = "不想要了"
            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
            HttpRequest.httpRequest.postJsonRequest(
                this@ToBePaidOrCancleActivity, MyParms.ORDER_CANCEL, MyParms.maps,
                this@ToBePaidOrCancleActivity
            )
            MyParms.maps.clear()
            showLoadDialog()
        }

    }

    /**
     * A failed PAY_APPLY disables paying and offers to cancel, showing the server's message or a
     * default one. Any other failed request only shows its error, or an empty toast when there is
     * none.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PAY_APPLY) {
                setViewEnable()
                val text = error ?: "抱歉，商品信息发生已变更，不能继续支付，是否取消订单？"
                val dialog = PublicDialog(
                    this, dialogListener, content = text,
                    leftStr = "关闭", rightStr = "取消订单"
                )
                dialog.show()
            } else Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the loading dialog and shows the message; nothing is retried.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    var listCoupon = ArrayList<OrderCouponBean>()
    var payList = ArrayList<PayMentBean>()
    var isClickPay = false/*点击支付按钮*/
    var payIndex = 0/*当前支付方式*/
    /**
     * Stays -1 until the PAYMENT_INQUIRY reply or a chooser pick sets it; requestSuccess uses it
     * to choose between path and appPayRequest.
     */
    var payType = -1/*支付方式type*/
    var orderNo: String? = null/*订单号*/
    var isAliPay = false/*已调起支付*/


    private fun finishLoad() {
        disLoadDialog()
    }

    /**
     * After a PAY_APPLY success, the next resume posts "1" on the "myOrder" LiveEventBus channel
     * and closes the page, whether or not the payment went through. The flag is cleared first, so
     * this happens only once.
     */
    override fun onResume() {
        super.onResume()
        if (isAliPay) {
            LiveEventBus.get("myOrder", String::class.java).post("1")
            isAliPay = false
            this.finish()
        }
    }

    /**
     * Cancels the countdown, which would otherwise keep running after the page is gone, and
     * empties both lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataList?.clear()
        downTimer?.cancel()
        listCoupon.clear()
    }
}
