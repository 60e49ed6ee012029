/*
 * Shows the details of one sub-order and lets the user open its logistics, confirm receipt, or
 * enter the after-sale flow. onCreate reads the tab type and both order numbers from the intent in
 * initView, sets the title and button visibility, wires clicks, then posts ORDER_DETAIL.
 * requestSuccess fills the views and stores detailsBean, expressNo, expressOrg and status, which
 * the click handlers read later. Until that response arrives, those handlers show a retry toast or
 * do nothing. Confirming receipt goes OrderDialog, then onDialogListener, then CONFIRM_ORDER, then
 * an event-bus refresh and finish().
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ApplySaleBean
import com.evnovo.jxih.bean.OrderDeatilsBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.dialog.OrderDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**
 *    desc   :订单详情
 */
class OrderPublicActivity : BaseActivity(), View.OnClickListener, OnDialogListener, onRequestResultListener {
    /**
     * Set from the ORDER_DETAIL response. It stays null until then, so toApplyAfter shows a retry
     * toast instead of opening the apply screen.
     */
    var detailsBean: OrderDeatilsBean? = null //详情bean
    /**
     * Tab the order was opened from, read from MyParms.PARAMS with a default of 1. Values 1 to 4
     * choose the title and buttons in initView. Value 3 also allows the bottom bar to be hidden
     * after the detail loads.
     */
    var type = 1 //类型
    /**
     * parentNo is sent as orderNo in the detail request. childNo is sent as orderRecordNo there
     * and as recordNo when confirming receipt.
     */
    var parentNo: String? = null //订单编号
    var childNo: String? = null //子订单编号
    /**
     * Status of the first serveList entry, copied from the raw response JSON. onClick compares it
     * as a string code to pick the after-sale screen.
     */
    var status: String? = null
    /**
     * expressOrg and expressNo are filled from the detail response. Both must be non-empty before
     * rlSeeLog opens the logistics page.
     */
    var expressOrg: String? = null
    var expressNo: String? = null
    var orderStatus = 0

