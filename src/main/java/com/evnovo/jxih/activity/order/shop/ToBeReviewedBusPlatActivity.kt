/*
 * Shows one shop after-sale request and lets the merchant approve or reject it. onCreate reads the
 * after-sale number, store number and query type from the intent, then requestData posts a
 * SHOP_SERVICE request through the shared MyParms.maps. requestSuccess fills the views from the
 * returned ShopAfterSaleBean. Only when the after-sale status is 2 does it show the bottom bar
 * holding the approve and refuse buttons, which post SERVE_AUDITED through toExamine. A successful
 * audit broadcasts "1" on the "shopOrderSale" LiveEventBus channel and closes the screen, while
 * every failure path only dismisses the loading dialog and shows a toast.
 */
package com.evnovo.jxih.activity.order.shop

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ShopAfterSaleBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_to_be_reviewed_bus_flat_view.*
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *  售后审核：询商家是否同意
 */
class ToBeReviewedBusPlatActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**售后单号*/
    var serveNo : String? = null
    /**商家编号*/
    var storeNo : String? = null
    /**查询类型*/
    var type: Int = 1
    /** 类型：Y通过，N拒绝（商家审核参数）*/
    var audit:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and initListener, because the synthetic view
        // properties they use resolve against it.
        setContentView(R.layout.activity_to_be_reviewed_bus_flat_view)
        initView()
        initData()
        initListener()
        // Called last so that serveNo and storeNo are already filled from the intent when the
        // request map is built.
        requestData()
    }

    override fun initView() {
        serveNo = intent.getStringExtra(MyParms.PARAMS)
        storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        // When the extra is missing, type falls back to 1.
        type = intent.getIntExtra(MyParms.PARAMS_VALUE,1)
    }

    /**
     * Maps the server's power-of-two status codes to label text and panel visibility; any code not
     * listed shows an empty label.
     */
    private fun setShowStatus(
        orderStatus: Int,
        serviceStatus: Int,
        productPrice:Double = 0.00,
        freightPrice:Double = 0.00,) {
        when (orderStatus) {
            /**待付款*/
            1 ->{
                tvStatus.text = "待支付"
            }
            /**待发货*/
            2 ->{
                tvStatus.text = "待发货"
            }
            /**待收货*/
            4 ->{
                tvStatus.text = "待收货"
            }
            /**已完成*/
            8 ->{
                tvStatus.text = "已完成"
            }
            /**已取消*/
            16 ->{
                tvStatus.text = "已取消"
            }
            /**已退款*/
            32 ->{
                tvStatus.text = "已退款"
            }
            else ->{
                tvStatus.text = ""
            }
        }

        // Each listed after-sale code sets the title text and decides whether the finish-time and
        // refund-amount rows appear; only 32 and 64 show the refund row.
        when(serviceStatus){
            /**申请中*/
            1 -> {
                tvTitle.text = "申请中"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**待商家审核*/
            2 -> {
                tvTitle.text = "待商家审核"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**平台审核*/
            4 -> {
                tvTitle.text = "平台审核中"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**待退货*/
            8 -> {
                tvTitle.text = "待退货"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**已退货*/
            16 -> {
                tvTitle.text = "已退货"
                rlRefundAmountLay.visibility = View.GONE
                rlFinishLay.visibility = View.GONE
            }
            /**待退款*/
            32 -> {
                tvTitle.text = "待退款"
                rlFinishLay.visibility = View.GONE
                // Status 32 is the only pending state that shows the refund amount, since the
                // amount is already settled at this point.
                rlRefundAmountLay.visibility = View.VISIBLE
            }
            /**已退款*/
            64 -> {
                // Status 64 leaves rlFinishLay's visibility as it was, so the finish-time row
                // keeps the layout's own setting.
                tvTitle.text = "已退款"
                rlRefundAmountLay.visibility = View.VISIBLE
            }
            /**被驳回*/
            128 -> {
                tvTitle.text = "驳回"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**已取消*/
            256 -> {
                tvTitle.text = "已取消"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            /**店铺审核*/
            512 -> {
                tvTitle.text = "店铺审核"
                rlFinishLay.visibility = View.GONE
                rlRefundAmountLay.visibility = View.GONE
            }
            else -> {
                tvTitle.text = ""
                rlRefundAmountLay.visibility = View.GONE
                rlFinishLay.visibility = View.GONE
            }
        }

    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        adoptBtn.setOnClickListener(this)
        refuseBtn.setOnClickListener(this)
        ivCopy.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v can be null, so the id is read with a safe call and a null view matches no branch.
        when (v?.id) {
            /**返回*/
            R.id.ivBack -> {
                finish()
            }
            /**复制*/
            R.id.ivCopy -> {
                // The copied text includes the "售后单号：" prefix set in requestSuccess, not just the
                // bare number.
                PublicTools.tools.copyTxt(this, tvSaleNum.text.toString().trim())
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            /**同意*/
            R.id.adoptBtn -> {
                // The choice is stored in the field and then passed on, and toExamine sends the
                // same value as "audit".
                audit = "Y"
                toExamine("Y")
            }
            /**拒绝*/
            R.id.refuseBtn -> {
                audit = "N"
                toExamine("N")
            }

        }
    }

    override fun initData() {

    }

    /**
     * 审核
     */
    private fun toExamine(audit:String) {
        // Both numbers come from the intent, and an empty one stops the audit with a retry toast
        // before any request is built.
        if (TextUtils.isEmpty(serveNo) || TextUtils.isEmpty(storeNo)){
            Toast.makeText(applicationContext,"请稍后重试",Toast.LENGTH_SHORT).show()
            return
        }
        // MyParms.maps is shared by every request, so it is filled, sent and cleared in that order
        // within one call.
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["audit"] = audit
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,MyParms.SERVE_AUDITED,MyParms.maps,this)
        // Clearing right after the post keeps this request's keys out of the next request that
        // uses the map.
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * 数据请求
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["storeNo"] = storeNo
        // The extra is read again here with default 0, so this value does not come from the type
        // field.
        MyParms.maps["queryProductType"] = intent.getIntExtra(MyParms.PARAMS_VALUE, 0)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.SHOP_SERVICE,MyParms.maps,this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * 数据接收
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view updates in the callback run on the UI thread, and the whole handler sits inside
        // a try block.
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.SERVE_AUDITED -> {
                        Toast.makeText(applicationContext,"操作成功",Toast.LENGTH_SHORT).show()
                        // Tells other screens listening on "shopOrderSale" that an audit finished,
                        // before this screen closes.
                        LiveEventBus.get("shopOrderSale",String::class.java).post("1")
                        finish()
                    }
                    MyParms.SHOP_SERVICE -> {
                        // The "data" object is turned back into a string and parsed into the bean;
                        // a parse error falls into the catch below.
                        val bean = JSON.parseObject(body?.getJSONObject("data").toString(), ShopAfterSaleBean::class.java)
                        if (bean != null) {
                            tvSaleNum.text = String.format("售后单号：%s",bean.serveNo)
                            val order_status = bean.orderStatus
                            val serve_status = bean.serveStatus
                            // productPrice and freightPrice are passed through, but the labels and
                            // rows depend only on the two status codes.
                            setShowStatus(order_status,serve_status,bean.amtPay,bean.freightPrice)
                            tvOrderNum.text = String.format("订单号：%s",bean.recordNo)
                            // 图片
                            if (!this.isFinishing){
                                // Image loads are skipped once the activity is finishing, because
                                // Glide.with rejects an activity that has been destroyed.
                                Glide.with(this).load(bean.storeUrl).apply(
                                    RequestOptions.bitmapTransform(CircleCrop()))
                                    .placeholder(R.mipmap.store).error(R.mipmap.store).into(ivStoreImg)
                                Glide.with(this).load(bean.productImgUrl).placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6).into(ivImg)
                                Glide.with(this).load(bean.photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                                    .placeholder(R.mipmap.default_circle_head).error(R.mipmap.default_circle_head)
                                    .into(ivHead)
                            }

                            // 信息
                            tvStore.text = bean.storeName ?:""
                            tvDesc.text = bean.productTitle ?:""
                            // Empty or null spec text clears the field; otherwise slashes become
                            // spaces, so "Red/XL" shows as "Red XL".
                            if (TextUtils.isEmpty(bean.ownFeatStr)){
                                tvSpec.text = ""
                            }else{
                                tvSpec.text = bean.ownFeatStr?.replace("/"," ")
                            }
                            // The unit price goes through its string form before rounding HALF_UP
                            // to two places, so 12.5 shows as "¥12.50".
                            tvMoney.text = String.format("¥%s",BigDecimal(bean.amtUnit.toString()).setScale(2, RoundingMode.HALF_UP))
                            // %S upper-cases the converted value, which leaves a number unchanged,
                            // so 3 shows as "x3".
                            tvCount.text = String.format("x%S",bean.num)

                            // 合计
                            tvTotal.text = String.format("x%S",bean.num)
                            // The line total is unit price times quantity, for example 12.5 × 2 =
                            // 25.0, which is shown as "¥25.00".
                            val productPrice = bean.amtUnit * bean.num
                            tvTotalPrice.text =  String.format("¥%s",BigDecimal(productPrice.toString()).setScale(2,RoundingMode.HALF_UP))

                            // With a positive freight the refund shown is amtServe plus freight,
                            // for example 10 + 5 = "¥15.00" with "(含运费¥5.00)". With zero or
                            // negative freight only amtServe is shown and the freight note is
                            // hidden.
                            if (bean.freightPrice > 0){
                                // 退款金额
                                tvRefundAmount.text =  String.format("¥%s",(BigDecimal(bean.amtServe).add(BigDecimal(
                                    bean.freightPrice))).setScale(2,RoundingMode.HALF_UP))
                                tvFree.visibility = View.VISIBLE
                                // 含运费
                                tvFree.text =  String.format("(含运费¥%s)",BigDecimal(bean.freightPrice)
                                    .setScale(2,RoundingMode.HALF_UP))
                            }else{
                                // 退款金额
                                tvRefundAmount.text =  String.format("¥%s",BigDecimal(bean.amtServe)
                                    .setScale(2,RoundingMode.HALF_UP))
                                tvFree.visibility = View.GONE
                            }
                            // 售后类型
                            tvReason.text = bean.serveTypeName ?: "无"
                            // 申请时间
                            tvApplyTime.text = bean.datApply ?: "00:00:00"
                            // 完结时间
                            tvFinishTime.text = bean.datProcessFinish ?: "00:00:00"
                            // 退款说明
                            tvExplain.text = bean.applyReason ?: "无"
                            // 昵称
                            tvPruName.text = bean.customerNickName ?:""

                            // The approve and refuse bar only appears when the status is 2
                            // (awaiting merchant review). For other statuses its visibility is not
                            // touched here.
                            if (bean.serveStatus == 2){
                                llBottomLay.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }catch (ex:Exception){
                // Any parsing or binding error is printed and the dialog is closed, so the screen
                // stays with whatever fields were already set.
                ex.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * 失败接收
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message still produces a toast, but an empty one.
            Toast.makeText(applicationContext,error ?: "",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 访问错误接收
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        // Every response path goes through this method to dismiss the dialog opened by
        // showLoadDialog.
        disLoadDialog()
    }

}
