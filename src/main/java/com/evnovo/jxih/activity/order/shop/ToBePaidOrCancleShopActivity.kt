/*
 * Shows one shop order that is either awaiting payment or cancelled, loading its details by order
 * number and filling in the header, address, avatar, per-store item list and price totals. Intent
 * extras set the order number and the mode before the first request. requestSuccess dispatches on
 * the action string, either rendering the loaded details or, after a price change, broadcasting on
 * the "shopOrder" bus and closing. For orders awaiting payment, a CountDownTimer runs until the
 * payment deadline and hides the timer row and the price-change button when it ends. Every request
 * fills the shared MyParms.maps, posts it, then clears it.
 */
package com.evnovo.jxih.activity.order.shop

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.OrderAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BePayBean
import com.evnovo.jxih.bean.ChangePriceBean
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.ShopPayCanBean
import com.evnovo.jxih.bean.ShopTopInfoBean
import com.evnovo.jxih.dialog.ChangePriceDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_to_be_paid_shop_view.*

import java.math.BigDecimal
import java.math.RoundingMode

class ToBePaidOrCancleShopActivity : BaseActivity(), View.OnClickListener, OnDialogListener, onRequestResultListener {
    /**
     * Receives results through OnDialogListener, since the ChangePriceDialog opened in onClick
     * gets this activity as its listener. Only position 1 sends anything. data2 is cast to the
     * list of OrderRecordsBean, and each record becomes a ChangePriceBean pairing its editPrice
     * with its recordNo. Any exception, including a failed cast, is printed and no request is
     * sent.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            if (position == 1) {
                // shopPayCanBean is only created by the price-change button, so without it there
                // is no order number to send.
                if (shopPayCanBean == null) return
                val sonList = data2 as List<OrderRecordsBean>
                val priceList: MutableList<ChangePriceBean> = ArrayList()
                for (recordBean in sonList) {
                    val bean = ChangePriceBean()
                    bean.amtPay = recordBean.editPrice
                    bean.orderRecordNo = recordBean.recordNo
                    priceList.add(bean)
                }
                MyParms.maps["customerNo"] = SPUtils.spUtils[this, "userId", ""]
                MyParms.maps["orderNo"] = shopPayCanBean?.orderNo
                MyParms.maps["storeNo"] = SPUtils.spUtils[this, MyParms.SHOP_NO, ""]
                MyParms.maps["orderPriceList"] = priceList
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                // The shared map is cleared right after posting, so each request must put in all
                // of its own keys again. The loading dialog shown next is dismissed by whichever
                // result callback arrives.
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ORDER_CHANGE_PRICE, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order number read from the intent in initView and sent as "orderNo" by requestData.
     */
    var recordNo: String? = null
    var storeNo: String? = null
    /**
     * Store groups shown by the adapter. This same list instance is handed to OrderAdapter, so
     * loaded groups are added to it and the adapter is notified, rather than the list being
     * replaced.
     */
    var dataList: ArrayList<BePayBean>? = null
    var orderAdapter: OrderAdapter? = null
    /**
     * Display mode from the intent: 1 shows the payment countdown, and 2 shows the cancelled state
     * with the timer and price-change button hidden.
     */
    var type = 1
    var detailsBean: ShopTopInfoBean? = null
    var shopPayCanBean: ShopPayCanBean? = null
    /**
     * Payment-deadline countdown. It is cancelled before a replacement starts and in onDestroy.
     */
    var downTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_be_paid_shop_view)
        // initView must run before requestData because it reads the order number that the request
        // sends. initData creates the list that requestSuccess appends to.
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // queryType defaults to 1 when the extra is missing, and only the value 2 adds
        // queryProductType = 1 to the request.
        val queryType = intent.getIntExtra(MyParms.PARAMS_FOUR, 1)
        if (queryType == 2) MyParms.maps["queryProductType"] = 1
        MyParms.maps["orderNo"] = recordNo
        MyParms.maps["storeNo"] = SPUtils.spUtils[this, MyParms.SHOP_NO, ""]
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_ORDER_MAINTENANCE, MyParms.maps, this)
        MyParms.maps.clear()
        // Results are handled inside runOnUiThread in every callback, because they may arrive off
        // the main thread.
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        recordNo = intent.getStringExtra(MyParms.PARAMS)
        storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        // Any value other than 1 or 2 leaves the title as set in the layout. requestSuccess only
        // starts a countdown when type is 1, so in mode 2 the hidden views stay hidden.
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        if (type == 1) {
            tvTitle.text = "待支付"
        } else if (type == 2) {
            tvTitle.text = "已取消"
            rlTime.visibility = View.GONE
            changeBtn.visibility = View.GONE
        }
    }

    override fun initData() {
        dataList = ArrayList()
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        orderAdapter = OrderAdapter(this, dataList)
        rvList.layoutManager = manager
        rvList.adapter = orderAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        changeBtn.setOnClickListener(this)
        ivCopy.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.changeBtn -> {
                // The button works only after the details and at least one store group have
                // loaded; otherwise a toast asks the user to try again later.
                if (detailsBean == null || dataList == null || dataList?.size as Int <= 0) {
                    Toast.makeText(applicationContext, "请稍后再试", Toast.LENGTH_SHORT).show()
                    return
                }
                // A fresh ShopPayCanBean is built on each click. Sub-orders from every store group
                // are flattened into one list, so the dialog lists every item regardless of its
                // store. A missing deadline falls back to "0".
                shopPayCanBean = ShopPayCanBean()
                shopPayCanBean?.orderNo = detailsBean?.orderNo
                shopPayCanBean?.datPayExpire = detailsBean?.datPayExpire ?: "0"
                val sonList: MutableList<OrderRecordsBean> = ArrayList()
                if (dataList != null) {
                    for (item in dataList!!) {
                        if (item.subOrders != null) {
                            for (sonItem in item.subOrders!!) {
                                val bean = OrderRecordsBean()
                                bean.productImgUrl = sonItem.productImgUrl
                                bean.productTitle = sonItem.productTitle
                                bean.ownFeat = sonItem.ownFeat
                                bean.amtAgency = sonItem.amtAgency
                                bean.amtSale = sonItem.amtSale
                                bean.amtUnit = sonItem.amtUnit
                                bean.num = sonItem.num
                                bean.recordNo = sonItem.recordNo
                                sonList.add(bean)
                            }
                        }
                    }
                }
                shopPayCanBean?.recordOrderList = sonList
                val stateDialog = ChangePriceDialog(this, shopPayCanBean!!, this)
                stateDialog.show()
            }
            R.id.ivCopy -> {
                val text: String = tvOrderNum.text.toString().trim().removePrefix("订单号：").trim()
                PublicTools.tools.copyTxt(this, text)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.ORDER_CHANGE_PRICE) {
                    Toast.makeText(applicationContext, "改价成功", Toast.LENGTH_SHORT).show()
                    // Posts "1" under the "shopOrder" key so subscribers can refresh, then closes
                    // this screen.
                    LiveEventBus.get("shopOrder", String::class.java).post("1")
                    finish()
                } else if (action == MyParms.STORE_ORDER_MAINTENANCE) {
                    val orderMast = body?.getJSONObject("data")?.getJSONObject("orderMast")
                    detailsBean = JSON.parseObject(orderMast.toString(), ShopTopInfoBean::class.java)
                    // If parsing gives no bean, the response is ignored and no view is filled; the
                    // loading dialog is already dismissed at this point.
                    if (detailsBean == null) return@runOnUiThread
                    val discountMoney = detailsBean?.couponAmount ?: 0.0
                    val isChange = detailsBean?.changePriceFlag
                    if (type == 1) {
                        // An empty deadline, or one already in the past, hides the timer row and
                        // the button. Otherwise the timer shows, and the button shows only when
                        // changePriceFlag is 1. For example, a deadline 90 s away gives times =
                        // 90,000 ms, ticking once per second.
                        val countDownTime = detailsBean?.datPayExpire ?: ""
                        if (TextUtils.isEmpty(countDownTime)) {
                            rlTime.visibility = View.GONE
                            changeBtn.visibility = View.GONE
                        } else {
                            val curTime = System.currentTimeMillis()
                            val stamp = PublicTools.tools.Date2TimeStamp(countDownTime)
                            if (stamp < curTime) {
                                rlTime.visibility = View.GONE
                                changeBtn.visibility = View.GONE
                            } else {
                                rlTime.visibility = View.VISIBLE
                                changeBtn.visibility = if (isChange == 1) View.VISIBLE else View.GONE
                                val times = stamp - curTime
                                // Cancelling first keeps a repeated load from leaving two timers
                                // writing to the same view.
                                downTimer?.cancel()
                                downTimer = object : CountDownTimer(times, 1000) {
                                    override fun onFinish() {
                                        // When the deadline passes, only the timer row and button
                                        // are hidden; the order details stay on screen.
                                        rlTime.visibility = View.GONE
                                        changeBtn.visibility = View.GONE
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        // Days are folded into the hours, which show only when
                                        // there are any. For example, 3,725,000 ms (1 h 2 min
                                        // 5 s) leaves surplus1 = 3,725,000 and surplus2 = 125,000,
                                        // so minutes = 2, seconds = 5 and the text is "1:02:05".
                                        val day = 24 * 60 * 60 * 1000
                                        val surplus1 = millisUntilFinished - millisUntilFinished / day * day

                                        val hour = 60 * 60 * 1000
                                        val surplus2 = surplus1 - surplus1 / hour * hour

                                        val minute = 60 * 1000
                                        val minutes = surplus2 / minute
                                        val seconds = (surplus2 - minutes * minute) / 1000
                                        if (tvDownTime != null) tvDownTime.text = (if (millisUntilFinished >= hour) "${millisUntilFinished / hour}:" else "") + String.format("%s:%s", if (minutes < 10) "0$minutes" else minutes, if (seconds < 10) "0$seconds" else seconds)
                                    }
                                }.start()
                            }
                        }
                    }
                    tvOrderNum.text = String.format("订单号：%s", detailsBean?.orderNo)
                    tvName.text = detailsBean?.contactPerson ?: "无"
                    tvPhone.text = detailsBean?.mobile ?: "无"
                    // The address parts are joined with no separators, and missing parts become
                    // empty strings.
                    val address = String.format("%s%s%s%s%s", detailsBean?.addressProvince ?: "", detailsBean?.addressCity
                            ?: "", detailsBean?.addressDistrict ?: "", detailsBean?.addressStreet
                            ?: "", detailsBean?.addressDetail ?: "")
                    tvAddress.text = address
                    // Skips the avatar load once the activity is finishing.
                    if (!isFinishing) {
                        Glide.with(this)
                                .load(detailsBean?.photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .placeholder(R.mipmap.default_circle_head)
                                .error(R.mipmap.default_circle_head)
                                .into(ivHead)
                    }
                    val data1 = body?.getJSONObject("data")
                    val storeList = data1?.getJSONArray("stores")
                    // A missing "stores" array is parsed from an empty string, which skips the
                    // whole totals block and leaves those views as the layout set them.
                    val list = JSON.parseArray((storeList ?: "").toString(), BePayBean::class.java)
                    if (list != null && list.size > 0) {
                        dataList?.addAll(list)
                        orderAdapter?.notifyDataSetChanged()
                        // The count sums num, and the price sums amtUnit × num in BigDecimal. For
                        // example, items (12.5 × 2) and (3 × 1) give a count of 3 and a price of
                        // 28.00.
                        var allCount = 0
                        var allPrice = BigDecimal(0)
                        for (item in list) {
                            if (item.subOrders != null) {
                                for (sonItem in item.subOrders!!) {
                                    allCount += sonItem.num
                                    val price = BigDecimal(sonItem.amtUnit).multiply(BigDecimal(sonItem.num))
                                    allPrice = allPrice.add(price)
                                }
                            }
                        }
                        tvProductCount.text = String.format("x%s", allCount)
                        // Rounded HALF_UP to two places, so 28 shows as "¥28.00" and 28.005 shows
                        // as "¥28.01".
                        tvPriceCount.text = String.format("¥%s", allPrice.setScale(2, RoundingMode.HALF_UP))
                        tvPriceFree.text = String.format("¥%s", BigDecimal(detailsBean?.freightPrice.toString()).setScale(2, RoundingMode.HALF_UP))

                        //折扣总额
                        val discountAmountTotal = detailsBean?.discountAmountTotal ?: 0.0
                        // The discount-total row appears only for a positive amount; a missing
                        // amount counts as 0.0 and hides the row.
                        if (discountAmountTotal > 0) {
                            rlDisMoneyLay.visibility = View.VISIBLE
                            tvDiscount.text = String.format("-¥%s", BigDecimal(discountAmountTotal).setScale(2, RoundingMode.HALF_UP))
                        } else {
                            rlDisMoneyLay.visibility = View.GONE
                        }

                        // The coupon row follows the same rule using couponAmount, read earlier as
                        // discountMoney. Going through toString keeps 0.1 as "0.10" instead of its
                        // binary expansion.
                        if (discountMoney > 0) {
                            rlDiscountLay.visibility = View.VISIBLE
                            tvDisMoney.text = String.format("-¥%s", BigDecimal(discountMoney.toString()).setScale(2, RoundingMode.HALF_UP))
                        } else {
                            rlDiscountLay.visibility = View.GONE
                        }

                        // A missing profit shows as "¥0.00".
                        tvProfitCount.text = String.format("¥%s", BigDecimal(detailsBean?.totalProfit ?: 0.0).setScale(2, RoundingMode.HALF_UP))
                    }

                    // These fields are filled even when no store list came back.
                    tvRemarks.text = String.format("%s", detailsBean?.desc ?: "无")
                    tvCreateTime.text = detailsBean?.datOrder ?: "无"
                    tvPruName.text = detailsBean?.customerNickName ?: ""
                }
            } catch (e: Exception) {
                // Any exception while parsing or filling is printed and the loading dialog is
                // dismissed. Views filled before the failure keep their new values.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message shows an empty toast.
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only dismisses the loading dialog; it is called from every result path.
     */
    fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (downTimer != null) {
            downTimer?.cancel()
            downTimer = null
        }
        dataList?.clear()
    }
}