    /**
     * Sets up the order in the order shown. initView must run before requestData, because the
     * request reads parentNo and childNo, which initView takes from the intent. The no-argument
     * requestData() call is declared outside this file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_publc_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Builds the request in the shared MyParms.maps, posts it with this activity as the result
     * listener, then shows the loading dialog only when isShow is true. The response comes back in
     * requestSuccess with action ORDER_DETAIL.
     */
    override fun requestData(isShow: Boolean) {
        //请求订单详情
        MyParms.maps.put("customerNo", SPUtils.spUtils.get(this, "userId", ""))
        // If the intent had no extra, parentNo or childNo is null here and is put into the map as
        // null.
        MyParms.maps.put("orderNo", parentNo)
        MyParms.maps.put("orderRecordNo", childNo)
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ORDER_DETAIL, MyParms.maps, this)
        // The map is shared through MyParms, so it is cleared right after posting. Without this,
        // keys such as orderRecordNo would leak into the next request built on the same map.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * Only reads the intent and sets static layout state. Data-dependent views wait for
     * requestSuccess.
     */
    override fun initView() {
        val intent = intent
        type = intent.getIntExtra(MyParms.PARAMS, 1)
        parentNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        childNo = intent.getStringExtra(MyParms.PARAMS_VALUE)
        //刷新UI
        when (type) {
            // Awaiting shipment: logistics rows and the two-button bar are hidden, and the single
            // after-sale button is shown. Other tabs leave the logistics rows at their layout
            // defaults. A type outside 1 to 4 changes nothing here.
            1 -> {
                findViewById<TextView>(R.id.tvTitle).text = "待发货"
                findViewById<RelativeLayout>(R.id.rlLogNunLay).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSeeLog).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<Button>(R.id.singleSaleBtn).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tvTitle).text = "待收货"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.VISIBLE
                findViewById<Button>(R.id.singleSaleBtn).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.tvTitle).text = "已完成"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<Button>(R.id.singleSaleBtn).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tvTitle).text = "已退款"
                findViewById<LinearLayout>(R.id.rlBtnLay).visibility = View.GONE
                findViewById<Button>(R.id.singleSaleBtn).visibility = View.GONE
            }
        }
    }

    override fun initListener() {
        // Every clickable view routes to this activity's onClick, which switches on the view id.
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.afterSaleBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSeeLog).setOnClickListener(this)
        findViewById<Button>(R.id.afterSaleBtn).setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
        findViewById<Button>(R.id.singleSaleBtn).setOnClickListener(this)
    }

    //数据回调
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Positions other than 1 are ignored. With position 1 the user has agreed in the dialog
        // that sureBtn opened, and this sends CONFIRM_ORDER for childNo.
        if (position == 1) {
            //确认收货
            MyParms.maps.put("customerNo", SPUtils.spUtils.get(this, "userId", ""))
            MyParms.maps.put("recordNo", childNo)
            MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
            HttpRequest.httpRequest.postJsonRequest(this@OrderPublicActivity, MyParms.CONFIRM_ORDER, MyParms.maps, this)
            MyParms.maps.clear()
            // The loading dialog is dismissed through finishLoad in one of the three request
            // callbacks.
            showLoadDialog()
        }
    }

    //点击事件
    override fun onClick(v: View?) {
        // A null view gives a null id, so no branch runs.
        when (v?.id) {
            R.id.ivBack -> finish()
            // Both fields stay null until the detail response sets them. An early tap, or an order
            // with no logistics data, shows the retry toast instead.
            R.id.rlSeeLog -> if (!TextUtils.isEmpty(expressNo) && !TextUtils.isEmpty(expressOrg)) {
                //跳转到物流页面
                val springInt = Intent(this@OrderPublicActivity, LogisticsDetailsActivity::class.java)
                springInt.putExtra(MyParms.PARAMS, expressOrg)
                springInt.putExtra(MyParms.PARAMS_OTHER, expressNo)
                startActivity(springInt)
            } else Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
            R.id.afterSaleBtn, R.id.singleSaleBtn -> {
                // Both after-sale buttons always get the same label together, so the label on
                // afterSaleBtn decides the action for either button. The apply label leads to
                // toApplyAfter; any other label is treated as viewing an existing after-sale
                // record.
                val is1 = findViewById<Button>(R.id.afterSaleBtn).text.toString()
                if ("申请售后" == is1.trim()) {
                    toApplyAfter()
                } else {
                    var serveNo: String? = null
                    // serveNo comes from the first serveList item of the parsed bean and stays
                    // null if detailsBean or its list is null.
                    if (detailsBean != null && detailsBean?.serveList != null) serveNo = detailsBean?.serveList!![0]?.serveNo
                    // Maps the status code to a screen. For example, "8" opens
                    // ReturnedOrToBeActivity with PARAMS_VALUE 1, and "16" opens the same screen
                    // with 2. A null status or a code not listed here, such as "128", does
                    // nothing.
                    if (status != null) when (status) {
                        "1", "2", "4", "512" -> {
                            val applyIntent = Intent(this@OrderPublicActivity, ApplyingActivity::class.java)
                            applyIntent.putExtra(MyParms.PARAMS, serveNo)
                            startActivity(applyIntent)
                            return
                        }
                        "8" -> {
                            val intent = Intent(this@OrderPublicActivity, ReturnedOrToBeActivity::class.java)
                            intent.putExtra(MyParms.PARAMS_VALUE, 1)
                            intent.putExtra(MyParms.PARAMS, serveNo)
                            startActivity(intent)
                            return
                        }
                        "16" -> {
                            val springToInt = Intent(this@OrderPublicActivity, ReturnedOrToBeActivity::class.java)
                            springToInt.putExtra(MyParms.PARAMS_VALUE, 2)
                            springToInt.putExtra(MyParms.PARAMS, serveNo)
                            startActivity(springToInt)
                            return
                        }
                        "32" -> {
                            // "32" and "64" both open RefundedOrToBeActivity and differ only in
                            // the PARAMS_VALUE passed, 1 or 2.
                            val refundIntent = Intent(this@OrderPublicActivity, RefundedOrToBeActivity::class.java)
                            refundIntent.putExtra(MyParms.PARAMS_VALUE, 1)
                            refundIntent.putExtra(MyParms.PARAMS, serveNo)
                            startActivity(refundIntent)
                            return
                        }
                        "64" -> {
                            val intentRefund = Intent(this@OrderPublicActivity, RefundedOrToBeActivity::class.java)
                            intentRefund.putExtra(MyParms.PARAMS_VALUE, 2)
                            intentRefund.putExtra(MyParms.PARAMS, serveNo)
                            startActivity(intentRefund)
                            return
                        }
                    }
                }
            }
            R.id.sureBtn -> {
                // childNo is the record number that confirmation sends, so without it no dialog is
                // shown.
                if (TextUtils.isEmpty(childNo)) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                } else {
                    // The activity is passed as the dialog's OnDialogListener, so the dialog's
                    // answer comes back through onDialogListener.
                    val orderDialog = OrderDialog(this, this)
                    orderDialog.show()
                    orderDialog.setContentStr("是否确认收货", sureStr = "确认收货")
                }
            }
        }
    }

    //去申请售后
    private fun toApplyAfter() {
        // Copies the loaded detail into an ApplySaleBean for ApplySaleActivity.
        if (detailsBean != null) {
            val saleBean = ApplySaleBean()
            saleBean.orderNo = detailsBean?.orderNo //订单号
            saleBean.recordNo = detailsBean?.recordNo //子订单号
            saleBean.storeName = detailsBean?.storeName //店铺名
            saleBean.productImgUrl = detailsBean?.productImgUrl//商品logo
            saleBean.productTitle = detailsBean?.productTitle //商品标题
            saleBean.ownFeat = detailsBean?.ownFeat //商品规格
            // Null numbers fall back to defaults: amtSale and amtPay become 0.0, num becomes 1,
            // and orderStatus becomes 0.
            saleBean.amtSale = detailsBean?.amtSale ?: 0.0
            saleBean.num = if (detailsBean?.num==null) 1 else detailsBean?.num!!  //数量
            saleBean.amtPay = detailsBean?.amtPay ?: 0.0 //价格
            saleBean.orderStatus = if (detailsBean?.orderStatus==null)  0 else  detailsBean?.orderStatus!! //订单状态
            val springIntent = Intent(this@OrderPublicActivity, ApplySaleActivity::class.java)
            val bundle = Bundle()
            // The bean is passed as a Parcelable under MyParms.PARAMS inside a Bundle.
            bundle.putParcelable(MyParms.PARAMS, saleBean)
            springIntent.putExtras(bundle)
            startActivity(springIntent)
        } else Toast.makeText(this@OrderPublicActivity, "请稍后重试", Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles both request kinds, told apart by action. All view work is moved onto the UI thread
     * with runOnUiThread.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                // On success, "1" is posted on the "myOrder" LiveEventBus channel so order-list
                // screens listening there can refresh, and then this screen closes.
                if (action == MyParms.CONFIRM_ORDER) {
                    //确认收货成功//刷新我的订单
                    LiveEventBus.get("myOrder", String::class.java).post("1")
                    Toast.makeText(this@OrderPublicActivity, "收货成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else if (action == MyParms.ORDER_DETAIL) {
                    val detailsObject = body?.getJSONObject("data")
                    // If body or its "data" object is null, toString() yields "null" and parsing
                    // gives a null bean. The views below then fall back to "无" (none) or null
                    // text.
                    detailsBean = JSON.parseObject(detailsObject.toString(), OrderDeatilsBean::class.java)
                    // Fields that are null in contactPerson, mobile, desc, datOrder and payFinish
                    // are shown as "无".
                    findViewById<TextView>(R.id.tvOrderNum).text = String.format("订单号：%s", detailsBean?.recordNo)
                    //店铺Logo
                    Glide.with(this)
                            .load(detailsBean?.storeUrl)
                            .placeholder(R.mipmap.store)
                            .error(R.mipmap.store)
                            .into(findViewById<ImageView>(R.id.ivStore))
                    //联系人姓名
                    findViewById<TextView>(R.id.tvName).text = if (detailsBean?.contactPerson==null) "无" else  detailsBean?.contactPerson
                    //联系人手机号
                    findViewById<TextView>(R.id.tvPhone).text = if (detailsBean?.mobile==null) "无" else  detailsBean?.mobile
                    //联系地址
                    findViewById<TextView>(R.id.tvAddress).text = String.format("%s%s%s%s", detailsBean?.addressProvince, detailsBean?.addressCity, detailsBean?.addressDistrict, detailsBean?.addressDetail)
                    //店铺名称
                    findViewById<TextView>(R.id.tvStore).text = detailsBean?.storeName
                    //商品图片
                    Glide.with(this)
                            .load(detailsBean?.productImgUrl)
                            .placeholder(R.mipmap.ic_image_6)
                            .error(R.mipmap.ic_image_6)
                            .into(findViewById<ImageView>(R.id.ivImg))
                    //商品标题
                    findViewById<TextView>(R.id.tvDesc).text = detailsBean?.productTitle
                    //商品规格
                    val jsonStr = detailsBean?.ownFeat
                    if (TextUtils.isEmpty(jsonStr)) {
                        // ownFeat holds a JSON array of SpecParamsBean. The vals are joined with a
                        // trailing space, so ["Red","XL"] becomes "Red XL ". An empty string or an
                        // empty array clears the text.
                        findViewById<TextView?>(R.id.tvSpec)?.text = ""
                    } else {
                        val array = JSON.parseArray(jsonStr, SpecParamsBean::class.java)
                        if (array != null && array.size > 0) {
                            val buffer = StringBuffer()
                            for (bean in array) buffer.append(bean.vals).append(" ")
                            findViewById<TextView?>(R.id.tvSpec)?.text = buffer
                        } else findViewById<TextView?>(R.id.tvSpec)?.text = ""
                    }
                    //物流信息
                    expressNo = detailsBean?.expressNo
                    // These are stored for the rlSeeLog click as well as shown in tvLogNum.
                    expressOrg = detailsBean?.expressOrg
                    //商品价格
                    findViewById<TextView>(R.id.tvMoney).text = String.format("¥%s", detailsBean?.amtUnit)
                    //商品数量
                    findViewById<TextView>(R.id.tvCount).text = String.format("x%s", detailsBean?.num)
                    // The same num is shown both in the item row and in the product-count summary.
                    findViewById<TextView>(R.id.tvProductCount).text = String.format("x%s", detailsBean?.num)
                    //实付款
                    findViewById<TextView>(R.id.tvPriceCount).text = String.format("¥%s", detailsBean?.amtPay)
                    //运费
                    findViewById<TextView>(R.id.tvPriceFree).text = String.format("¥%s", detailsBean?.freightPrice)
                    //订单备注
                    findViewById<TextView>(R.id.tvRemarks).text = if (detailsBean?.desc==null) "无" else detailsBean?.desc
                    //创建时间
                    findViewById<TextView>(R.id.tvCreateTime).text = if (detailsBean?.datOrder==null) "无" else detailsBean?.datOrder
                    //支付方式
                    when (detailsBean?.payType) {
                        // payType 1 and 2 share one icon and label, while 3 and 4 each have their
                        // own. Any other value, including null, hides the icon and shows "未支付"
                        // (unpaid).
                        1, 2 -> {
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.wx_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "微信支付"
                        }
                        3 -> {
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.zfb_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "支付宝支付"
                        }
                        4 -> {
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.ysf_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "云闪付支付"
                        }
                        else -> {
                            findViewById<ImageView>(R.id.ivPayMethod).visibility = View.GONE
                            findViewById<TextView>(R.id.tvPayMethod).text = "未支付"
                        }
                    }
                    //付款时间
                    findViewById<TextView>(R.id.tvPayTime).text = if (detailsBean?.payFinish==null) "无" else detailsBean?.payFinish
                    //物流号
                    findViewById<TextView>(R.id.tvLogNum).text = if (expressNo == null) "无" else expressNo
                    //售后列表
                    val array = body?.getJSONObject("data")?.getJSONArray("serveList")
                    // serveList is read again from the raw JSON rather than from detailsBean. Only
                    // its first entry is used. If the list is missing or empty, the buttons keep
                    // their layout text and status stays unchanged.
                    if (array != null && array.size > 0) {
                        status = array.getJSONObject(0).getString("status")
                        // An entry without serveNo means no after-sale record exists yet, so both
                        // buttons offer to apply.
                        if (TextUtils.isEmpty(array.getJSONObject(0).getString("serveNo"))) {
                            //申请售后
                            setAfterSaleAsApply()
                        } else {
                            if (!TextUtils.isEmpty(status)) {
                                when {
                                    // Codes "128" and "256" also bring back the apply label. Every
                                    // other non-empty status, and an empty status with a serveNo
                                    // present, switches both buttons to the view label with the
                                    // orange style.
                                    status.equals("128", ignoreCase = true) -> {
                                        setAfterSaleAsApply()
                                    }
                                    status.equals("256", ignoreCase = true) -> {
                                        setAfterSaleAsApply()
                                    }
                                    else -> {
                                        //查看售后
                                        val afterBtn = findViewById<Button>(R.id.afterSaleBtn)
                                        afterBtn.text = "查看售后"
                                        afterBtn.setTextColor(afterBtn.resources.getColor(R.color.white))
                                        afterBtn.background = afterBtn.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                                        val singleBtn = findViewById<Button>(R.id.singleSaleBtn)
                                        singleBtn.text = "查看售后"
                                        singleBtn.setTextColor(singleBtn.resources.getColor(R.color.white))
                                        singleBtn.background = singleBtn.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                                    }
                                }
                            } else {
                                //查看售后
                                val afterBtn = findViewById<Button>(R.id.afterSaleBtn)
                                afterBtn.text = "查看售后"
                                afterBtn.setTextColor(afterBtn.resources.getColor(R.color.white))
                                afterBtn.background = afterBtn.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                                val singleBtn = findViewById<Button>(R.id.singleSaleBtn)
                                singleBtn.text = "查看售后"
                                singleBtn.setTextColor(singleBtn.resources.getColor(R.color.white))
                                singleBtn.background = singleBtn.resources.getDrawable(R.drawable.orange_to_light_orange_cricle_shape)
                            }
                        }
                        // On the completed tab, canServe equal to 2 hides the whole bottom bar.
                        // This check runs only when serveList is non-empty.
                        if (type == 3) {
                            //已完成
                            if (detailsBean?.canServe==2) findViewById<FrameLayout>(R.id.rlBottomLay).visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                // A parsing or view error is printed, and the loading dialog is dismissed again.
                // The screen stays with whatever was already filled in.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    //申请售后
    private fun setAfterSaleAsApply() {
        // Sets both buttons to the apply label with grey text and background, which is the state
        // onClick checks against "申请售后".
        val afterBtn = findViewById<Button>(R.id.afterSaleBtn)
        afterBtn.text = "申请售后"
        afterBtn.setTextColor(afterBtn.resources.getColor(R.color.hui_ff9))
        afterBtn.background = afterBtn.resources.getDrawable(R.drawable.white_to_hui_hui_cricle_shape)
        val singleBtn = findViewById<Button>(R.id.singleSaleBtn)
        singleBtn.text = "申请售后"
        singleBtn.setTextColor(singleBtn.resources.getColor(R.color.hui_ff9))
        singleBtn.background = singleBtn.resources.getDrawable(R.drawable.white_to_hui_hui_cricle_shape)
    }

    /**
     * Used for a request that reached the server but did not succeed. It dismisses loading and
     * toasts the server message, or an empty toast when error is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used for a request that did not complete. It dismisses loading and toasts mistake.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each callback calls this single helper to dismiss the dialog shown by showLoadDialog.
     */
    private fun finishLoad() {
        disLoadDialog()
    }

    /**
     * Required override left empty; all setup happens in initView and requestData.
     */
    override fun initData() {}
}
