/*
 * Displays the full detail of a single shop order. On creation it reads the record and store
 * numbers from the launching intent, sets the title from a status code and posts a detail inquiry
 * through HttpRequest. The request body is built in the shared MyParms.maps, which is cleared
 * right after the post. The reply arrives through the onRequestResultListener callbacks. Each
 * callback switches to the UI thread, then either fills the views from the parsed ShopOrderDeatils
 * or shows a toast, and closes the loading dialog. The call order in onCreate matters because
 * requestData reads the fields that initView fills.
 */
package com.evnovo.jxih.activity.order.shop

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ShopOrderDeatils
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import java.math.BigDecimal
import java.math.RoundingMode

class ShopConsignmentActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Record number read from the intent in initView and sent as recordNo in the detail request;
     * it stays null if the extra is missing.
     */
    var recordNo:String?=null
    var storeNo:String?=null
    /**
     * Status code from the PARAMS_VALUE extra, defaulting to 1. It only chooses the title, with 1
     * to 4 mapping to awaiting shipment, awaiting receipt, completed and refunded.
     */
    var type = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_consignment_view)
        // initView must run before requestData, since the request body reads recordNo and storeNo,
        // which stay null until initView reads them from the intent.
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        recordNo = intent.getStringExtra(MyParms.PARAMS)
        storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        type = intent.getIntExtra(MyParms.PARAMS_VALUE,1)
        // Any code outside 1 to 4 leaves the title blank.
        when (type) {
            1 -> findViewById<TextView>(R.id.tvTitle).text = "待发货"
            2 -> findViewById<TextView>(R.id.tvTitle).text = "待收货"
            3 -> findViewById<TextView>(R.id.tvTitle).text = "已完成"
            4 -> findViewById<TextView>(R.id.tvTitle).text = "已退款"
            else->findViewById<TextView>(R.id.tvTitle).text = ""
        }
    }

    override fun initData() {
        // The original-price view starts at ¥0.00 with a strike-through, and is shown or hidden
        // once details arrive, depending on changePriceStatus.
        val ORIGIN_P_P_T = findViewById<TextView>(R.id.tvChangePrice)
        ORIGIN_P_P_T.text = "¥0.00"
        val textPaint = ORIGIN_P_P_T.paint
        // Strike-through is added to the existing paint flags, so anti-aliasing and the rest stay.
        textPaint.flags = textPaint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivCopy -> {
                val tvOrderNum = findViewById<TextView>(R.id.tvOrderNum)
                // The copied text is the order number alone, without the 订单号： prefix set when
                // details load.
                val orderNum = tvOrderNum.text.toString().trim().removePrefix("订单号：").trim()
                PublicTools.tools.copyTxt(this,orderNum)
                // The confirmation toast uses the application context and is shown unconditionally
                // after copyTxt returns.
                val toast = Toast.makeText(applicationContext,"复制成功",Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }



    override fun requestData(isShow :Boolean) {
        // This local type shadows the field and comes from a different extra, PARAMS_FOUR, also
        // defaulting to 1. Only the value 2 sends queryProductType 1; any other value sends 0.
        val type = intent.getIntExtra(MyParms.PARAMS_FOUR,1)
        if(type == 2) {
            MyParms.maps["queryProductType"] = 1
        } else {
            MyParms.maps["queryProductType"] = 0
        }
        // MyParms.maps is shared static state. The keys are written just before the post and the
        // map is cleared right after it, so these entries do not carry over into the next request
        // built in that map.
        MyParms.maps["recordNo"] = recordNo
        MyParms.maps["storeNo"] = storeNo
        // sessionContext carries the map that PublicTools builds from the application context.
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.INQUIRY_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog opens after the request is sent; every callback below closes it
        // through finishLoad.
        if(isShow) {
            showLoadDialog()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Callbacks are not assumed to arrive on the main thread, so all view work is posted to
        // the UI thread.
        runOnUiThread {
            // Any exception while parsing or binding is only printed, and finishLoad still runs
            // after the catch, so the dialog does not stay open.
            try {
                if(action.equals(MyParms.INQUIRY_DETAIL)) {
                    // Only the data object of the reply is parsed; if parsing yields null, the
                    // screen is left unchanged.
                    val deatils = JSON.parseObject(body?.getJSONObject("data").toString(), ShopOrderDeatils::class.java)
                    if(deatils!=null) {
                        //订单信息
                        val tvOrderNum = findViewById<TextView>(R.id.tvOrderNum)
                        tvOrderNum.text = String.format("订单号：%s",deatils.recordNo)
                        //地址信息
                        val tvName = findViewById<TextView>(R.id.tvName)
                        tvName.text =  deatils.contactPerson ?:  "无"
                        val tvPhone = findViewById<TextView>(R.id.tvPhone)
                        tvPhone.text =  deatils.mobile ?:  "无"
                        val tvAddress = findViewById<TextView>(R.id.tvAddress)
                        // The five address parts are joined with no separator, province first and
                        // detail last.
                        val address = String.format("%s%s%s%s%s",deatils.addressProvince,deatils.addressCity,deatils.addressDistrict,deatils.addressStreet,deatils.addressDetail)
                        tvAddress.text = address
                        // The image loads are skipped while the activity is finishing, since Glide
                        // rejects requests bound to a destroyed activity.
                        if(!isFinishing) {
                            //商家信息
                            Glide.with(this)
                                    .load(deatils.storeUrl)
                                    .placeholder(R.mipmap.store)
                                    .error(R.mipmap.store)
                                    .into(findViewById(R.id.ivStoreImg))
                            Glide.with(this)
                                    .load(deatils.productImgUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(findViewById(R.id.ivImg))
                            // The head picture is cropped to a circle, and the round default head
                            // is used both while loading and on error.
                            Glide.with(this)
                                    .load(deatils.photoUrl)
                                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                    .placeholder(R.mipmap.default_circle_head)
                                    .error(R.mipmap.default_circle_head)
                                    .into(findViewById(R.id.ivHead))
                        }
                        val tvStore = findViewById<TextView>(R.id.tvStore)
                        // A missing store name falls back to the fixed name 惊喜汇.
                        tvStore.text =  deatils.storeName ?: "惊喜汇"
                        //商品信息
                        val tvDesc = findViewById<TextView>(R.id.tvDesc)
                        tvDesc.text = deatils.productTitle
                        val ownFeat = deatils.ownFeat ?: ""
                        //判断是否为空
                        if(TextUtils.isEmpty(ownFeat)) {
                            findViewById<TextView>(R.id.tvSpec)?.text = ""
                        } else {
                            // ownFeat holds a JSON array of SpecParamsBean, and each vals is
                            // appended with a trailing space, so two entries 红色 and XL give "红色 XL
                            // ". An array that parses to null or is empty clears the spec text.
                            val specList = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                            if(specList!=null&&specList.size>0) {
                                val stringBuffer = StringBuffer()
                                for(bean in specList) {
                                    stringBuffer.append(bean.vals+" ")
                                }
                                findViewById<TextView>(R.id.tvSpec)?.text = stringBuffer
                            } else {
                                findViewById<TextView>(R.id.tvSpec)?.text = ""
                            }
                        }
                        val buyPrice = deatils.amtAgency
                        val sellPrice = deatils.amtUnit
                        //进货价
                        val tvBuyingPrice = findViewById<TextView>(R.id.tvBuyingPrice)
                        // Amounts are shown with two decimals rounded half up, so 12.345 becomes
                        // 12.35 and 3 becomes 3.00.
                        tvBuyingPrice.text = String.format("进货价: ¥%s", BigDecimal(buyPrice.toString()).setScale(2,RoundingMode.HALF_UP))
                        // Only changePriceStatus 2 shows the struck-through original price taken
                        // from amtSale; any other status hides that view.
                        if (deatils.changePriceStatus == 2){
                            //原单价
                            val ORIGIN_P_P_T = findViewById<TextView>(R.id.tvChangePrice)
                            ORIGIN_P_P_T.visibility = View.VISIBLE
                            val decimal =
                                BigDecimal(deatils.amtSale).setScale(2, RoundingMode.HALF_UP)
                            ORIGIN_P_P_T.text = String.format(" ¥%s", decimal)

                        }else{
                            //原单价
                            val ORIGIN_P_P_T = findViewById<TextView>(R.id.tvChangePrice)
                            ORIGIN_P_P_T.visibility = View.GONE
                        }

                        //改价价
                        val tvSurprisePrice = findViewById<TextView>(R.id.tvSurprisePrice)
                        // The current unit price amtUnit is formatted the same way as the buying
                        // price, with a leading space before the currency sign.
                        tvSurprisePrice.text = String.format(" ¥%s", BigDecimal(sellPrice.toString()).setScale(2,RoundingMode.HALF_UP))
                        //利润
                        val tvMoney = findViewById<TextView>(R.id.tvMoney)
                        tvMoney.text = String.format("利润: ¥%s", BigDecimal(deatils.perOrderProfit).setScale(2,RoundingMode.HALF_UP))
                        //数量
                        val tvCount = findViewById<TextView>(R.id.tvCount)
                        tvCount.text = String.format("%s", deatils.num)
                        //小计
                        val tvProductCount = findViewById<TextView>(R.id.tvProductCount)
                        // The quantity appears twice: bare in tvCount and with an x prefix in the
                        // subtotal, so 3 shows as 3 and x3.
                        tvProductCount.text = String.format("x%s", deatils.num)
                        val tvPriceCount = findViewById<TextView>(R.id.tvPriceCount)
                        tvPriceCount.text = String.format("¥%s", BigDecimal(deatils.productTotalPrice).setScale(2,RoundingMode.HALF_UP))
                        val tvProfitCount = findViewById<TextView>(R.id.tvProfitCount)
                        tvProfitCount.text = String.format("¥%s",BigDecimal(deatils.totalProfit).setScale(2,RoundingMode.HALF_UP))
                        val tvPriceFree = findViewById<TextView>(R.id.tvPriceFree)
                        tvPriceFree.text = String.format("¥%s",BigDecimal(deatils.freightPrice.toString()).setScale(2,RoundingMode.HALF_UP))
                        //优惠金额
                        val discountAmount = deatils.discountAmount
                        // A positive discount shows its row with a leading minus, so 5 becomes
                        // -¥5.00; zero or a negative amount hides the row.
                        if(discountAmount>0) {
                            findViewById<RelativeLayout>(R.id.rlDisMoneyLay).visibility = View.VISIBLE
                            val decimal = BigDecimal(discountAmount).setScale(2, RoundingMode.HALF_UP)
                            findViewById<TextView>(R.id.tvDiscount).text = String.format("-¥%s", decimal)
                        } else {
                            findViewById<RelativeLayout>(R.id.rlDisMoneyLay).visibility = View.GONE
                        }
                        //备注
                        val tvRemarks = findViewById<TextView>(R.id.tvRemarks)
                        // Remarks fall back to 无 when desc is null, the same fallback used for
                        // contact name, phone and order time.
                        tvRemarks.text = String.format("%s", deatils.desc ?: "无")
                        //下单时间
                        val tvCreateTime = findViewById<TextView>(R.id.tvCreateTime)
                        tvCreateTime.text =  deatils.datOrder ?: "无"
                        //支付方式
                        if((deatils.payType==1)||(deatils.payType ==2)) {
                            //微信支付
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.wx_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "微信支付"
                        } else if(deatils.payType==3) {
                            //支付宝支付
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.zfb_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "支付宝支付"
                        } else if(deatils.payType==4) {
                            //云闪付支付
                            findViewById<ImageView>(R.id.ivPayMethod).setImageResource(R.mipmap.ysf_pay)
                            findViewById<TextView>(R.id.tvPayMethod).text = "云闪付支付"
                        } else {
                            // Pay types 1 and 2 both show WeChat Pay, 3 Alipay and 4 UnionPay
                            // QuickPass; any other value hides the icon and empties the label.
                            findViewById<ImageView>(R.id.ivPayMethod).visibility = View.GONE
                            findViewById<TextView>(R.id.tvPayMethod).text = ""
                        }
                        //支付时间
                        val tvPayTime = findViewById<TextView>(R.id.tvPayTime)
                        tvPayTime.text = deatils.datPayFinish
                        //申请发货时间
                        val datDelivery = deatils.datDelivery
                        // The null-or-empty check comes first, so isBlank is only reached for a
                        // non-null string. A null, empty or whitespace-only time hides the whole
                        // shipping-request row.
                        if(datDelivery.isNullOrEmpty()||datDelivery.isBlank()){
                            findViewById<RelativeLayout>(R.id.rlDeliverLay).visibility = View.GONE
                        }else{
                            findViewById<RelativeLayout>(R.id.rlDeliverLay).visibility= View.VISIBLE
                            findViewById<TextView>(R.id.tvApplyTime).text = deatils.datDelivery
                        }
                        //确认收货时间
                        val datConfirmReceipt = deatils.datConfirmReceipt
                        // The confirm-receipt row follows the same rule as the shipping-request
                        // row, showing the time only when it has visible text.
                        if(datConfirmReceipt.isNullOrEmpty()||datConfirmReceipt.isBlank()){
                            findViewById<RelativeLayout>(R.id.rlFinishLay).visibility = View.GONE
                        }else{
                            findViewById<RelativeLayout>(R.id.rlFinishLay).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFinishTime).text = deatils.datConfirmReceipt
                        }
                        //商品归属员工
                        findViewById<TextView>(R.id.tvPruName).text = deatils.customerNickName
                    }
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
            // Runs after both the success path and a caught exception, so the dialog closes either
            // way.
            finishLoad()
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message gives an empty toast.
            val toast = Toast.makeText(applicationContext,error ?: "",Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            // Like the failure callback, this closes the dialog first and then shows the message
            // text as given.
            finishLoad()
            val toast = Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Shared by all three callbacks, so each path closes the loading dialog the same way.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
