/*
 * Runs the order checkout screen: it re-prices the items passed in the intent, picks a delivery
 * address, loads freight, coupon discounts, payment channels, a notice banner and free insurance,
 * then places the order and starts payment. Every server call fills the shared MyParms.maps
 * buffer, posts it with this activity as the callback, and clears it, and all replies come back
 * through requestSuccess keyed by action. The usual chain is RESELECT_STORE, then FREIGHT_PRICE
 * once both an address and items exist, then COUPON_PRICES while isGetCouponPrice is set.
 * Submitting chains CUSTOMER_ORDER into PAY_APPLY, and onResume then opens the payment result
 * screen.
 */
package com.evnovo.jxih.activity.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.coupon.MyCouponListActivity
import com.evnovo.jxih.activity.other.AddressManagerActivity
import com.evnovo.jxih.adapter.SubmitOrderAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.CheckedProductBean
import com.evnovo.jxih.bean.CostBean
import com.evnovo.jxih.bean.CouponLimitBean
import com.evnovo.jxih.bean.DeliveryBean
import com.evnovo.jxih.bean.DisCouponBean
import com.evnovo.jxih.bean.ExpressFeeBean
import com.evnovo.jxih.bean.FreeInsuranceBean
import com.evnovo.jxih.bean.LimitBean
import com.evnovo.jxih.bean.MyRedBean
import com.evnovo.jxih.bean.PayMentBean
import com.evnovo.jxih.bean.PlaceOrderBean
import com.evnovo.jxih.bean.SubmitBean
import com.evnovo.jxih.dialog.ExpressFeeDialog
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.dialog.PayChooseDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PayTools
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.ContainsEmojiEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.UUID

/**
 * Acts as its own click listener, adapter callback, network callback and payment-dialog listener,
 * so all user events and server replies land in the methods below and share the mutable fields
 * that follow.
 */
class SubmitOrderActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnDialogListener {
    /**
     * Items grouped by store, as returned by RESELECT_STORE; each SubmitBean holds its own
     * productList of lines, and the adapter, freight and order payloads are all built from this
     * nested list.
     */
    var productList: MutableList<SubmitBean>? = null
    var submitOrderAdapter: SubmitOrderAdapter? = null
    /**
     * Payment channel code: -1 until PAYMENT_INQUIRY returns, then set to the first channel's
     * payType or to the one picked in the dialog.
     */
    var payType = -1
    var addressBean: AddressBean? = null
    /**
     * One entry per freight template that matched at least one item line, built in the
     * FREIGHT_PRICE reply and shown by ExpressFeeDialog.
     */
    var costList: ArrayList<CostBean>? = null
    /**
     * Total freight from the last FREIGHT_PRICE reply; it is added to every displayed total.
     */
    var expressFee = BigDecimal(0)
    var orderSource = 1
    var payRecordNo: String? = null
    /**
     * When true the chosen coupon is sent with requests and lines are priced at priceSales; when
     * false an empty coupon is sent and a positive selfBuyRealPrice is used instead.
     */
    var isShowCoupon = true
    var couponNo: String? = null
    var couponType = 0
    /**
     * Direct reduction of the coupon picked on the coupon screen; calProductTotalPrice(true)
     * subtracts it from the item total.
     */
    var disMoney = 0.00
    var payList = ArrayList<PayMentBean>()
    /**
     * Position of the selected channel in payList, passed back into PayChooseDialog so it reopens
     * with the same row selected.
     */
    var payIndex = 0
    /**
     * Set once the order is accepted and payment is started; onResume reads it to move on to the
     * result screen.
     */
    var isPay = false
    /**
     * Set after returning from the address screen so the ADDRESS_LIST reply keeps the previously
     * chosen address instead of the default one.
     */
    var isChooseBack = false
    /**
     * Tells the next FREIGHT_PRICE reply to follow up with a COUPON_PRICES request; the reply
     * clears it, so one request is made per time it is set.
     */
    var isGetCouponPrice = true
    /**
     * Set when the pay row is tapped, so the PAYMENT_INQUIRY reply opens the channel dialog
     * directly.
     */
    var isClickPay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_order_view)
        // initView must run first because it reads orderSource and couponNo from the intent before
        // initData can start address-based requests.
        initView()
        initData()
        initListener()
        // Products, notice and payment channels are requested in parallel; their replies may
        // arrive in any order, which is why requestData checks for both address and items.
        requestProduct()
        requestNotice()
        requestPayment()
    }

    private fun requestProduct(isShow: Boolean = true) {
        // A missing extra becomes an empty string, so the non-null assertion below cannot fail.
        val productStr = if (intent.getStringExtra(MyParms.PARAMS) == null) "" else intent.getStringExtra(MyParms.PARAMS)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        MyParms.maps["productList"] = productStr!!
        // Defaults to 2 when the intent does not carry the extra; the same value is sent again
        // with COUPON_PRICES.
        MyParms.maps["isYhgPage"] = intent.getIntExtra(MyParms.PARAMS_FIVE, 2)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.RESELECT_STORE, MyParms.maps, this)
        // Clearing right after posting keeps keys from this request out of the next one that uses
        // the shared buffer.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    private fun requestPayment(isShow: Boolean = false) {
        // The terminal type is a fixed value sent with every channel inquiry; the reply fills
        // payList.
        MyParms.maps["terminalType"] = 3
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PAYMENT_INQUIRY, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    private fun requestNotice() {
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.INFORM_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
    }

    private fun requestInsurance(listSpu: ArrayList<String>) {
        // The sku numbers come from the RESELECT_STORE reply; the answer decides whether the free
        // insurance row is shown.
        MyParms.maps["skuNoList"] = listSpu
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.FREE_INSURANCE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    private fun requestAddrList() {
        // The customer number comes from stored preferences and falls back to an empty string when
        // no user id is saved.
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "") as String
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ADDRESS_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        // Unlike the other requests, this always shows the loading dialog.
        showLoadDialog()
    }

    /**
     * Requests freight for the current address and items. It returns quietly until both an address
     * and a non-empty product list exist, so whichever of ADDRESS_LIST or RESELECT_STORE finishes
     * second is the call that actually sends FREIGHT_PRICE.
     */
    override fun requestData(isShow: Boolean) {
        if (addressBean == null) return
        if (productList == null || productList!!.size == 0) return
        val deliveryList = ArrayList<DeliveryBean>()
        // Flattens the grouped items into one DeliveryBean per line with its freight template,
        // count, spec and source; store grouping is not sent.
        productList?.forEach { product ->
            product.productList?.let { list ->
                list.forEach { pl ->
                    val delivery = DeliveryBean()
                    delivery.freightTemplateNo = pl.templateNo
                    delivery.num = pl.count
                    delivery.specsNo = pl.specsNo
                    delivery.productSource = pl.productSource
                    deliveryList.add(delivery)
                }
            }
        }
        // Each address field falls back to an empty string when the address or the field is null.
        MyParms.maps["codAddress"] = addressBean?.addressNo ?: ""
        MyParms.maps["province"] = addressBean?.addressProvince ?: ""
        MyParms.maps["city"] = addressBean?.addressCity ?: ""
        MyParms.maps["district"] = addressBean?.addressDistrict ?: ""
        MyParms.maps["street"] = addressBean?.addressStreet ?: ""
        MyParms.maps["entranceType"] = 1
        // Sends an empty coupon when coupons are switched off, so freight is priced without one.
        MyParms.maps["couponNo"] = if (isShowCoupon) couponNo else ""
        MyParms.maps["paramList"] = deliveryList
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.FREIGHT_PRICE, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "提交订单"
        // Defaults to 1 when the intent carries no order source; an initial coupon number may also
        // be passed in.
        orderSource = intent.getIntExtra(MyParms.PARAMS_OTHER, 1)
        couponNo = intent.getStringExtra(MyParms.PARAMS_FOUR)
    }

    private fun getAddrInfo() {
        try {
            if (addressBean != null) {
                // Joins province, city, district, street and detail with single spaces, using an
                // empty string for any missing part.
                val addStr = String.format("%s %s %s %s %s", addressBean?.addressProvince
                        ?: "", addressBean?.addressCity ?: "", addressBean?.addressDistrict
                        ?: "", addressBean?.addressStreet ?: "", addressBean?.addressDetail ?: "")
                // A default address (addressDefault == 1) is shown with a marker prefix and the
                // default-address drawable.
                if (addressBean?.addressDefault != null && addressBean?.addressDefault == 1) {
                    findViewById<TextView>(R.id.tvAddress).text =
                            PublicTools.tools.strAddDrawble(this, 1, "默 $addStr", R.mipmap.adr_default)
                } else {
                    findViewById<TextView>(R.id.tvAddress).text = addStr
                }
                // Hides the choose-address placeholder and shows the filled address block; the
                // ADDRESS_LIST reply does the reverse when no address is left.
                findViewById<RelativeLayout>(R.id.rlChooseLay).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llAdrLay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvName).text = addressBean?.contactPerson ?: ""
                findViewById<TextView>(R.id.tvPhone).text = addressBean?.mobile ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses an address passed in the intent as JSON when present; otherwise, or when it parses to
     * null, fetches the address list and lets its reply pick one.
     */
    override fun initData() {
        val strAddress = intent.getStringExtra(MyParms.PARAMS_VALUE)
        if (!TextUtils.isEmpty(strAddress)) {
            try {
                addressBean = JSONObject.parseObject(strAddress, AddressBean::class.java)
                if (addressBean == null) {
                    requestAddrList()
                } else {
                    getAddrInfo()
                    // This usually runs before the products have loaded, so requestData returns
                    // early here and freight is requested later from the RESELECT_STORE reply.
                    requestData()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            requestAddrList()
        }
    }

    /**
     * Asks the server for the coupon-adjusted price of the current items; with no items it writes
     * zero amounts locally and sends nothing.
     */
    private fun requestPreAmount() {
        if (productList == null || productList!!.size <= 0) {
            findViewById<TextView>(R.id.tvDisMoney).text = String.format("-¥%s", 0.00)
            findViewById<TextView>(R.id.tvTotalPrice).text = String.format("%s", 0.00)
            return
        }
        MyParms.maps["orderSource"] = orderSource
        MyParms.maps["couponId"] = if (isShowCoupon) couponNo else ""
        MyParms.maps["isYhgPage"] = intent.getIntExtra(MyParms.PARAMS_FIVE, 2)
        // The checked-products payload is the flattened item list, the same one passed to the
        // coupon screen.
        MyParms.maps["checkedProducts"] = getCheckProductList()
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.COUPON_PRICES, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Flattens every store's lines into CheckedProductBeans carrying count, sale price, product,
     * spec and source; returns an empty list when productList is null.
     */
    private fun getCheckProductList(): ArrayList<CheckedProductBean> {
        val list = ArrayList<CheckedProductBean>()
        productList?.forEach { s ->
            val l = s.productList
            l?.forEach { product ->
                val checkedProductBean = CheckedProductBean()
                checkedProductBean.count = product.count
                checkedProductBean.priceSales = product.priceSales
                checkedProductBean.productNo = product.productNo
                checkedProductBean.specsNo = product.specsNo
                checkedProductBean.productSource = product.productSource
                list.add(checkedProductBean)
            }
        }
        return list
    }

    /**
     * Recomputes the item count, the gross price at priceSales (priceB) and the payable item price
     * (price). The payable total is written only when isCal is true, so callers that expect a
     * server price later pass false.
     */
    private fun calProductTotalPrice(isCal: Boolean = false) {
        var price = BigDecimal(0)
        var priceB = BigDecimal(0)
        var count = 0
        var disTotal = 0.00
        productList?.let {
            it.forEach { p ->
                p.productList?.let { l ->
                    l.forEach { product ->
                        count += product.count
                        if (isShowCoupon) {
                            // With the coupon on, every line is priced at priceSales. With it off,
                            // a positive selfBuyRealPrice replaces priceSales. For example, 2
                            // items at priceSales 10 and selfBuyRealPrice 8 give price 16, priceB
                            // 20 and disTotal 4.
                            price = price.add(BigDecimal(product.count).multiply(BigDecimal(product.priceSales)))
                        } else {
                            // Coupon off: a positive selfBuyRealPrice replaces priceSales for both
                            // the payable price and the accumulated self-buy discount.
                            price = price.add(BigDecimal(product.count).multiply(BigDecimal(if (product.selfBuyRealPrice > 0) product.selfBuyRealPrice else product.priceSales)))
                            disTotal+=product.count*(if (product.selfBuyRealPrice > 0) product.priceSales - product.selfBuyRealPrice else 0.00)
                        }
                        priceB = priceB.add(BigDecimal(product.count).multiply(BigDecimal(product.priceSales)))
                    }
                }
            }
        }
        // The discount row appears only when the self-buy prices produced a positive saving.
        if (disTotal>0){
            findViewById<LinearLayout>(R.id.llDiscountLay).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tvDiscountMoney).text=String.format("￥%s】",BigDecimal(disTotal).setScale(2,BigDecimal.ROUND_HALF_UP))
        }else{
            findViewById<LinearLayout>(R.id.llDiscountLay).visibility= View.GONE
        }
        findViewById<TextView>(R.id.tvCount).text = String.format("x%s", count)
        // The price line always shows the gross amount at priceSales, rounded half up to two
        // places.
        findViewById<TextView>(R.id.tvPrice).text = String.format("¥%s", priceB.setScale(2, RoundingMode.HALF_UP))
        if (isCal) {
            val priceDecimal = BigDecimal(disMoney)
            // When the item price exceeds the coupon reduction, total = price - disMoney +
            // freight; e.g. price 100, disMoney 20, freight 8 gives 88.00. Otherwise the items are
            // charged 0.01, so price 15 with disMoney 20 and freight 8 gives 8.01.
            if (price.compareTo(priceDecimal) > 0) {
                findViewById<TextView>(R.id.tvTotalPrice).text = price.subtract(priceDecimal).add(expressFee).setScale(2, RoundingMode.HALF_UP).toString()
            } else {
                findViewById<TextView>(R.id.tvTotalPrice).text = expressFee.add(BigDecimal(0.01)).setScale(2, RoundingMode.HALF_UP).toString()
            }
        }
    }

    /**
     * Routes all clickable rows and buttons to onClick, which dispatches by view id.
     */
    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAdrLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFeeLay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlPayLay).setOnClickListener(this)
        findViewById<Button>(R.id.newPayBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChooseLay).setOnClickListener(this)
        findViewById<ImageView>(R.id.tvYwen).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDisLay).setOnClickListener(this)
    }

    /**
     * Called by PayChooseDialog with the channel code as position and its list index as data2.
     * payIndex is assigned first, so if the cast fails the exception is printed before payType
     * changes.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            payIndex = data2 as Int
            payType = position
            setPayImg()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPayImg() {
        // Channel codes 1 and 2 show the WeChat Pay icon and label, 3 Alipay, 4 and 5 the UnionPay
        // QuickPass one; any other code leaves the row unchanged.
        when (payType) {
            1, 2 -> {
                findViewById<ImageView>(R.id.ivPay).setImageResource(R.mipmap.wx_pay)
                findViewById<TextView>(R.id.tvArrow).text = "微信支付"
            }
            3 -> {
                findViewById<ImageView>(R.id.ivPay).setImageResource(R.mipmap.zfb_pay)
                findViewById<TextView>(R.id.tvArrow).text = "支付宝支付"
            }
            4, 5 -> {
                findViewById<ImageView>(R.id.ivPay).setImageResource(R.mipmap.ysf_pay)
                findViewById<TextView>(R.id.tvArrow).text = "云闪付支付"
            }

        }
    }

    /**
     * Adapter callback: data2 picks the action (1 removes a line, 2 decrements, 3 increments),
     * data1 is the store index in productList and postion is the line index inside that store.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data2 as Int) {
                1 -> {//清除商品
                    val addIndex = (data1 as Int)

                    // The spec number is read before removal so the matching freight entry can be
                    // found afterwards.
                    val specsNo = productList?.get(addIndex)?.productList?.get(postion)?.specsNo
                    //移除商品
                    productList?.get(addIndex)?.productList?.removeAt(postion)
                    if (productList != null) {
                        // A store whose last line was just removed is dropped as well, so no empty
                        // group stays in the list.
                        if (productList!![addIndex].productList != null && productList!![addIndex].productList!!.size == 0) {
                            productList?.removeAt(addIndex)
                        }
                    }
                    submitOrderAdapter?.notifyDataSetChanged()

                    //刷新运费
                    if (costList != null && costList!!.size > 0) {
                        // Removes the first freight info entry with the removed spec from each
                        // template; the loop breaks right after remove, so the list is not changed
                        // while it is still being iterated.
                        costList!!.forEach { cost ->
                            cost.infoList?.let {
                                for (info in it) {
                                    if (specsNo == info.specsNo) {
                                        cost.infoList!!.remove(info)
                                        break
                                    }
                                }
                            }
                        }
                        // The shown freight is the sum of costPrice over all templates still in
                        // costList, e.g. 5.00 and 8.00 give ¥13.00, until the FREIGHT_PRICE reply
                        // replaces it.
                        var feeTotal = 0.00
                        costList?.forEach { cost ->
                            feeTotal += cost.costPrice
                        }
                        findViewById<TextView>(R.id.tvExpressFee).text = String.format("¥%s", BigDecimal(feeTotal).setScale(2, BigDecimal.ROUND_HALF_UP))
                    } else {
                        //没有运费
                        findViewById<RelativeLayout>(R.id.rlFeeLay).isEnabled = false
                        findViewById<TextView>(R.id.tvExpressFee).text = "¥0.00"
                    }
                    //刷新合计
                    calProductTotalPrice()
                    judgePayEnable()
                    // Set before requesting freight so the freight reply also fetches a fresh
                    // coupon price for the reduced item list.
                    isGetCouponPrice = true
                    requestData(true)
                }
                2, 3 -> {//加减运算
                    val addIndex = (data1 as Int)
                    // A missing line defaults to count 1 and limit 0; limit 0 means no purchase
                    // limit.
                    var countNumber = productList?.get(addIndex)?.productList?.get(postion)?.count ?: 1
                    val limitNum = productList?.get(addIndex)?.productList?.get(postion)?.limitNum ?: 0
                    if (data2 == 2) {
                        // The count never goes below 1; removing a line is done through action 1.
                        if (countNumber == 1) return
                        countNumber--
                    } else {
                        if (limitNum == 0) {
                            countNumber++
                        } else
                            if (++countNumber > limitNum) {
                                Toast.makeText(applicationContext, String.format("该商品限售%s件", limitNum), Toast.LENGTH_SHORT).show()
                                return
                            }
                    }
                    // The new count is written back into the shared bean, so the adapter, freight
                    // and order payloads all see it.
                    productList?.get(addIndex)?.productList?.get(postion)?.count = countNumber
                    submitOrderAdapter?.notifyDataSetChanged()
                    var count = 0
                    var priceB = BigDecimal(0)
                    productList?.forEach { p ->
                        p.productList?.forEach { productListBean ->
                            count += productListBean.count
                            priceB = BigDecimal(productListBean.count).multiply(BigDecimal(productListBean.priceSales))
                        }
                    }
                    findViewById<TextView>(R.id.tvCount).text = String.format("x%s", count)
                    // Freight is re-requested with the new counts, and the flag set next makes
                    // that reply refresh the coupon price too.
                    requestData(true)
                    isGetCouponPrice = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.llAdrLay, R.id.rlChooseLay -> {
                // Both the address block and the placeholder open the address manager in selection
                // mode; the result returns under request code 666.
                startActivityForResult(Intent(this, AddressManagerActivity::class.java).apply { putExtra(MyParms.PARAMS, 2) }, 666)
            }
            R.id.rlFeeLay -> {
                if (addressBean == null) {
                    Toast.makeText(applicationContext, "请先选择收货地址", Toast.LENGTH_SHORT).show()
                    return
                }
                // The fee dialog needs the breakdown from a FREIGHT_PRICE reply; without it the
                // user is asked to retry.
                if (costList != null && costList!!.size > 0) {
                    ExpressFeeDialog(this, costList!!).show()
                } else {
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.rlPayLay -> {
                isClickPay = true
                // If channels have not loaded yet, they are fetched again with a loading dialog,
                // and because isClickPay is set the reply opens the dialog itself.
                if (payList.size == 0) {
                    Toast.makeText(applicationContext, "正在获取支付通道请稍后", Toast.LENGTH_SHORT).show()
                    requestPayment(true)
                } else {
                    PayChooseDialog(this, this, payList, payIndex).show()
                }
            }
            R.id.newPayBtn -> {
                toOrderFirst()
            }
            R.id.rlDisLay -> {
                // Opens the coupon list in selection mode with the flattened items as JSON so it
                // can tell which coupons apply; the choice returns under request code 777.
                startActivityForResult(Intent(this, MyCouponListActivity::class.java).apply { putExtra(MyParms.PARAMS, 2);putExtra(MyParms.PARAMS_VALUE,JSON.toJSONString(getCheckProductList())) }, 777)
            }
            R.id.tvYwen -> {
                // The help link is the insurance URL stored on the insurance row's tag by the
                // FREE_INSURANCE reply.
                startActivity(Intent(this, MyWebActivity::class.java).putExtra(MyParms.PARAMS, findViewById<RelativeLayout>(R.id.rlInsuranceLay).tag.toString()))
            }
        }
    }

    /**
     * Checks that an address is chosen and that payment channels have loaded before building the
     * order; it does not check which channel is selected.
     */
    private fun toOrderFirst() {
        if (addressBean == null) {
            Toast.makeText(applicationContext, "请先选择收货地址", Toast.LENGTH_SHORT).show()
            return
        }
        if (payList.size == 0) {
            Toast.makeText(applicationContext, "请先选择支付方式", Toast.LENGTH_SHORT).show()
            return
        }
        placeAnOrder()
    }

    /**
     * Builds and sends the order, but only when items exist and none of them carries a server
     * message that blocks purchase.
     */
    private fun placeAnOrder() {
        if (productList != null && productList!!.size > 0) {
            val checkBoxBuyList = ArrayList<SubmitBean.ProductListBean>()
            productList?.forEach {
                checkBoxBuyList.addAll(it.productList!!)
            }
            //不能购买商品
            if (checkBoxBuyList.filter { !(it.msg ?: "").isNullOrBlank() || (it.msg?.length
                            ?: 0) > 0 }.isNotEmpty()) {
                Toast.makeText(applicationContext, "商品不支持购买", Toast.LENGTH_SHORT).show()
                return
            }

            val editText: ContainsEmojiEditText = findViewById(R.id.etRemarks)
            // The buyer's remark is trimmed before sending; an empty remark is sent as an empty
            // string.
            val remarksStr = editText.editableText.toString().trim()
            //下单商品组
            val plist = ArrayList<PlaceOrderBean>()
            // One PlaceOrderBean per line, carrying the store number from its group together with
            // the line's own spec, template, source, share customer and reference numbers.
            productList?.forEach { p ->
                val l = p.productList
                l?.forEach { product ->
                    val placeOrderBean = PlaceOrderBean()
                    placeOrderBean.num = product.count
                    placeOrderBean.storeNo = p.storeNo
                    placeOrderBean.specsNo = product.specsNo
                    placeOrderBean.freightTemplateNo = product.templateNo
                    placeOrderBean.productSource = product.productSource
                    placeOrderBean.shareCustomerNo = product.shareCustomerNo
                    placeOrderBean.refNoList = product.refNoList
                    plist.add(placeOrderBean)
                }
            }

            MyParms.maps["couponType"] = couponType
            MyParms.maps["couponNo"] =if (isShowCoupon) couponNo else "" //优惠券编号
            MyParms.maps["leaveMsg"] = remarksStr //留言
            MyParms.maps["addressNo"] = addressBean?.addressNo ?: "" //编号
            MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "") //会员no
            // Both the order total and the pay total are read from the displayed total text, so
            // that view must already hold the latest freight- and coupon-adjusted amount.
            MyParms.maps["orderAmtTotal"] = findViewById<TextView>(R.id.tvTotalPrice).text.toString().trim()//订单总金额
            MyParms.maps["payAmtTotal"] = findViewById<TextView>(R.id.tvTotalPrice).text.toString().trim()//支付总金额
            MyParms.maps["orderSource"] = orderSource //订单来源
            // A fresh random UUID is sent with each submission.
            MyParms.maps["sn"] = UUID.randomUUID().toString() //序号
            MyParms.maps["productList"] = plist
            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CUSTOMER_ORDER, MyParms.maps, this)
            MyParms.maps.clear()
            showLoadDialog()
        } else {
            Toast.makeText(applicationContext, "运费查询失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Handles the two pickers started from onClick: 666 for the address manager and 777 for the
     * coupon list. Results other than RESULT_OK change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            666 -> {
                try {
                    // 返回判断
                    if (resultCode == Activity.RESULT_OK) {
                        // Returning from the address screen resets coupon use and asks the next
                        // freight reply to refresh the coupon price.
                        isChooseBack = true
                        isShowCoupon = true
                        isGetCouponPrice = true
                        // A local with the same name shadows the field; the field is reached
                        // through this.addressBean below.
                        var addressBean: AddressBean? = null
                        if (data != null && data.extras != null) {
                            val bundle = data.extras
                            addressBean = bundle!!.getParcelable(MyParms.PARAMS_OTHER)
                        }
                        if (addressBean != null) {
                            // Compares the returned address number with the current one, and
                            // enables the submit button again only when the address actually
                            // changed.
                            if (addressBean.addressNo != if (this.addressBean == null) null else this.addressBean!!.addressNo) {
                                //切换地址后处理提交按钮样式
                                findViewById<Button>(R.id.newPayBtn).isEnabled = true
                                findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.red_to_light_red_shape)
                            }
                            this.addressBean = addressBean
                            getAddrInfo()
                            requestData(true)
                        } else {
                            // No address came back, so the list is reloaded; with isChooseBack set
                            // its reply looks for the previously chosen number and clears the
                            // address when it is gone.
                            requestAddrList()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            777 -> {
                try {
                    // 返回判断
                    if (resultCode == Activity.RESULT_OK) {
                        // A null intent or a missing extra gives null, which is treated as
                        // clearing the coupon.
                        val redBean = if (data == null) null else data.getParcelableExtra<MyRedBean>(MyParms.PARAMS)
                        if (redBean != null) {
                            findViewById<LinearLayout>(R.id.llDiscountLay).visibility = View.GONE
                            isShowCoupon = true
                            // A chosen coupon becomes the one sent with freight and order
                            // requests, and its direct reduction is kept for local totals.
                            couponNo = "${redBean.couponId}"
                            couponType = 1
                            disMoney = redBean.directReduceValue
                            findViewById<TextView>(R.id.tvDisMoney).text = String.format("-¥%s",BigDecimal(redBean.discountedPrices).setScale(2, BigDecimal.ROUND_HALF_UP))
                            // The total shown is the coupon screen's totalPrices plus the current
                            // freight, e.g. 90 plus 10 gives 100.00.
                            findViewById<TextView>(R.id.tvTotalPrice).text = String.format("%s", BigDecimal(redBean.totalPrices).add(expressFee).setScale(2, BigDecimal.ROUND_HALF_UP))
                            requestData(true)
                        } else {
                            // Clearing the coupon switches to self-buy pricing and recomputes the
                            // total locally with no reduction; the flag makes the next freight
                            // reply fetch a server price.
                            isShowCoupon = false
                            isGetCouponPrice = true
                            couponType = 0
                            disMoney = 0.00
                            findViewById<TextView>(R.id.tvDisMoney).text = String.format("-¥%s", 0.00)
                            calProductTotalPrice(true)
                        }
                    }
                    // Runs for every result of 777, including cancel, so the adapter's coupon
                    // display always follows isShowCoupon.
                    submitOrderAdapter?.setShowCoupon(isShowCoupon)
                    submitOrderAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Enables the submit button only when items exist and none carries a blocking msg; the same
     * msg check is repeated in placeAnOrder.
     */
    private fun judgePayEnable() {
        if (productList == null || productList!!.size == 0) {
            findViewById<Button>(R.id.newPayBtn).isEnabled = false
            findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.hui_shape)
            return
        }
        val checkBoxBuyList = ArrayList<SubmitBean.ProductListBean>()
        productList?.forEach {
            checkBoxBuyList.addAll(it.productList!!)
        }
        val b = checkBoxBuyList.filter { !(it.msg ?: "").isNullOrBlank() || (it.msg?.length
                ?: 0) > 0 }.isNotEmpty()
        if (b) {//不能购买
            findViewById<Button>(R.id.newPayBtn).isEnabled = false
            findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.hui_shape)
        } else {
            findViewById<Button>(R.id.newPayBtn).isEnabled = true
            findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.red_to_light_red_shape)
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Replies are handled on the UI thread; any exception is printed and the loading dialog is
        // closed.
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.RESELECT_STORE -> {
                        // changeFlag 2 is answered with a dialog after the list is rebuilt.
                        val changeFlag = body?.getIntValue("changeFlag")
                        productList = JSON.parseArray((body?.getJSONArray("dataList") ?: "").toString(), SubmitBean::class.java)
                        if (productList != null && productList!!.size > 0) {
                            val specList = ArrayList<String>()
                            productList?.forEach {
                                it.productList?.forEach { plist ->
                                    specList.add(plist.specsNo ?: "")
                                }
                            }
                            // A new adapter is created for every reply, bound to the fresh
                            // productList.
                            submitOrderAdapter = SubmitOrderAdapter(this, productList!!)
                            submitOrderAdapter?.setAdapterClickListener(this)
                            val layoutManager = LinearLayoutManager(this)
                            layoutManager.orientation = LinearLayoutManager.VERTICAL
                            val rvList = findViewById<RecyclerView>(R.id.rvList)
                            rvList.layoutManager = layoutManager
                            rvList.adapter = submitOrderAdapter
                            submitOrderAdapter?.notifyDataSetChanged()
                            // Freight is requested now that items exist; it is skipped inside
                            // requestData if no address has been chosen yet.
                            requestData()
                            // Count and gross price are shown straight away; the payable total
                            // comes later from the freight and coupon replies.
                            calProductTotalPrice()
                            requestInsurance(specList)
                            if (changeFlag != null && changeFlag == 2) {
                                FinishDialog(this, this.onDialogListener).apply {
                                    show()
                                    setShowData("部分商品因下单店铺绑定，订单下单店铺修改为默认店铺", "已知晓")
                                }
                            }
                        }
                    }
                    MyParms.PAYMENT_INQUIRY -> {
                        val dataList = JSON.parseArray((body?.getJSONArray("data") ?: "").toString(), PayMentBean::class.java)
                        if (dataList == null || dataList.size == 0) {
                            Toast.makeText(applicationContext, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        } else {
                            payList.clear()
                            payList.addAll(dataList)
                            // The first channel becomes the default, while payIndex keeps its
                            // previous value.
                            payType = payList[0].payType
                            setPayImg()
                            // isClickPay stays set after this, so later channel replies also open
                            // the dialog.
                            if (isClickPay) PayChooseDialog(this, this, payList, payIndex).show()
                        }
                    }
                    MyParms.COUPON_PRICES -> {
                        // Applies the server's coupon choice, replacing any coupon number and type
                        // held locally.
                        val dis = JSON.parseObject((body?.getJSONObject("data") ?: "").toString(), DisCouponBean::class.java)
                        if (dis != null) {
                            couponType = dis.couponType
                            couponNo = dis.couponId
                            isShowCoupon = true
                            val disTotal = dis.selfBuyTotalDiscountAmount.toDouble()
                            // When the server reports a self-buy discount the coupon display is
                            // switched off, and calProductTotalPrice then prices lines at
                            // selfBuyRealPrice.
                            if (dis.selfBuyTotalDiscountAmount > 0){
                                isShowCoupon = false
                                submitOrderAdapter?.setShowCoupon(isShowCoupon)
                                submitOrderAdapter?.notifyDataSetChanged()
                            }
                            // selfBuyDiscountType 2 fills the discount row with merchant texts and
                            // 3 with member texts and colours; any other value hides the row.
                            when (dis.selfBuyDiscountType) {
                                2 -> {//商家尊享优惠
                                    findViewById<LinearLayout>(R.id.llDiscountLay).visibility= View.VISIBLE
                                    findViewById<TextView>(R.id.tvDiscountTitle).text="商家尊享优惠"
                                    findViewById<TextView>(R.id.tvDiscountName).text="【商家购买自有品牌商品"
                                    findViewById<TextView>(R.id.tvFracture).text=String.format("享受%s折,已优惠",dis.selfBuyDiscountRatio)
                                    findViewById<TextView>(R.id.tvDiscountMoney).text= String.format("￥%s】",BigDecimal(disTotal).setScale(2, BigDecimal.ROUND_HALF_UP))
                                }
                                3 -> {//会员尊享优惠
                                    findViewById<LinearLayout>(R.id.llDiscountLay).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.llDiscountLay).background= ContextCompat.getDrawable(this, R.drawable.orange_fff8_shape)
                                    findViewById<TextView>(R.id.tvDiscountTitle).text="会员尊享优惠"
                                    findViewById<TextView>(R.id.tvDiscountTitle).setTextColor(ContextCompat.getColor(this, R.color.black_3))
                                    findViewById<TextView>(R.id.tvDiscountName).text="【会员购买自有品牌商品"
                                    findViewById<TextView>(R.id.tvDiscountName).setTextColor(ContextCompat.getColor(this, R.color.hui_66))
                                    findViewById<TextView>(R.id.tvFracture).text=String.format("享受%s折,已优惠",dis.selfBuyDiscountRatio)
                                    findViewById<TextView>(R.id.tvDiscountMoney).text= String.format("￥%s】",BigDecimal(disTotal).setScale(2, BigDecimal.ROUND_HALF_UP))
                                    findViewById<TextView>(R.id.tvDiscountMoney).setTextColor(ContextCompat.getColor(this, R.color.orange_fe))
                                }
                                else -> {
                                    findViewById<LinearLayout>(R.id.llDiscountLay).visibility = View.GONE
                                }
                            }

                            findViewById<TextView>(R.id.tvDisMoney).text = String.format("-¥%s", BigDecimal(dis.discountedPrices).setScale(2, BigDecimal.ROUND_HALF_UP).toString())
                            // The total is the server's totalPrices plus whatever freight is
                            // currently held in expressFee.
                            findViewById<TextView>(R.id.tvTotalPrice).text = BigDecimal(dis.totalPrices).add(expressFee).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                        } else {
                            isShowCoupon = false
                        }
                    }
                    MyParms.FREE_INSURANCE -> {
                        val insurance = JSON.parseObject((body?.getJSONObject("productFreeInsurance") ?: "").toString(), FreeInsuranceBean::class.java)
                        if (insurance == null) {
                            findViewById<RelativeLayout>(R.id.rlInsuranceLay).visibility = View.GONE
                        } else {
                            // The row is shown only for insuranceStatus 2; the name is shown, the
                            // apply URL goes on the text's tag and the info URL on the row's tag
                            // for the help click and onResume.
                            if (insurance.insuranceStatus == 2) {
                                findViewById<RelativeLayout>(R.id.rlInsuranceLay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvInsurance).text = insurance.productInsuranceName ?: ""
                                findViewById<TextView>(R.id.tvInsurance).tag = insurance.applyInsuranceUrl ?: ""
                                findViewById<RelativeLayout>(R.id.rlInsuranceLay).tag = insurance.insuranceUrl ?: ""
                            }
                        }
                    }
                    MyParms.INFORM_DETAIL -> {
                        val array = body?.getJSONArray("inform")
                        // An empty array hides the banner; a missing array also takes the else
                        // branch and shows the banner with empty text.
                        if (array?.size == 0) {//未设置通知
                            findViewById<View>(R.id.pmdLay).visibility = View.GONE
                        } else {//已设置通知
                            findViewById<View>(R.id.pmdLay).visibility = View.VISIBLE
                            val tvBuffer = StringBuffer()
                            array?.forEach {
                                // Items are joined with tab runs so the scrolling marquee leaves
                                // gaps between them.
                                tvBuffer.append("$it \t\t\t\t\t\t")
                            }
                            findViewById<TextView>(R.id.tvMarqueeTip).apply {
                                text = tvBuffer
                                PublicTools.tools.setMarqueeText(this)
                            }
                        }
                    }
                    MyParms.ADDRESS_LIST -> {
                        val addressList = JSON.parseArray(body?.getJSONArray("dataList").toString(), AddressBean::class.java)
                        if (addressList != null && addressList.size > 0) {
                            // After an address selection, the reply keeps the address whose number
                            // matches the chosen one; if it no longer exists the address and
                            // freight are cleared.
                            if (isChooseBack) {
                                val selectedNo = addressBean?.addressNo ?: ""
                                //选择地址返回
                                val list = addressList.filter { it.addressNo == selectedNo }
                                if (list.isNotEmpty()) {
                                    addressBean = list[0]
                                    getAddrInfo()
                                    // Freight is requested without a loading dialog and the coupon
                                    // price is requested straight after it.
                                    requestData(false)
                                    requestPreAmount()
                                } else {
                                    addressBean = null
                                    costList = null
                                    findViewById<RelativeLayout>(R.id.rlChooseLay).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.llAdrLay).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvExpressFee).text = "¥0.00"
                                }
                            } else {
                                // On first load the first default address is used, falling back to
                                // the first address in the list.
                                val adrList = addressList.filter { it.addressDefault == 1 }
                                if (adrList.isNotEmpty()) addressBean = adrList[0] else addressBean = addressList[0]
                                getAddrInfo()
                                requestData(false)
                                requestPreAmount()
                            }
                        } else {//未获取到地址
                            addressBean = null
                            costList = null
                            findViewById<RelativeLayout>(R.id.rlChooseLay).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llAdrLay).visibility = View.GONE
                            findViewById<TextView>(R.id.tvExpressFee).text = "¥0.00"
                        }
                    }
                    MyParms.PAY_APPLY -> {
                        // The payment record number is kept for the result screen opened in
                        // onResume.
                        payRecordNo = body?.getJSONObject("data")?.getString("payRecordNo") ?: ""
                        when (payType) {
                            1, 2 -> {
                                // Channels 1 and 2 are given the reply's path and all others its
                                // appPayRequest string.
                                PayTools.tools.payMethod(this, payType, body?.getJSONObject("data")?.getString("path")
                                        ?: "")
                            }
                            else -> PayTools.tools.payMethod(this, payType, body?.getJSONObject("data")?.getString("appPayRequest")
                                    ?: "")
                        }
                    }
                    MyParms.CUSTOMER_ORDER -> {
                        val orderNo = body?.getString("orderNo") ?: ""
                        if (TextUtils.isEmpty(orderNo)) {
                            Toast.makeText(applicationContext, "下单失败", Toast.LENGTH_SHORT).show()
                        } else {
                            // Posts "refresh" on the "type" event channel once the order exists.
                            LiveEventBus.get("type", String::class.java).post("refresh")
                            //提交按钮禁用
                            findViewById<LinearLayout>(R.id.llAdrLay).isEnabled = false
                            findViewById<Button>(R.id.newPayBtn).isEnabled = false
                            findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.hui_shape)
                            // The payment screen leaves this activity; when it comes back onResume
                            // sees isPay and moves on to the result page.
                            isPay = true
                            MyParms.maps["businessNo"] = orderNo
                            MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
                            MyParms.maps["payType"] = payType
                            MyParms.maps["parOrg"] = 2
                            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PAY_APPLY, MyParms.maps, this)
                            MyParms.maps.clear()
                            showLoadDialog()
                        }
                    }
                    // Parses the freight breakdown, the total freight and per-item coupon
                    // eligibility, then writes them onto the product lines.
                    MyParms.FREIGHT_PRICE -> {
                        val costBeans = JSON.parseArray((body?.getJSONArray("list") ?: "").toString(), ExpressFeeBean::class.java)
                        expressFee = BigDecimal(body?.getDoubleValue("data") ?: 0.0)
                        findViewById<TextView>(R.id.tvExpressFee).text = String.format("¥%s", expressFee.setScale(2, BigDecimal.ROUND_HALF_UP))
                        val couponList = JSON.parseArray((body?.getJSONArray("couponLimitResponseList") ?: "").toString(), CouponLimitBean::class.java)
                        if (costBeans != null && costBeans.size > 0) {
                            costList = ArrayList()
                            // For each freight template, the lines that use it receive its msg,
                            // price and type text and are collected into its info list.
                            for (index in costBeans.indices) {
                                val infoList = ArrayList<CostBean.InfoBean>()
                                val cost = costBeans[index]
                                val templateNo = cost.freightTemplate
                                productList?.forEach { p ->
                                    p.productList?.forEach { pl ->
                                        if (pl.templateNo == templateNo) {
                                            pl.msg = cost.msg
                                            pl.freightPrice = cost.freightPrice
                                            pl.typeText = cost.typeText
                                            val info = CostBean.InfoBean()
                                            info.productImg = pl.attachmentUrl
                                            info.productTitle = pl.productTitle
                                            info.productSpec = pl.ownFeat
                                            info.specsNo = pl.specsNo
                                            infoList.add(info)
                                        }
                                        // Coupon eligibility is matched per line by spec number
                                        // and product source.
                                        if (couponList != null && couponList.size > 0) {
                                            val specsNo = pl.specsNo
                                            val productSource = pl.productSource
                                            couponList.forEach { coupon ->
                                                if (coupon.specsNo == specsNo && coupon.productSource == productSource) {
                                                    pl.canUseCoupon = coupon.canUseCoupon
                                                }
                                            }
                                        }
                                    }
                                }
                                // A template that matched no line gets no entry, so costList only
                                // lists templates used by the current items.
                                if (infoList.size > 0) {
                                    val costBean = CostBean()
                                    costBean.position = index
                                    costBean.infoList = infoList
                                    costBean.msg = cost.msg
                                    costBean.costPrice = cost.freightPrice
                                    costList!!.add(costBean)
                                }

                                // Purchase limits are matched by spec number and product source
                                // and stored on each line for the increment check in
                                // onAdapterViewClick.
                                val marketSkuBeans = JSON.parseArray((body?.getJSONArray("marketSkuLimitResponseList") ?: "").toString(), LimitBean::class.java)
                                if (marketSkuBeans != null && marketSkuBeans.size > 0) {
                                    marketSkuBeans.forEach { bean ->
                                        val specsNo = bean.specsNo
                                        val productSource = bean.productSource
                                        productList?.forEach { p ->
                                            p.productList?.forEach { pl ->
                                                if (pl.specsNo == specsNo && pl.productSource == productSource) {
                                                    pl.limitNum = bean.limitNum
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            submitOrderAdapter?.setShowCoupon(isShowCoupon)
                            submitOrderAdapter?.notifyDataSetChanged()
                        } else {
                            // With no breakdown the freight is reset to zero even though the label
                            // above may already show the reply's amount.
                            expressFee = BigDecimal(0)
                        }
                        // With freight known, the payable total is recomputed and the submit
                        // button re-evaluated against the new line messages.
                        calProductTotalPrice(true)
                        judgePayEnable()
                        // The flag is cleared before requesting, so only one coupon-price request
                        // follows each time it is set.
                        if (isGetCouponPrice) {
                            isGetCouponPrice = false
                            requestPreAmount()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * A failed order disables the submit button; other failed actions only show the error.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            if (action == MyParms.CUSTOMER_ORDER) {
                //提交按钮禁用
                findViewById<Button>(R.id.newPayBtn).isEnabled = false
                findViewById<Button>(R.id.newPayBtn).background = resources.getDrawable(R.drawable.hui_shape)
            }
        }
    }

    /**
     * Any fault closes the loading dialog and shows the message, whatever the action.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    /**
     * Also runs when returning from the payment app. If an order was paid for, it opens the result
     * screen with the record number, plus the insurance name and apply URL when the insurance row
     * is visible and its box is ticked, then finishes.
     */
    override fun onResume() {
        super.onResume()
        disLoadDialog()
        if (isPay) {
            isPay = false
            val isSelectedInsurance = findViewById<CheckBox>(R.id.cbInsurance).isChecked
            val isShowInsurance = findViewById<RelativeLayout>(R.id.rlInsuranceLay).visibility == View.VISIBLE
            startActivity(Intent(this, PaymentResultsActivity::class.java).apply {
                putExtra(MyParms.PARAMS, payRecordNo); if (isSelectedInsurance && isShowInsurance) {
                putExtra(MyParms.PARAMS_VALUE, findViewById<TextView>(R.id.tvInsurance).text.toString().trim()); putExtra(MyParms.PARAMS_OTHER, findViewById<TextView>(R.id.tvInsurance).tag.toString())
            }
            })
            finish()
        }
    }

    /**
     * Empties the item, freight and channel lists when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        productList?.clear()
        costList?.clear()
        payList.clear()
    }

    /**
     * Forwards FinishDialog callbacks to the activity's own onDialogListener, the same handler
     * that PayChooseDialog uses.
     */
    private val onDialogListener = object : OnDialogListener {
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            this@SubmitOrderActivity.onDialogListener(position, data1, data2)
        }
    }
}
