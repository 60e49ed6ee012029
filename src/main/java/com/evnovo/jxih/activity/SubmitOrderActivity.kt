/*
 * Drives a checkout screen for store-grouped products that arrive as JSON in the launching intent:
 * it picks a delivery address, quotes freight, places the order and then starts payment. Data
 * flows from the intent JSON into productList, which feeds the adapter and the price labels; the
 * address-list reply chooses addressBean, and the freight reply then fills expressFee, costList
 * and per-product freight fields before the total is redrawn. The pay button sends CUSTOMER_ORDER,
 * whose reply sends PAY_APPLY, whose reply hands the pay string to PayTools; onResume then opens
 * the result page. Every request fills the shared MyParms.maps, posts it and clears it. Every
 * reply comes back through requestSuccess, requestFailureData or requestFault, keyed by action and
 * run on the UI thread.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.SubmitOrderAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.bean.CostBean
import com.evnovo.jxih.bean.DeliveryBean
import com.evnovo.jxih.bean.ExpressFeeBean
import com.evnovo.jxih.bean.PlaceOrderBean
import com.evnovo.jxih.bean.SubmitBean
import com.evnovo.jxih.dialog.ExpressFeeDialog
import com.evnovo.jxih.dialog.PayChooseDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PayTools
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_submit_order_view.*

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * 提交订单
 */
