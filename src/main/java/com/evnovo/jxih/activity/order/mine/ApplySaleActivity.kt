/*
 * Shows one ordered item for an after-sale request and sends the request when the user submits.
 * onCreate builds the coupon list first, then fills the header, prices and coupons from the
 * ApplySaleBean passed in the intent, then wires the click handlers. Tapping the reason field
 * loads reasons through requestData on first use and shows them in a popup. Choosing a reason
 * comes back through onAdapterViewClick and sets serveTypeNo, which the submit button needs. The
 * request callbacks hide the loading dialog on the UI thread and act on the response according to
 * the action that was sent.
 */
package com.evnovo.jxih.activity.order.mine

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ApplyPopupwindow
import com.evnovo.jxih.adapter.OrderCouponAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AfterReasonBean
import com.evnovo.jxih.bean.ApplySaleBean
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.ContainsEmojiEditText
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Acts as its own click listener, as the adapter and popup callback, and as the HTTP result
 * listener, so every request and selection ends in a method of this class.
 */
class ApplySaleActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener {
    /**
     * 申请售后
     */
    var applySaleBean: ApplySaleBean? = null
    /**
     * The adapter holds this same list instance, so it is refilled in place and never reassigned.
     */
    var listCoupon = ArrayList<OrderCouponBean>()
    var orderCouponAdapter: OrderCouponAdapter? = null
    /**
     * Stays null until the first SERVE_LIST response arrives, and is reused after that so later
     * taps open the popup without a new request.
     */
    var reasonList: MutableList<AfterReasonBean>? = null
    /**
     * Holds the reason picked in the popup; submitting is refused while it is empty.
     */
    var serveTypeNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_sale_view)
        // initData runs before initView so that the adapter already exists when initView fills
        // listCoupon and calls notifyDataSetChanged.
        initData()
        initView()
        initListener()
    }

    override fun requestData(isShow: Boolean) {
        // The shared MyParms.maps is filled, posted and cleared at once, so no key from this
        // request is left for the next one.
        MyParms.maps["serveType"] = 1
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SERVE_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "申请售后"
        try {
            ///订单-售后
            val bundle = intent.extras
            // A missing or differently typed extra gives null here, and then the whole block below
            // is skipped and the views keep their layout defaults.
            applySaleBean = bundle?.getSerializable(MyParms.PARAMS) as? ApplySaleBean
            applySaleBean?.let {
                findViewById<TextView>(R.id.tvOrderNum).text = "订单号：${it.recordNo}"
                // Any other status code leaves tvStatus unchanged.
                when (it.orderStatus) {
                    2 -> findViewById<TextView>(R.id.tvStatus).text = "待发货"
                    4 -> findViewById<TextView>(R.id.tvStatus).text = "待收货"
                    8 -> findViewById<TextView>(R.id.tvStatus).text = "已完成"
                }
                // Glide is started only while the activity is not finishing.
                if (!isFinishing) {
                    Glide.with(this)
                            .load(it.storeUrl)
                            .placeholder(R.mipmap.store)
                            .error(R.mipmap.store)
                            .into(findViewById<ImageView>(R.id.ivStore))
                    Glide.with(this)
                            .load(it.productImgUrl)
                            .placeholder(R.mipmap.ic_image_6)
                            .error(R.mipmap.ic_image_6)
                            .into(findViewById<ImageView>(R.id.ivImg))
                }
                findViewById<TextView>(R.id.tvStore).text = it.storeName ?: ""
                findViewById<TextView>(R.id.tvDesc).text = it.productTitle
                ///解析规格json
                val specJson = it.ownFeat
                if (TextUtils.isEmpty(specJson)) {
                    findViewById<TextView>(R.id.tvSpec)?.text = ""
                } else {
                    // A malformed spec string throws here, and the catch below stops every later
                    // field from being filled.
                    val specBeans = JSON.parseArray(specJson, SpecParamsBean::class.java)
                    if (specBeans == null || specBeans.size <= 0) {
                        findViewById<TextView>(R.id.tvSpec)?.text = ""
                    } else {
                        val stringBuffer = StringBuffer()
                        for (params in specBeans) {
                            stringBuffer.append("${params.vals} ")
                        }
                        if (stringBuffer.isNotEmpty()) {
                            // Removes the trailing space after the last value, so values Red and
                            // XL show as "Red XL".
                            stringBuffer.deleteCharAt(stringBuffer.length - 1)
                        }
                        findViewById<TextView>(R.id.tvSpec)?.text = stringBuffer
                    }
                }
                val totalMoney: Double
                val coupon = it.couponAmount ?: 0.0
                val discountAmount = it.discountAmount ?: 0.0
                // The sale amount is shown only when a coupon or a discount applies. For example,
                // coupon 5.0 and amtSale 95.0 show "¥95.00", while no coupon, no discount and
                // amtUnit 100.0 show "¥100.00".
                totalMoney = if (coupon > 0 || discountAmount > 0) {
                    it.amtSale ?: 0.0
                } else {
                    it.amtUnit ?: 0.0
                }
                // Going through the Double's text form and rounding half up to 2 places turns
                // 12.345 into 12.35.
                findViewById<TextView>(R.id.tvMoney).text = "¥${totalMoney.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
                findViewById<TextView>(R.id.tvCount).text = "x${it.num}"
                // tvTotal shows the quantity, the same value as tvCount.
                findViewById<TextView>(R.id.tvTotal).text = "x${it.num}"
                listCoupon.clear()
                // The inner it shadows the bean here; a null coupon list leaves the list empty
                // after the clear above.
                it.orderCouponDisplay?.let {
                    listCoupon.addAll(it)
                    orderCouponAdapter?.notifyDataSetChanged()
                }
                findViewById<TextView>(R.id.tvTotalPrice).text = "¥${(it.productTotalPrice
                        ?: 0.0).toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
                findViewById<TextView>(R.id.tvPayMoney).text = "¥${(it.amtPay
                        ?: 0.0).toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        findViewById<RecyclerView>(R.id.rvCouponList).run {
            layoutManager = linearLayoutManager
            adapter = orderCouponAdapter
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvReason).setOnClickListener(this)
        findViewById<Button>(R.id.subBtn).setOnClickListener(this)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // A data1 that is not an Int, or a position past the end of reasonList, throws and is
            // only logged.
            when (data1 as Int) {
                1 -> {
                    reasonList?.let {
                        // The number stored here is sent as serveTypeNo on submit, and the name is
                        // only shown to the user.
                        serveTypeNo = it[postion].serveTypeNo
                        findViewById<TextView>(R.id.tvReason).text = reasonList!![postion].serveName
                    }
                }
                3 -> {
                    val toast = Toast.makeText(applicationContext, "删除$postion", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvReason -> {///售后原因
                // With a cached non-empty list the popup opens at once and returns; otherwise the
                // reasons are fetched, and the popup is opened in requestSuccess.
                reasonList?.let {
                    if (it.size > 0) {
                        val popupWindow = ApplyPopupwindow(this, this, it)
                        popupWindow.showAsDropDown(findViewById<TextView>(R.id.tvReason), 0, 0)
                        return
                    }
                }
                requestData()
            }
            R.id.subBtn -> {///提交
                ///售后说明
                val reason = findViewById<ContainsEmojiEditText>(R.id.etReason).editableText.toString().trim()
                // The bean can be null if the intent carried no usable extra, so the request is
                // blocked here instead of sending null order fields.
                if (applySaleBean == null) {
                    val toast = Toast.makeText(applicationContext, "请稍后再试", Toast.LENGTH_SHORT)
                    toast.show()
                } else if (TextUtils.isEmpty(serveTypeNo)) {
                    val toast = Toast.makeText(applicationContext, "请选择一个售后原因", Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    // The typed explanation is optional; only the reason choice is required.
                    MyParms.maps["applyReason"] = if (TextUtils.isEmpty(reason)) "" else reason
                    MyParms.maps["applyType"] = 1
                    MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
                    MyParms.maps["orderNo"] = applySaleBean?.orderNo
                    MyParms.maps["serveTypeNo"] = serveTypeNo
                    MyParms.maps["recordNo"] = applySaleBean?.recordNo
                    // The map is cleared right after posting, and the loading dialog stays until
                    // one of the three callbacks calls finishLoad.
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CUSTOMER_SERVE, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Views, toasts and finish are only touched inside runOnUiThread, and the dialog is
        // dismissed before the response is handled.
        runOnUiThread {
            finishLoad()
            when (action) {
                // Upload results are accepted but nothing is done with them.
                MyParms.FILE_UPLOAD -> {
                }
                MyParms.CUSTOMER_SERVE -> {
                    val toast = Toast.makeText(applicationContext, "提交售后成功", Toast.LENGTH_SHORT)
                    toast.show()
                    finish()
                }
                MyParms.SERVE_LIST -> {
                    ///售后原因
                    val jsonArray = body?.getJSONArray("dataList")
                    // The parsed list replaces any earlier one and is kept for later taps on the
                    // reason field.
                    reasonList = JSON.parseArray(jsonArray.toString(), AfterReasonBean::class.java)
                    reasonList?.let {
                        if (it.size > 0) {
                            if (!isFinishing) {
                                val popupWindow = ApplyPopupwindow(this, this, it)
                                popupWindow.showAsDropDown(findViewById<TextView>(R.id.tvReason), 0, 0)
                            }
                            // Leaves the lambda early so the "no reasons" toast below is shown
                            // only when the list is null or empty.
                            return@runOnUiThread
                        }
                    }
                    val toast = Toast.makeText(applicationContext, "暂无售后原因", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message becomes an empty toast instead of a crash.
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Like the failure path, only the dialog is dismissed; the screen stays open so the
            // user can try again.
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing and dropping the list when the activity is destroyed leaves nothing cached for
        // a later screen.
        reasonList?.let {
            it.clear()
            reasonList = null
        }
    }
}
