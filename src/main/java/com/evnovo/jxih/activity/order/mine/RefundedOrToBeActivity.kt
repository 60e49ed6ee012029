/*
 * Shows the detail screen for one after-sales refund, either pending or already refunded, using
 * the service number and mode passed in the launching intent. onCreate runs initView, initData and
 * initListener, then posts one request. The activity is its own listener for that request, and
 * requestSuccess fills every product, price, coupon, refund and address view from the parsed
 * MyAfterDeatilsBean. The parsed bean is kept in a field so later clicks can open the product
 * page. Failures only dismiss the loading dialog and show a toast.
 */
package com.evnovo.jxih.activity.order.mine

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
 * Acts as its own click handler and its own network callback, so the request result arrives in the
 * overridden request* methods below.
 */
class RefundedOrToBeActivity : BaseActivity(), View.OnClickListener,onRequestResultListener {
    /**
     * After-sales service number from the intent, sent as "serveNo" in the request.
     */
    var serveNo:String?=null
    /**
     * Screen mode from the intent: 1 means pending refund, 2 means refunded, and any other value
     * leaves the title blank; the default is 1.
     */
    var type=1
    /**
     * Null until a successful response is parsed; onClick checks it so taps before loading do
     * nothing.
     */
    var bean:MyAfterDeatilsBean?=null
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    var listCoupon= arrayListOf<OrderCouponBean>()
    var orderCouponAdapter: OrderCouponAdapter?=null
    /**
     * The intent extras are read in initView, so the order matters: initView must run before
     * requestData uses serveNo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refunded_to_be_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        // The express fee row is never shown on this screen.
        findViewById<RelativeLayout>(R.id.rlExpressFeeLay).visibility= View.GONE
        // Changes the existing layout params in place so the refund label sits left of the
        // guideline.
        val relayout2 = findViewById<TextView>(R.id.tvSfktxt).layoutParams as RelativeLayout.LayoutParams
        relayout2.addRule(RelativeLayout.LEFT_OF, R.id.guideline)
        serveNo=intent.getStringExtra(MyParms.PARAMS)
        type=intent.getIntExtra(MyParms.PARAMS_VALUE,1)
        // For example, type 1 sets the pending-refund title and hides the finish-time row, while
        // type 2 keeps that row because a refunded record has a finish time.
        when(type){
            1->{
                findViewById<TextView>(R.id.tvTitle).text="待退款"
                findViewById<RelativeLayout>(R.id.rlFinishLay).visibility=View.GONE
            }
            2->{
                findViewById<TextView>(R.id.tvTitle).text="已退款"
            }
            else->{
                findViewById<TextView>(R.id.tvTitle).text=""
            }
        }
    }

    /**
     * Builds the body in the shared MyParms.maps from the stored user id, the service number and
     * the session map, then posts it to MY_ORDER_RETURN with this activity as the listener.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"]=SPUtils.getSpUtils().get(this,"userId","")
        MyParms.maps["serveNo"]=serveNo
        MyParms.maps["sessionContext"]=PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.MY_ORDER_RETURN,MyParms.maps,this)
        // The map is shared, so it is cleared right after posting to keep these keys out of later
        // requests.
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * Binds the coupon list to a vertical RecyclerView once; requestSuccess later only changes
     * listCoupon and notifies the adapter.
     */
    override fun initData() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        orderCouponAdapter = OrderCouponAdapter(this,listCoupon)
        findViewById<RecyclerView>(R.id.rvCouponList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvCouponList).adapter = orderCouponAdapter

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.serviceBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivOrderCopy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInfoLay).setOnClickListener(this)
    }

    /**
     * Handles back, opening the product, copying the two labels and starting customer-service
     * chat.
     */
    override fun onClick(v: View?) {
        when(v?.id){

            R.id.ivBack ->finish()
            R.id.rlInfoLay->{
                if(bean==null)return
                // Missing product or store numbers fall back to empty strings.
                val productCode=bean?.productNo?:""
                val store=bean?.storeNo?:""
                val productSource = bean?.productSource
                // A productSource of 2 opens CommuneProductsDetailsActivity directly; every other
                // value, including null, goes through ClickToTarget with the same product and
                // store.
                if (productSource == 2) {
                    val intent = Intent(this, CommuneProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, productCode)
                    intent.putExtra(MyParms.PARAMS_OTHER, store)
                    startActivity(intent)
                } else {
                    ClickToTarget.getTools().listClickToTarget(this, productCode, store)
                }
            }
            R.id.ivCopy->{
                // Copies the whole label as shown, including its prefix text.
                val txt = findViewById<TextView>(R.id.tvSaleNum).text.toString().trim()
                PublicTools.getTools().copyTxt(this, txt)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.ivOrderCopy->{
                // Copies the full address text that requestSuccess writes when processMode is "1".
                val txt = findViewById<TextView>(R.id.tvAddress).text.toString().trim()
                PublicTools.getTools().copyTxt(this, txt)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.serviceBtn->{
                // Sets up the chat SDK, then reads the stored token under
                // "init_base_name"/"sdktoken" to use as the chat user id.
                ServiceTools.getTools().initService(applicationContext)
                var userId = PreferenceHelper.readString(this, "init_base_name", "sdktoken"
                )
                // With no stored token, a fresh random UUID is used; it is not saved here, so each
                // such tap starts with a new id.
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(applicationContext, UdeskConfig.createDefualt(), userId.toString()
                )
            }
        }
    }

    /**
     * Runs on the UI thread because it touches views, and any exception inside is caught so the
     * loading dialog is still dismissed.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.MY_ORDER_RETURN->{
                        //data为空时用空串代替
                        val substitute=body?.getJSONObject("data")?:""
                        // If parsing gives null, the method stops here and the views stay empty.
                        bean=JSON.parseObject(substitute.toString(),MyAfterDeatilsBean::class.java)
                        if(bean==null)return@runOnUiThread
                        // Null fields fall back to "无" for display, except recordNo, which is
                        // formatted as is.
                        val serveNo=bean?.serveNo?:"无"
                        findViewById<TextView>(R.id.tvSaleNum).text= String.format("售后单号：%s",serveNo)
                        findViewById<TextView>(R.id.tvOrderNum).text= String.format("订单号：%s",bean?.recordNo)
                        val orderStatus=bean?.orderStatus
                        findViewById<TextView>(R.id.tvStatus).apply {
                            // Status codes are powers of two, for example 32 shows the refunded
                            // text; null or any other value shows blank.
                            when(orderStatus){
                                1->{
                                    text="待支付"
                                }
                                2->{
                                    text="待发货"
                                }
                                4->{
                                    text="待收货"
                                }
                                8->{
                                    text="已完成"
                                }
                                16->{
                                    text="已取消"
                                }
                                32->{
                                    text="已退款"
                                }
                                else->{
                                    text=""
                                }

                            }
                        }
                        // Glide rejects a destroyed activity, so images are loaded only while the
                        // screen is not finishing.
                        if(!isFinishing) {
                            Glide.with(this)
                                .load(bean?.storeUrl)
                                .placeholder(R.mipmap.store)
                                .error(R.mipmap.store)
                                .into(findViewById<ImageView>(R.id.ivStore))
                            Glide.with(this)
                                .load(bean?.productImgUrl)
                                .placeholder(R.mipmap.ic_image_6)
                                .error(R.mipmap.ic_image_6)
                                .into(findViewById<ImageView>(R.id.ivImg))
                        }
                        findViewById<TextView>(R.id.tvStore).text=bean?.storeName
                        findViewById<TextView>(R.id.tvDesc).text=bean?.productTitle
                        val ownFeatStr = bean?.ownFeat
                        if (TextUtils.isEmpty(ownFeatStr)) {
                            findViewById<TextView>(R.id.tvSpec)?.text=""
                        } else {
                            // ownFeat is a JSON array of spec entries, and each vals is followed
                            // by a space, for example "红色" and "XL" give "红色 XL ".
                            val ownBean = JSON.parseArray(ownFeatStr, SpecParamsBean::class.java)
                            if (ownBean != null && ownBean.size > 0) {
                                val buffer = StringBuffer()
                                for (item in ownBean) {
                                    buffer.append("${item.vals} ")
                                }
                                findViewById<TextView>(R.id.tvSpec)?.text=buffer
                            } else {
                                findViewById<TextView>(R.id.tvSpec)?.text=""
                            }
                        }
                        // A positive couponAmount shows amtSale instead of amtUnit; for example,
                        // with coupon 5.0 and amtSale 12.345, the text is "¥12.35" after HALF_UP
                        // rounding to two places.
                        val amtUnit=bean?.couponAmount?:0.0
                        findViewById<TextView>(R.id.tvMoney).text= if(amtUnit>0.00){
                            String.format("¥%s",BigDecimal(bean?.amtSale.toString()).setScale(2,RoundingMode.HALF_UP))
                        }else{
                            String.format("¥%s",BigDecimal(bean?.amtUnit.toString()).setScale(2,RoundingMode.HALF_UP))
                        }
                        findViewById<TextView>(R.id.tvCount).text=String.format("x%s",bean?.num)
                        //展示优惠券
                        val amtFee=bean?.amtFreight?:0.0
                        // Freight shows "¥0.00" when amtFreight is null.
                        findViewById<TextView>(R.id.tvFreightPrice).text= String.format("¥%s",
                            BigDecimal(amtFee.toString()).setScale(2,RoundingMode.HALF_UP))
                        // The old coupons are cleared first so a repeated response does not add
                        // duplicates.
                        listCoupon.clear()
                        bean?.orderCouponDisplay?.let {
                            listCoupon.addAll(it)
                            orderCouponAdapter?.notifyDataSetChanged()
                        }
                        //展示小计
                        findViewById<TextView>(R.id.tvProductCount).text=String.format("x%s",bean?.num)
                        // The subtotal shows productTotalPrice and the paid total shows amtPay,
                        // each rounded HALF_UP to two places with 0.0 for null.
                        val totalPriceF=bean?.productTotalPrice?:0.0
                        findViewById<TextView>(R.id.tvTotalPrice).text= String.format("¥%s",
                            BigDecimal(totalPriceF.toString()).setScale(2,RoundingMode.HALF_UP))
                        val priceF=bean?.amtPay?:0.0
                        val countB = BigDecimal(priceF.toString())
                        findViewById<TextView>(R.id.tvPriceCount).text=String.format("¥%s",countB.setScale(2,RoundingMode.HALF_UP))
                        //退款信息
                        findViewById<TextView>(R.id.tvReason).text=bean?.serveTypeName?:"无"
                        findViewById<TextView>(R.id.tvExplain).text=bean?.applyReason?:"无"
                        // The refund amount is written here and then set again by the freight
                        // branch below.
                        findViewById<TextView>(R.id.tvRefundAmount).text= String.format("¥%s",
                            BigDecimal(bean?.amtServe).setScale(2,RoundingMode.HALF_UP))
                        // With positive freight, the refund is amtServe plus freight; for example,
                        // 20 and 6.0 give "¥26.00" plus "(含运费¥6.00)". Otherwise the freight note
                        // is hidden.
                        if((bean?.amtFreight?:0.00)>0.00){
                            findViewById<TextView>(R.id.tvRefundAmount).text=String.format("¥%s",
                                BigDecimal(bean?.amtServe).add(BigDecimal((bean?.amtFreight?:0.0).toString())).setScale(2,RoundingMode.HALF_UP))
                            findViewById<TextView>(R.id.tvFree).text=String.format("(含运费¥%s)",
                                BigDecimal((bean?.amtFreight?:0.00).toString()).setScale(2,RoundingMode.HALF_UP))
                        }else{
                            findViewById<TextView>(R.id.tvRefundAmount).text= String.format("¥%s",
                                BigDecimal(bean?.amtServe).setScale(2,RoundingMode.HALF_UP))
                            findViewById<TextView>(R.id.tvFree).visibility=View.GONE
                        }
                        findViewById<TextView>(R.id.tvApplyTime).text=bean?.datApply
                        findViewById<TextView>(R.id.tvFinishTime).text=bean?.datProcessFinish


                        //收货信息和物流信息
                        val processMode=bean?.processMode
                        // An empty processMode hides both the address and the logistics sections
                        // and ends the handler, since nothing follows.
                        if(TextUtils.isEmpty(processMode)){
                            findViewById<LinearLayout>(R.id.llAddressLay).visibility=View.GONE
                            findViewById<LinearLayout>(R.id.llWlLay).visibility=View.GONE
                            return@runOnUiThread
                        } else if(processMode=="1"){//processMode为"1"时展示收货信息和物流信息
                            findViewById<TextView>(R.id.tvAddress).text=bean?.fullAddress?:"无"
                            findViewById<TextView>(R.id.tvReceiver).text=bean?.contactPerson?:"无"
                            findViewById<TextView>(R.id.tvPhone).text=bean?.mobile?:"无"
                            findViewById<TextView>(R.id.tvPostCode).text=bean?.postCode?:"无"
                            findViewById<TextView>(R.id.tvLogis).text=bean?.expressOrgName?:"无"//物流公司
                            findViewById<TextView>(R.id.edLogisNum).text=bean?.expressNo?:""//物流单号
                        } else{//否则不展示收货信息和物流信息

                            // These sections are only hidden, never made visible again; in mode
                            // "1" they keep their layout visibility.
                            findViewById<LinearLayout>(R.id.llAddressLay).visibility=View.GONE
                            findViewById<LinearLayout>(R.id.llWlLay).visibility=View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged; the views keep whatever was already filled before the
                // exception.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Server-reported failures dismiss the dialog and show the error message, or an empty toast
     * when it is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Request faults are handled the same way, using the non-null fault message.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Every result path, whether success, exception, failure or fault, ends here so the dialog
     * opened by requestData is closed.
     */
    private fun finishLoad() {
        disLoadDialog()

    }
}
