/*
 * Shows the detail page for an after-sales request that ended without a refund being completed,
 * and fetches its data from the server once on creation. onCreate runs initView, then initData,
 * then initListener. initView sets the title from an intent flag and wires the coupon list, and
 * initData reads the service number and starts the request. requestSuccess parses the reply into
 * bean and fills the views on the UI thread. The click handlers read bean or the filled text
 * views, so they only act meaningfully after a successful load.
 */
package com.evnovo.jxih.activity.order.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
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
import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.adapter.OrderCouponAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.MyAfterDeatilsBean
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * 我的售后 拒绝/取消售后
 */
class MyAfterOtherDeatilsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Service number taken from the intent's PARAMS extra; it is the key sent with the detail
     * request.
     */
    var serveNo: String? = null
    /**
     * Parsed reply, null until requestSuccess parses one; the product-row click returns early
     * while it is null.
     */
    var bean: MyAfterDeatilsBean? = null
    /**
     * Backing list handed to orderCouponAdapter in initView, so changing its contents and
     * notifying the adapter is how coupons reach the screen.
     */
    var listCoupon: ArrayList<OrderCouponBean> = arrayListOf()
    var orderCouponAdapter: OrderCouponAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_after_other_order_details_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // initView hides these three rows, and nothing in this class shows them again, so values
        // written into them later stay hidden.
        findViewById<RelativeLayout>(R.id.rlExpressFeeLay).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlFinishLay).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlRefundAmountLay).visibility = View.GONE
        val lp1 = findViewById<TextView>(R.id.tvSfktxt).layoutParams as RelativeLayout.LayoutParams
        // Anchors the refund label to the left of the refund amount text, so the label sits beside
        // the amount however wide the amount grows.
        lp1.addRule(RelativeLayout.LEFT_OF, R.id.tvRefundAmount)

        // A flag of 1 picks the first title, and any other value picks the second, including a
        // missing extra, which defaults to 2.
        val type = intent.getIntExtra(MyParms.PARAMS_VALUE, 2)
        findViewById<TextView>(R.id.tvTitle).text = if (type == 1) "驳回" else "已取消"
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        findViewById<RecyclerView>(R.id.rvCouponList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvCouponList).adapter = orderCouponAdapter
    }


    override fun initData() {
        serveNo = intent.getStringExtra(MyParms.PARAMS)
        requestData()
    }

    /**
     * Fills the shared MyParms.maps with the user id stored under "userId", the service number and
     * a session map, posts it to MY_ORDER_RETURN with this activity as listener, then clears the
     * map right after the call returns so later requests built on it start empty.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.MY_ORDER_RETURN, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog is dismissed by whichever result callback runs.
        showLoadDialog()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAddrCopy).setOnClickListener(this)
        findViewById<Button>(R.id.serviceBtn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInfoLay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.rlInfoLay -> {
                // Before the detail has loaded there is no product to open, so the tap is ignored.
                bean ?: return
                val prodNo = bean?.productNo ?: ""
                val storeNo = bean?.storeNo ?: ""
                val productSource = bean?.productSource
                // A product source of 2 opens the commune product page directly with product and
                // store numbers. Any other value, including null, goes through ClickToTarget.
                if (productSource != 2) {
                    ClickToTarget.tools.listClickToTarget(this, prodNo, storeNo)
                }else{
                    val intent = Intent(this, CommuneProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, prodNo)
                    intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                    startActivity(intent)
                }
            }
            R.id.ivCopy -> {
                // Strips the label prefix that requestSuccess puts in front of recordNo, so only
                // the order number itself is copied.
                val orderNumber = findViewById<TextView>(R.id.tvOrderNum).text.toString().trim().removePrefix("订单号：").trim()
                PublicTools.tools.copyTxt(this, orderNumber)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.ivAddrCopy -> {
                val orderNumber = findViewById<TextView>(R.id.tvAddress).text.toString().trim()
                PublicTools.tools.copyTxt(this, orderNumber)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.serviceBtn -> {
                ServiceTools.tools.initService(applicationContext)
                // Reuses a stored chat token when one exists. Otherwise a fresh random UUID is
                // generated for this chat only, because nothing here stores it.
                var sdktoken = PreferenceHelper.readString(this, "init_base_name", "sdktoken");
                if (TextUtils.isEmpty(sdktoken)){
                    sdktoken = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(applicationContext,UdeskConfig.createDefualt(),sdktoken);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun requestSuccess(action: String, body: JSONObject?) {
        // The views are changed inside runOnUiThread because this callback is not assumed to
        // arrive on the main thread.
        runOnUiThread {
            try {
                disLoadDialog()
                when (action) {
                    MyParms.MY_ORDER_RETURN -> {
                        // If the reply has no "data" object, an empty string is parsed instead,
                        // and the let block below runs only when parsing yields a bean.
                        val data = body?.getJSONObject("data") ?: ""
                        bean = JSON.parseObject(data.toString(), MyAfterDeatilsBean::class.java)
                        bean?.let {
                            findViewById<TextView>(R.id.tvSaleOrderNum).text = "售后单号：${it.serveNo}"
                            findViewById<TextView>(R.id.tvOrderNum).text = "订单号：${it.recordNo}"
                            val orderStatus = it.orderStatus
                            // Status codes are single bits: 1, 2, 4, 8, 16 and 32. Any other
                            // value, including a combination of bits, shows empty text.
                            findViewById<TextView>(R.id.tvStatus).text = when (orderStatus) {
                                1 -> "待支付"
                                2 -> "待发货"
                                4 -> "待收货"
                                8 -> "已完成"
                                16 -> "已取消"
                                32 -> "已退款"
                                else -> ""
                            }
                            // Image loads are skipped while the activity is finishing, since Glide
                            // is bound to this activity's lifecycle.
                            if (!isFinishing) {
                                Glide.with(this).load(bean?.storeUrl).placeholder(R.mipmap.store)
                                    .error(R.mipmap.store)
                                    .into(findViewById<ImageView>(R.id.ivStore))
                                Glide.with(this).load(bean?.productImgUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(findViewById<ImageView>(R.id.ivImg))
                            }
                            findViewById<TextView>(R.id.tvStore).text = it.storeName
                            findViewById<TextView>(R.id.tvDesc).text = it.productTitle
                            val ownFeatStr = it.ownFeat
                            if (TextUtils.isEmpty(ownFeatStr)) {
                                findViewById<TextView>(R.id.tvSpec)?.text = ""
                            } else {
                                // ownFeat holds a JSON array of spec entries, and their vals are
                                // joined with a space after each one. For example, entries "Red"
                                // and "XL" show as "Red XL ". An empty string or an empty array
                                // leaves the spec text blank.
                                val ownFeet = JSON.parseArray(ownFeatStr, SpecParamsBean::class.java)
                                if (ownFeet != null && ownFeet.size > 0) {
                                    val ownFeetSb = StringBuffer()
                                    ownFeet.forEach { ownFeetSb.append(it.vals + " ") }
                                    findViewById<TextView>(R.id.tvSpec)?.text = ownFeetSb
                                } else {
                                    findViewById<TextView>(R.id.tvSpec)?.text = ""
                                }
                            }
                            // When a coupon amount above zero is present, the unit line shows
                            // amtSale, otherwise amtUnit. Both go through their string form to
                            // BigDecimal and are rounded half-up to two places, so 12.345 shows as
                            // ¥12.35.
                            val couponAmount = bean?.couponAmount ?: 0.0
                            findViewById<TextView>(R.id.tvMoney).text =
                                "¥${if (couponAmount > 0.0) bean?.amtSale.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP) else bean?.amtUnit.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
                            findViewById<TextView>(R.id.tvCount).text = "x${bean?.num}"

                            findViewById<TextView>(R.id.tvProductCount).text = "x${bean?.num}"
                            val productTotalPrice = bean?.productTotalPrice ?: 0.0
                            findViewById<TextView>(R.id.tvTotalPrice).text =
                                String.format("¥%s", BigDecimal(productTotalPrice).setScale(2, RoundingMode.HALF_UP))
                            val amtFreight = bean?.amtFreight ?: 0.0
                            findViewById<TextView>(R.id.tvFreightPrice).text =
                                String.format("¥%s", BigDecimal(amtFreight).setScale(2, RoundingMode.HALF_UP))

                            val amtPay = bean?.amtPay ?: 0.0
                            val bigAmtPay = BigDecimal(amtPay)
                            findViewById<TextView>(R.id.tvPriceCount).text = "¥${bigAmtPay.setScale(2, RoundingMode.HALF_UP)}"


                            // The list is emptied on every load, and the adapter is notified only
                            // when the reply carries a coupon list to add.
                            listCoupon.clear()
                            bean?.orderCouponDisplay?.let { it1 ->
                                listCoupon.addAll(it1)
                                orderCouponAdapter?.notifyDataSetChanged()
                            }

                            findViewById<TextView>(R.id.tvRefundAmount).text = "¥${
                                bean?.amtServe.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
                            // With freight above zero, the refund shows amtServe plus freight and
                            // names the freight part. For example, 20.0 and 6.0 give ¥26.00 and
                            // (含运费¥6.00). With no freight, the refund shows amtServe alone and the
                            // freight note is hidden.
                            if (amtFreight > 0) {
                                findViewById<TextView>(R.id.tvRefundAmount).text = "¥${
                                    BigDecimal(bean?.amtServe).add(BigDecimal(bean?.amtFreight ?: 0.0)).setScale(2, RoundingMode.HALF_UP)}"
                                findViewById<TextView>(R.id.tvFree).text = "(含运费¥${amtFreight.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP)})"
                            } else {
                                findViewById<TextView>(R.id.tvRefundAmount).text = "¥${
                                    bean?.amtServe.toString().toBigDecimal().setScale(2, RoundingMode.HALF_UP)}"
                                findViewById<TextView>(R.id.tvFree).visibility = View.GONE
                            }
                            // Missing reason fields fall back to the placeholder text, while the
                            // two timestamps are shown as sent, so null leaves them empty.
                            findViewById<TextView>(R.id.tvReason).text = bean?.serveTypeName ?: "无"
                            findViewById<TextView>(R.id.tvExplain).text = bean?.applyReason ?: "无"
                            findViewById<TextView>(R.id.tvApplyTime).text = bean?.datApply

                            findViewById<TextView>(R.id.tvFinishTime).text = bean?.datProcessFinish

                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or format error stops the binding at that point, so views not yet
                // filled keep their layout defaults, and the dialog is still dismissed.
                e.printStackTrace()
                disLoadDialog()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            // A null error message still shows an empty toast, and the loading dialog is closed
            // either way.
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            disLoadDialog()
        }
    }

    /**
     * Same handling as requestFailureData, except that the message here is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
            disLoadDialog()
        }
    }

}