class SubmitOrderActivity : BaseActivity(),
    View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnRefreshListener,
    OnDialogListener, UnifyPayListener {

    /**
     * Store groups, each holding its product lines. Deleting a line changes it in place, and so
     * does the freight reply, which writes msg, freightPrice and typeText onto products.
     */
    var productList: MutableList<SubmitBean>? = null
    var submitOrderAdapter: SubmitOrderAdapter? = null
    var addressBean: AddressBean? = null
    /**
     * Payment channel code: 2 is WeChat, 3 Alipay and 4 UnionPay QuickPass, as set in
     * onDialogListener. It is sent as payType in PAY_APPLY and chooses the PayTools call.
     */
    var payType = 2
    var expressFee: BigDecimal = BigDecimal(0)//运费
    /**
     * Per-freight-template breakdown shown by ExpressFeeDialog. It stays null until the first
     * freight reply with entries and is reset to null when no usable address remains.
     */
    var costList: ArrayList<CostBean>? = null
    var productPrice: BigDecimal = BigDecimal(0)//商品价格
    var orderNo: String? = null//订单编号
    /**
     * Once true, address-list replies keep the current address by its addressNo instead of picking
     * the default one.
     */
    var isChooseBack = false//是否是重新选择地址回来的

    /**
     * Read from the PARAMS_OTHER extra in initView, defaulting to 1.
     */
    var orderSource = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_order_view)
        initView()
        initData()
        initListener()
        requestAddrList()
    }

    /**
     * 请求地址列表
     */
    private fun requestAddrList() {
        // The customer number comes from the "userId" preference, with an empty-string default.
        MyParms.maps["customerNo"] =
            SPUtils.spUtils.get(this@SubmitOrderActivity, "userId", "") as String
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this@SubmitOrderActivity,
            MyParms.ADDRESS_LIST,
            MyParms.maps,
            this@SubmitOrderActivity
        )
        // MyParms.maps is shared by every request built here, so it is cleared straight after each
        // post to keep these keys out of the next request.
        MyParms.maps.clear()
        // The loading dialog and the refresh indicator are dismissed by finishLoad in whichever
        // callback answers.
        showLoadDialog()
    }

    /**
     * 刷新数据
     */
    override fun requestData(isShow: Boolean) {
        // Freight depends on the destination, so nothing is sent until an address exists. This is
        // why the call from initData does nothing on first launch: the address list has not been
        // requested yet.
        if (addressBean == null) {
            return
        }
        // One DeliveryBean per product line rather than per unit. For example, stores with 2 and 1
        // lines give three entries, each carrying its own count.
        val list = arrayListOf<DeliveryBean>()
        if (productList != null) {
            for (bean in productList!!) {
                if (bean.productList != null) {
                    for (productListbean in bean.productList) {
                        val deliveryBean = DeliveryBean()
                        deliveryBean.freightTemplateNo = productListbean.templateNo
                        deliveryBean.num = productListbean.count
                        deliveryBean.specsNo = productListbean.specsNo
                        list.add(deliveryBean)
                    }
                }
            }
        }
        // The address city is sent under the key codAddress, next to the province.
        MyParms.maps["province"] = addressBean?.addressProvince ?: ""
        MyParms.maps["codAddress"] = addressBean?.addressCity ?: ""
        MyParms.maps["entranceType"] = 1
        MyParms.maps["paramList"] = list
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this@SubmitOrderActivity,
            MyParms.FREIGHT_PRICE,
            MyParms.maps,
            this@SubmitOrderActivity
        )
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "提交订单"
        orderSource = intent.getIntExtra(MyParms.PARAMS_OTHER, 1)
    }

    /**
     * 获取收货地址信息
     */
    private fun getAddrInfo() {
        try {
            if (addressBean != null) {
                // Missing address parts become empty strings, which leaves extra spaces between
                // the remaining parts.
                val location = String.format(
                    "%s %s %s %s",
                    addressBean?.addressProvince ?: "",
                    addressBean?.addressCity ?: "",
                    addressBean?.addressDistrict ?: "", addressBean?.addressDetail ?: ""
                )
                // addressDefault 1 marks the default address, which gets a "默" prefix and an icon
                // through strAddDrawble. Any other value shows the plain text.
                when (addressBean?.addressDefault) {
                    1 -> tvAddress.text =
                        PublicTools.tools.strAddDrawble(this, 1, "默 $location", R.mipmap.adr_default)
                    else -> tvAddress.text = location
                }
                // Swaps the "choose an address" prompt for the filled address card.
                rlChooseLay.visibility = View.GONE
                llAdrLay.visibility = View.VISIBLE
                tvName.text = addressBean?.contactPerson ?: ""
                tvPhone.text = addressBean?.mobile ?: ""
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun initData() {
        val intentJson = intent.getStringExtra(MyParms.PARAMS)
        if (!TextUtils.isEmpty(intentJson)) {
            try {
                // Any parse failure lands in the catch, which leaves the list and adapter unset.
                productList = JSON.parseArray(intentJson, SubmitBean::class.java)
                if (productList != null && productList!!.size > 0) {
                    submitOrderAdapter = SubmitOrderAdapter(this, productList!!)
                    submitOrderAdapter!!.setAdapterClickListener(this@SubmitOrderActivity)
                    val manager = LinearLayoutManager(this)
                    manager.orientation = RecyclerView.VERTICAL
                    rvList.layoutManager = manager
                    rvList.adapter = submitOrderAdapter
                    // addressBean is still null at this point, so this returns at once. The real
                    // freight quote follows the address-list reply.
                    requestData()
                    //计算总价
                    calProductTotalPrice()
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 计算总价
     */
    private fun calProductTotalPrice() {
        // Recomputed from scratch on each call. For example, 2 × 10 plus 1 × 5.5 gives a count of
        // 3 and a price label of ¥25.50. With an expressFee of 8, the total becomes 33.50.
        productPrice = BigDecimal(0)
        var count = 0
        if (productList != null) {
            for (bean in productList!!) {
                if (bean.productList != null) {
                    for (productListbean in bean.productList) {
                        count += productListbean.count
                        val decimal = BigDecimal(productListbean.count)
                            .multiply(BigDecimal(productListbean.priceSales))
                        productPrice = productPrice.add(decimal)
                    }
                }
            }
        }
        tvCount.text = String.format("x%s", count)
        tvPrice.text = String.format("¥%s", productPrice.setScale(2, RoundingMode.HALF_UP))
        //商品价格加运费
        val decimal = productPrice.add(expressFee)
        // The total label has no currency sign and two decimals. Its text is later sent as both
        // order amounts, so this format reaches the order request.
        tvTotalPrice.text = String.format("%s", decimal.setScale(2, RoundingMode.HALF_UP))
    }

    override fun initListener() {
        ivBack.setOnClickListener(this@SubmitOrderActivity)
        llAdrLay.setOnClickListener(this@SubmitOrderActivity)
        rlFeeLay.setOnClickListener(this@SubmitOrderActivity)
        rlPayLay.setOnClickListener(this@SubmitOrderActivity)
        newPayBtn.setOnClickListener(this@SubmitOrderActivity)
        sRefresh.setOnRefreshListener(this@SubmitOrderActivity)
        rlChooseLay.setOnClickListener(this@SubmitOrderActivity)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // With no products or no address no request is sent, so the refresh indicator is stopped
        // here directly.
        if (productList == null || addressBean == null) {
            sRefresh.finishRefresh()
        } else {
            requestData(false)
        }
    }

    /**
     * Maps dialog positions 1, 2 and 3 to payType 2, 3 and 4. Any other position leaves the
     * current choice unchanged.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            1 -> {
                payType = 2
                ivPay.setImageResource(R.mipmap.wx_pay)
                tvArrow.text = "微信支付"
            }
            2 -> {
                payType = 3
                ivPay.setImageResource(R.mipmap.zfb_pay)
                tvArrow.text = "支付宝支付"
            }
            3 -> {
                payType = 4
                ivPay.setImageResource(R.mipmap.ysf_pay)
                tvArrow.text = "云闪付支付"
            }
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data2 is the action code and data1 the store index, while postion indexes the line
            // inside that store. A non-Int argument throws a ClassCastException, which is caught
            // below.
            when (data2 as Int) {
                1 -> {
                    val index = data1 as Int
                    //删除商品
                    productList?.get(index)?.productList?.removeAt(postion)
                    // A store left with no lines is removed, so it does not stay in the list or in
                    // later freight and order requests.
                    if (productList?.get(index)?.productList?.size == 0) {
                        productList?.removeAt(index)
                    }
                    //刷新数据
                    submitOrderAdapter?.notifyDataSetChanged()
                    //计算总价
                    calProductTotalPrice()
                    // Re-quotes freight for the remaining lines. Without an address this returns
                    // without a request.
                    requestData(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llAdrLay, R.id.rlChooseLay -> {
                //选择收货地址
                val intent = Intent(this, AddressManagerActivity::class.java)
                intent.putExtra(MyParms.PARAMS, 2)
                // Request code 666 is matched in onActivityResult.
                startActivityForResult(intent, 666)
            }
            R.id.rlFeeLay -> {
                //运费详情
                if (addressBean == null) {
                    val toast = Toast.makeText(this, "请先选择收货地址", Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    // costList is filled only by a freight reply with entries. Until one arrives,
                    // the user is asked to retry.
                    if (costList != null && costList!!.size > 0) {
                        ExpressFeeDialog(this, costList!!).show()
                    } else {
                        val toast = Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
            R.id.rlPayLay -> {
                //支付方式
                PayChooseDialog(this, this, payType).show()
            }
            R.id.ivBack -> finish()
            R.id.newPayBtn -> {
                if (addressBean == null) {
                    val toast = Toast.makeText(this, "请先选择收货地址", Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    if (productList != null && productList!!.size > 0) {
                        //下订单
                        val list = arrayListOf<SubmitBean.ProductListBean>()
                        if (productList != null) {
                            for (bean in productList!!) {
                                // Flattens every store's lines so the freight messages can be
                                // checked in one pass.
                                list.addAll(bean.productList!!)
                            }
                        }
                        // msg is copied onto a product by the freight reply. A non-empty msg on
                        // any single line blocks the whole order.
                        if (list.filter { !it.msg.isNullOrEmpty() }.size > 0) {
                            val toast = Toast.makeText(this, "商品不支持购买", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            val remarks = etRemarks.editableText.toString().trim()
                            // This local list shadows the field, which is reached as
                            // this.productList below.
                            val productList = ArrayList<PlaceOrderBean>()
                            if (this.productList != null) {
                                for (bean in this.productList!!) {
                                    if (bean.productList != null) {
                                        for (productListbean in bean.productList) {
                                            val placeOrderBean = PlaceOrderBean()
                                            placeOrderBean.num = productListbean.count
                                            placeOrderBean.storeNo = bean.storeNo
                                            placeOrderBean.specsNo = productListbean.specsNo
                                            placeOrderBean.freightTemplateNo =
                                                productListbean.templateNo
                                            placeOrderBean.productSource =
                                                productListbean.productSource
                                            productList.add(placeOrderBean)
                                        }
                                    }
                                }
                            }
                            MyParms.maps["leaveMsg"] = remarks
                            MyParms.maps["addressNo"] = addressBean?.addressNo ?: ""
                            MyParms.maps["customerNo"] =
                                SPUtils.spUtils.get(this, "userId", "")
                            // Both amounts come from the total label, so they carry productPrice
                            // plus expressFee rounded to two decimals.
                            MyParms.maps["orderAmtTotal"] = tvTotalPrice.text.toString().trim()
                            MyParms.maps["payAmtTotal"] = tvTotalPrice.text.toString().trim()
                            MyParms.maps["orderSource"] = 2
                            // Each tap creates a new random sn.
                            MyParms.maps["sn"] = UUID.randomUUID().toString()
                            MyParms.maps["productList"] = productList
                            MyParms.maps["sessionContext"] =
                                PublicTools.tools.getMap(applicationContext)
                            HttpRequest.httpRequest.postJsonRequest(
                                this@SubmitOrderActivity,
                                MyParms.CUSTOMER_ORDER,
                                MyParms.maps,
                                this@SubmitOrderActivity
                            )
                            MyParms.maps.clear()
                            showLoadDialog()
                        }
                    } else {
                        val toast = Toast.makeText(this, "运费查询失败，请稍后重试", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666) {
            //选择收货地址
            try {
                // Set on every return with this code, whatever the result, and never cleared
                // afterwards.
                isChooseBack = true
                val beanAny = data?.extras?.getParcelable<AddressBean>(MyParms.PARAMS_OTHER) as? AddressBean
                if (beanAny != null) {
                    addressBean = beanAny
                    getAddrInfo()
                    requestData()
                } else {
                    // With no address handed back, the list is reloaded. Because isChooseBack is
                    // set, the reply keeps the current address only if it still exists.
                    requestAddrList()
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                // Runs first for every action, so the loading dialog and refresh indicator end
                // before the reply is handled.
                finishLoad()
                if (action == MyParms.ADDRESS_LIST) {
                    val list = JSON.parseArray(
                        body?.getJSONArray("dataList").toString(),
                        AddressBean::class.java
                    )
                    if (list != null && list.size > 0) {
                        if (isChooseBack) {
                            val addressNo = addressBean?.addressNo ?: ""
                            // Replaces the held address with the fresh copy that has the same
                            // addressNo, so edits made in the address screen are picked up.
                            val lists = list.filter { it.addressNo.equals(addressNo) }
                            if (lists.isNotEmpty()) {
                                addressBean = lists[0]
                                getAddrInfo()
                                requestData(false)
                            } else {
                                // The held address no longer exists, so the freight breakdown is
                                // dropped and the prompt to choose an address comes back.
                                addressBean = null
                                costList = null
                                rlChooseLay.visibility = View.VISIBLE
                                llAdrLay.visibility = View.GONE
                                tvExpressFee.text = "¥0"
                            }
                        } else {
                            // First load: takes the first default address, and otherwise the first
                            // address in the list.
                            val lists = list.filter { 1 == it.addressDefault }
                            if (lists.isNotEmpty()) {
                                addressBean = lists[0]
                            } else {
                                addressBean = list[0]
                            }
                            getAddrInfo()
                            requestData(false)
                        }
                    } else {
                        addressBean = null
                        costList = null
                        rlChooseLay.visibility = View.VISIBLE
                        llAdrLay.visibility = View.GONE
                        tvExpressFee.text = "¥0"
                    }
                } else if (action == MyParms.PAY_APPLY) {
                    // A missing appPayRequest becomes an empty string, which is still handed to
                    // PayTools.
                    val appPayRequest =
                        body?.getJSONObject("data")?.getString("appPayRequest") ?: ""
                    when (payType) {
                        2 -> PayTools.tools.payWX(this, appPayRequest)
                        3 -> PayTools.tools.payAliPay(this@SubmitOrderActivity, appPayRequest)
                        4 -> PayTools.tools.payCloudQuickPay(this@SubmitOrderActivity, appPayRequest)
                    }
                } else if (action == MyParms.CUSTOMER_ORDER) {
                    orderNo = body?.getString("orderNo") ?: ""
                    if (TextUtils.isEmpty(orderNo)) {
                        val toast = Toast.makeText(this, "下单失败", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        // Once an order number exists, refresh, address change and the pay button
                        // are disabled, and the button is greyed. isPay is set next so that
                        // onResume opens the result page.
                        sRefresh.setEnableRefresh(false)
                        llAdrLay.isEnabled = false
                        newPayBtn.isEnabled = false
                        newPayBtn.background = resources.getDrawable(R.drawable.hui_shape)
                        //请求支付信息
                        isPay = true
                        // The new order number is the businessNo of the payment request. payType
                        // is the channel chosen at this moment.
                        MyParms.maps["businessNo"] = orderNo
                        MyParms.maps["customerNo"] =
                            SPUtils.spUtils.get(this, "userId", "")
                        MyParms.maps["payType"] = payType
                        MyParms.maps["parOrg"] = 2
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(
                            this,
                            MyParms.PAY_APPLY,
                            MyParms.maps,
                            this
                        )
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                } else if (action == MyParms.FREIGHT_PRICE) {
                    // A missing "list" falls back to an empty string before it is parsed.
                    val list: Any? = body?.getJSONArray("list") ?: ""
                    // data is the total freight. For example, 12.5 is shown as ¥12.50 and added to
                    // productPrice for the total.
                    expressFee = BigDecimal(body?.getDoubleValue("data") ?: 0.toDouble())
                    val beans = JSON.parseArray(list.toString(), ExpressFeeBean::class.java)
                    if (beans != null && beans.size > 0) {
                        costList = arrayListOf()
                        // index is the template's position in the reply and is stored as
                        // CostBean.position.
                        for ((index, bean) in beans.withIndex()) {
                            val no = bean.freightTemplate
                            val infoList = arrayListOf<CostBean.InfoBean>()
                            if (productList != null) {
                                for (shop in productList!!) {
                                    if (shop.productList != null) {
                                        for (product in shop.productList) {
                                            // Every product sharing this freight template gets the
                                            // template's message, price and type text.
                                            if (product.templateNo == no) {
                                                product.msg = bean.msg
                                                product.freightPrice = bean.freightPrice
                                                product.typeText = bean.typeText
                                                val infoPrice = CostBean.InfoBean()
                                                infoPrice.productImg = product.attachmentUrl
                                                infoPrice.productTitle = product.productTitle
                                                infoPrice.productSpec = product.ownFeat
                                                infoList.add(infoPrice)
                                            }
                                        }
                                    }
                                }
                            }
                            // Templates that match no product line get no CostBean.
                            if (infoList.size > 0) {
                                costList?.add(
                                    CostBean().apply {
                                        position = index
                                        this.infoList = infoList
                                        this.msg = bean.msg
                                        costPrice = bean.freightPrice
                                    }
                                )
                            }
                        }
                        // Fee and total labels are redrawn only when the reply lists at least one
                        // template.
                        submitOrderAdapter?.notifyDataSetChanged()
                        tvExpressFee.text = String.format("¥%s", expressFee.setScale(2, RoundingMode.HALF_UP))
                        val decimal = productPrice.add(expressFee)
                        tvTotalPrice.text = String.format("%s", decimal.setScale(2, RoundingMode.HALF_UP))
                    }
                }
            } catch (ex: Exception) {
                // Any parse or cast error ends the loading state again and leaves the screen as it
                // was.
                ex.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error shows an empty toast.
            val toast = Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 结束
     */
    private fun finishLoad() {
        // Stops the pull-to-refresh indicator and closes the loading dialog. Every response path
        // calls it.
        sRefresh.finishRefresh()
        disLoadDialog()
    }

    /**是否支付*/
    var isPay = false

    /**
     * The payment outcome is not read here; the result page is opened from onResume using isPay.
     */
    override fun onResult(resultCode: String?, resultInfo: String?) {
    }

    override fun onResume() {
        super.onResume()
        disLoadDialog()
        // isPay is true only after an order has been created and payment requested. Returning from
        // the payment app resumes this screen, which then replaces itself with the result page for
        // orderNo.
        if (isPay) {
            isPay = false
            //跳转到支付结果页面
            val intent = Intent(this, PaymentResultsActivity::class.java)
            intent.putExtra(MyParms.PARAMS, orderNo)
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        // Releases the UnionPay plugin instance tied to this activity before the activity is
        // destroyed.
        UnifyPayPlugin.getInstance(this).clean()
        super.onDestroy()
        productList?.clear()
        costList?.clear()
        addressBean?.apply {
        }
    }
}
