/*
 * Shows the after-sales detail for one return request and lets the user cancel it, chat with
 * support, or submit the return shipment. The service number and status type arrive in the
 * launching Intent. onCreate builds the views, binds the coupon list and the click handlers, then
 * posts the detail request. The detail, cancel and shipping requests all reply through
 * requestSuccess, which switches on the URL. A detail reply fills bean, serveNo, recordNo,
 * expressOrgNo and the screen, while a cancel or shipping reply closes the page. Cancelling needs
 * recordNo from the detail reply, and submitting needs expressOrgNo from that reply or from the
 * logistics company picker handled in onActivityResult.
 */
package com.evnovo.jxih.activity.order.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.evnovo.jxih.activity.common.LogisticsCompanyActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.adapter.OrderCouponAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.MyAfterDeatilsBean
import com.evnovo.jxih.bean.OrderCouponBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.logCompanyBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.util.ArrayList
import java.util.UUID

/**
 * The activity is both the click listener and the request result listener, so every view and every
 * HttpRequest call passes this as its callback.
 */
class ReturnedOrToBeActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Assigned only by the detail reply and null until it arrives; the product row click does
     * nothing while it is null.
     */
    var bean: MyAfterDeatilsBean? = null//售后详情数据
    /**
     * The adapter gets this same list instance in initData, so the list is cleared and refilled in
     * place rather than replaced.
     */
    var listCoupon: ArrayList<OrderCouponBean> = arrayListOf()//优惠券
    var orderCouponAdapter: OrderCouponAdapter? = null//优惠券
    /**
     * Read from the Intent in initView, defaulting to 1; only type 1 makes the cancel button
     * visible.
     */
    var type = 1//订单状态 1-待退货 2-已退货
    /**
     * Starts as the Intent extra and is then overwritten by the serveNo in the detail reply.
     */
    var serveNo: String? = null//售后单号
    /**
     * Comes from the detail reply's expressOrg or from the picker's orgCode; shipping submission
     * is refused while it is empty.
     */
    var expressOrgNo: String? = null//物流信息 id
    var orderNo: String? = null//订单号
    /**
     * Empty until the detail reply arrives, so cancelling is refused before then.
     */
    var recordNo: String? = null//售后详情接口返回的订单号

    /**
     * Activity创建
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_returned_to_be_activity)
        // initView must run before requestData because it reads serveNo from the Intent. initData
        // must also come before the request so that the coupon adapter exists when a reply
        // notifies it.
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * 接口请求
     */
    override fun requestData(isShow: Boolean) {
        // customerNo is read from shared preferences under the key userId, and is an empty string
        // when nothing is stored.
        MyParms.getMaps()["customerNo"] = SPUtils.getSpUtils()[this, "userId", ""]
        MyParms.getMaps()["serveNo"] = serveNo
        MyParms.getMaps()["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        // The reply comes back to requestSuccess under MY_ORDER_RETURN, or to requestFailureData
        // or requestFault.
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.MY_ORDER_RETURN, MyParms.getMaps(), this)
        // The same map from MyParms.getMaps() is filled, posted and then cleared, so the next
        // cancel or shipping request starts without these keys.
        MyParms.getMaps().clear()
        // Each callback branch dismisses this dialog through finishLoad.
        showLoadDialog()
    }

    /**
     * View 初始化
     */
    override fun initView() {
        val rlExpressFeesLay = findViewById<View>(R.id.rlExpressFeeLay) as RelativeLayout//物流费用
        // The logistics fee, refund amount and finish rows are hidden for every type.
        rlExpressFeesLay.visibility = View.GONE
        val rlRefundAmountLay = findViewById<View>(R.id.rlRefundAmountLay) as RelativeLayout//退款金额
        rlRefundAmountLay.visibility = View.GONE
        val rlFinishLay = findViewById<View>(R.id.rlFinishLay) as RelativeLayout
        rlFinishLay.visibility = View.GONE
        val tvSfkTxt = findViewById<View>(R.id.tvSfktxt) as TextView
        val tvSfkTxtParam = tvSfkTxt.layoutParams as RelativeLayout.LayoutParams
        tvSfkTxtParam.addRule(RelativeLayout.LEFT_OF, R.id.tvSfktxt)
        // If the extra is absent, serveNo stays null and the detail request is sent with a null
        // serveNo.
        serveNo = intent.getStringExtra(MyParms.PARAMS)
        // A missing extra falls back to 1, so the screen then behaves as 待退货.
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        when (type) {
            1 -> {//待退货
                (findViewById<View>(R.id.tvTitle) as TextView).text = "待退货"
                // Only type 1 makes the cancel button visible. For other types it keeps whatever
                // visibility the layout gives it.
                val cancelBtn = findViewById<View>(R.id.cancelBtn) as Button
                cancelBtn.visibility = View.VISIBLE
            }
            2 -> {//已退货
                (findViewById<View>(R.id.tvTitle) as TextView).text = "已退货"
            }
            else -> {//其他状态
                (findViewById<View>(R.id.tvTitle) as TextView).text = ""
            }
        }
    }

    /**
     * 数据初始化
     */
    override fun initData() {
        val recyclerLinearLayoutManager = LinearLayoutManager(this)
        recyclerLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The adapter is bound to listCoupon. The detail reply later refills that list and calls
        // notifyDataSetChanged.
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        val rvCouponListRecycler = findViewById<View>(R.id.rvCouponList) as RecyclerView
        rvCouponListRecycler.layoutManager = recyclerLinearLayoutManager
        rvCouponListRecycler.adapter = orderCouponAdapter
    }

    /**
     * activity点击事件
     */
    override fun initListener() {
        (findViewById<View>(R.id.ivBack) as FrameLayout).setOnClickListener(this)//返回
        (findViewById<View>(R.id.rlLogisLay) as RelativeLayout).setOnClickListener(this)//物流选择
        (findViewById<View>(R.id.serviceBtn) as Button).setOnClickListener(this)//在线客服
        (findViewById<View>(R.id.cancelBtn) as Button).setOnClickListener(this)//取消
        (findViewById<View>(R.id.returnBtn) as Button).setOnClickListener(this)//发货
        (findViewById<View>(R.id.ivCopy) as ImageView).setOnClickListener(this)//复制收货地址
        (findViewById<View>(R.id.ivOrderCopy) as ImageView).setOnClickListener(this)//复制售后单号
        (findViewById<View>(R.id.rlInfoLay) as RelativeLayout).setOnClickListener(this)//商品详情
    }

    /**
     * activity处理点击事件
     */
    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch.
        when (view?.id) {
            R.id.ivBack -> finish()//返回
            R.id.serviceBtn -> {//在线客服
                val instance = ServiceTools.tools
                instance.initService(applicationContext)
                // When the stored name is empty, a random UUID is used instead, so each such chat
                // entry gets a new identity.
                var initName = PreferenceHelper.readString(applicationContext, "init_base_name", "sdktoken")

                if (TextUtils.isEmpty(initName)) {
                    initName = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(applicationContext, UdeskConfig.createDefualt(), initName)
            }
            R.id.rlLogisLay -> {//物流信息
                // The request code 666 must match the check in onActivityResult, or the picked
                // company is ignored.
                startActivityForResult(Intent(this, LogisticsCompanyActivity::class.java), 666)
            }
            R.id.cancelBtn -> {//取消售后
                // recordNo is set only by a successful detail reply, so this stops cancels made
                // before that reply arrives or after it fails.
                if (TextUtils.isEmpty(recordNo) || TextUtils.isEmpty(serveNo)) {//为空
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                MyParms.getMaps()["recordNo"] = recordNo
                MyParms.getMaps()["serveNo"] = serveNo
                MyParms.getMaps()["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                // On success, requestSuccess shows a toast and closes the page under
                // SERVER_CANCEL.
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SERVER_CANCEL, MyParms.getMaps(), this)
                MyParms.getMaps().clear()
                showLoadDialog()
            }
            R.id.returnBtn -> {//修改物流
                // When no company is known, the detail reply writes the placeholder "未选择" into
                // tvLogis. Matching that text, ignoring case, is how this branch detects that no
                // company has been chosen.
                var logNum = (findViewById<View>(R.id.tvLogis) as TextView).text.trim().toString()
                if ("未选择".equals(logNum, true)) {
                    Toast.makeText(applicationContext, "修改物流信息", Toast.LENGTH_SHORT).show()
                    return
                }//物流
                // The tracking number is taken from the input and trimmed, so whitespace alone
                // counts as empty.
                var logNoNum = findViewById<EditText>(R.id.edLogisNum).editableText.trim().toString()
                if (TextUtils.isEmpty(logNoNum)) {
                    Toast.makeText(applicationContext, "修改物流信息", Toast.LENGTH_SHORT).show()
                    return
                }//物流
                // expressOrgNo comes from the detail reply or from the picker, and serveNo from
                // the Intent or the reply.
                if (TextUtils.isEmpty(expressOrgNo) || TextUtils.isEmpty(serveNo)) {
                    Toast.makeText(applicationContext, "请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                MyParms.getMaps()["customerNo"] = SPUtils.getSpUtils()[this, "userId", ""]//用户id
                MyParms.getMaps()["expressNo"] = logNoNum//物流单号
                MyParms.getMaps()["expressOrgNo"] = expressOrgNo//物流信息 id
                MyParms.getMaps()["serveNo"] = serveNo//售后单号
                // The company name sent is the text shown in tvLogis, which is either the picker's
                // orgName or the reply's expressOrgName.
                MyParms.getMaps()["expressOrgName"] = logNum
                MyParms.getMaps()["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                // On success, requestSuccess shows a toast and finishes under ORDER_RETURN.
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ORDER_RETURN, MyParms.getMaps(), this)
                MyParms.getMaps().clear()
                showLoadDialog()
            }
            R.id.ivCopy -> {//复制收货地址
                // Copies whatever tvAddress shows at the moment of the click; before the detail
                // reply that is the layout's initial text.
                var address = (findViewById<View>(R.id.tvAddress) as TextView).text.trim().toString()
                PublicTools.tools.copyTxt(this, address)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.ivOrderCopy -> {//复制售后单号
                var saleNum = (findViewById<View>(R.id.tvSaleNum) as TextView).text.trim().toString()
                PublicTools.tools.copyTxt(this, saleNum)
                Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.rlInfoLay -> {//商品详情
                // Until the detail reply has produced a bean there is nothing to open, so the
                // click is ignored.
                bean ?: return
                var productNo = bean?.productNo ?: ""
                var storeNo = bean?.storeNo ?: ""
                // productSource 2 opens the community detail page with productNo and storeNo as
                // extras. Any other value, including null, goes through ClickToTarget with the
                // same two values, each defaulting to an empty string.
                if (bean?.productSource == 2) {//跳转到社区商品(2)详情
                    var communeProdIntent = Intent(this, CommuneProductsDetailsActivity::class.java)
                    communeProdIntent.putExtra(MyParms.PARAMS, productNo)
                    communeProdIntent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                    startActivity(communeProdIntent)
                } else {//跳转到商品详情
                    ClickToTarget.tools.listClickToTarget(this, productNo, storeNo)
                }
            }
        }
    }

    /**
     * 处理物流信息返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code must match. A cancelled picker or an unrelated
        // result leaves expressOrgNo and tvLogis unchanged.
        if (RESULT_OK == resultCode && requestCode == 666) {
            try {
                var logCompanyData = data?.getSerializableExtra(MyParms.PARAMS)
                // A null Intent or an extra of another type fails this check silently.
                if (logCompanyData is logCompanyBean) {
                    expressOrgNo = logCompanyData.orgCode//物流信息
                    (findViewById<View>(R.id.tvLogis) as TextView).text = logCompanyData.orgName
                    var logTextColor = findViewById<View>(R.id.tvLogis) as TextView
                    // Changing the colour from the red used for the "未选择" placeholder marks that a
                    // company is now selected.
                    logTextColor.setTextColor(getResources().getColor(R.color.hui_ff6))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun requestSuccess(mUrl: String, jsonObj: JSONObject?) {
        // All reply handling is posted to the main thread because every branch touches views.
        this.runOnUiThread {
            try {
                // The dialog is dismissed before the URL switch, so it is already gone for every
                // branch, whether the page finishes or stays open.
                finishLoad()
                when (mUrl) {
                    MyParms.ORDER_RETURN -> {//提交物流信息
                        Toast.makeText(applicationContext, "操作成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    MyParms.SERVER_CANCEL -> {//取消售后
                        Toast.makeText(applicationContext, "取消售后成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    MyParms.MY_ORDER_RETURN -> {//售后订单详情
                        val dataStr = jsonObj?.getJSONObject("data") ?: ""
                        bean = JSON.parseObject(dataStr.toString(), MyAfterDeatilsBean::class.java)
                        // A null bean returns before any field or view changes, so earlier values
                        // are kept.
                        bean ?: return@runOnUiThread//为空
                        expressOrgNo = bean?.expressOrg//物流信息
                        serveNo = bean?.serveNo//售后单号
                        // serveNo and recordNo are replaced with the server's values, which the
                        // cancel and shipping requests send later.
                        recordNo = bean?.recordNo//订单号
                        val tvSaleNum = findViewById<View>(R.id.tvSaleNum) as TextView
                        tvSaleNum.text = String.format("售后单号：%s", serveNo)
                        val tvOrderNum = findViewById<View>(R.id.tvOrderNum) as TextView
                        tvOrderNum.text = String.format("订单号：%s", bean?.recordNo)
                        //订单状态 1 待支付；2 待发货；4 待收货；8 已完成；16 已取消；32 已退款
                        when (bean?.orderStatus) {
                            // Status codes are powers of two. For example, 8 shows "已完成", and any
                            // code not listed, including null, clears the text.
                            1 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "待支付"
                            }
                            2 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "待发货"
                            }
                            4 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "待收货"
                            }
                            8 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "已完成"
                            }
                            16 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "已取消"
                            }
                            32 -> {
                                (findViewById<View>(R.id.tvStatus) as TextView).text = "已退款"
                            }
                            else -> {//其他状态
                                (findViewById<View>(R.id.tvStatus) as TextView).text = ""
                            }
                        }
                        // Image loads are skipped once the activity is finishing.
                        if (!this@ReturnedOrToBeActivity.isFinishing) {//页面未关闭时加载图片
                            Glide.with(this).load(bean?.storeUrl).placeholder(R.mipmap.store).error(R.mipmap.store).into(findViewById<View>(R.id.ivStore) as ImageView)
                            Glide.with(this).load(bean?.productImgUrl).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(findViewById<View>(R.id.ivImg) as ImageView)
                        }
                        val tvStore = findViewById<View>(R.id.tvStore) as TextView
                        tvStore.text = bean?.storeName//店铺名称
                        val tvDesc = findViewById<View>(R.id.tvDesc) as TextView
                        tvDesc.text = bean?.productTitle//商品描述
                        var ownFeaStr = bean?.ownFeat
                        // ownFeat is a JSON array of SpecParamsBean. Each item's vals is appended
                        // with a trailing space, so vals "Red" and "L" display as "Red L ". An
                        // empty string, or a parse that gives no items, shows blank.
                        if (TextUtils.isEmpty(ownFeaStr)) {//商品颜色规格
                            if (findViewById<View>(R.id.tvSpec) != null) {
                                var tvSpecTxt = findViewById<View>(R.id.tvSpec) as TextView
                                tvSpecTxt.text = ""
                            }
                        } else {
                            var beanData = JSON.parseArray(ownFeaStr, SpecParamsBean::class.java)
                            if (beanData != null && beanData.size > 0) {
                                var tvSpecBuffer = StringBuffer()
                                for (item in beanData) {//循环获取值并拼接
                                    tvSpecBuffer.append("${item.vals} ")
                                }
                                if (findViewById<View>(R.id.tvSpec) != null) {
                                    var tvSpecTxt = findViewById<View>(R.id.tvSpec) as TextView
                                    tvSpecTxt.text = tvSpecBuffer
                                }
                            } else {
                                if (findViewById<View>(R.id.tvSpec) != null) {
                                    var tvSpecTxt = findViewById<View>(R.id.tvSpec) as TextView
                                    tvSpecTxt.text = ""
                                }
                            }
                        }
                        //商品价格
                        var couponAmt = bean?.couponAmount ?: 0.0//优惠券金额
                        // With a coupon amount above zero the sale amount is shown, otherwise the
                        // unit price. The value is rounded HALF_UP to two places, so 12.345 shows
                        // "¥12.35". The total, freight and paid amounts below fall back to 0.0,
                        // which shows as "¥0.00".
                        var strPrice = if (couponAmt > 0) {//当优惠券大于0 显示 amtSale
                            bean?.amtSale.toString()
                        } else {
                            bean?.amtUnit.toString()//单元价
                        }
                        (findViewById<View>(R.id.tvMoney) as TextView).text = String.format("¥%s", BigDecimal(strPrice).setScale(2, BigDecimal.ROUND_HALF_UP))
                        (findViewById<View>(R.id.tvCount) as TextView).text = String.format("x%s", bean?.num)//购买数量
                        //商品数量
                        (findViewById<View>(R.id.tvProductCount) as TextView).text = String.format("x%s", bean?.num)
                        //合计价格
                        (findViewById<View>(R.id.tvTotalPrice) as TextView).text = String.format("¥%s", BigDecimal((bean?.productTotalPrice ?: 0.0).toString()).setScale(2, BigDecimal.ROUND_HALF_UP))
                        //运费价格
                        (findViewById<View>(R.id.tvFreightPrice) as TextView).text = String.format("¥%s", BigDecimal((bean?.amtFreight ?: 0.0).toString()).setScale(2, BigDecimal.ROUND_HALF_UP))
                        //优惠券列表
                        listCoupon.clear()//清除
                        // The list is emptied first so that repeated replies do not duplicate
                        // coupons. The reply's coupons are then appended and the adapter is
                        // refreshed.
                        bean?.orderCouponDisplay?.let {
                            listCoupon.addAll(it)//添加
                            orderCouponAdapter?.notifyDataSetChanged()//刷新
                        }
                        //订单合计
                        (findViewById<View>(R.id.tvPriceCount) as TextView).text = String.format("¥%s", BigDecimal((bean?.amtPay ?: 0.0).toString()).setScale(2, BigDecimal.ROUND_HALF_UP))
                        //退货原因
                        (findViewById<View>(R.id.tvReason) as TextView).text = bean?.serveTypeName ?: "无"
                        //退货说明
                        (findViewById<View>(R.id.tvExplain) as TextView).text = bean?.applyReason ?: "无"
                        //售后金额
                        (findViewById<View>(R.id.tvRefundAmount) as TextView).text = String.format("¥%s", BigDecimal(bean?.amtServe).setScale(2, BigDecimal.ROUND_HALF_UP))
                        // When freight is above zero the refund shows amtServe plus freight. For
                        // example, 100 and 8 show "¥108.00" with "(含运费¥8.00)". Otherwise only
                        // amtServe is shown and the freight note is hidden.
                        var freightPrice: Double = bean?.amtFreight ?: 0.0
                        if (freightPrice > 0) {//有运费
                            (findViewById<View>(R.id.tvRefundAmount) as TextView).text = String.format("¥%s", BigDecimal(bean?.amtServe).add(BigDecimal((bean?.amtFreight ?: 0.0).toString())).setScale(2, BigDecimal.ROUND_HALF_UP))
                            //含运费
                            (findViewById<View>(R.id.tvFree) as TextView).text = String.format("(含运费¥%s)", BigDecimal(freightPrice.toString()).setScale(2, BigDecimal.ROUND_HALF_UP))
                        } else {//不含运费
                            (findViewById<View>(R.id.tvRefundAmount) as TextView).text = String.format("¥%s", BigDecimal(bean?.amtServe).setScale(2, BigDecimal.ROUND_HALF_UP))
                            (findViewById<View>(R.id.tvFree) as TextView).visibility = View.GONE
                        }
                        //申请日期
                        (findViewById<View>(R.id.tvApplyTime) as TextView).text = bean?.datApply
                        //完成时间
                        (findViewById<View>(R.id.tvFinishTime) as TextView).text = bean?.datProcessFinish
                        //收货地址
                        (findViewById<View>(R.id.tvAddress) as TextView).text = bean?.fullAddress ?: ""
                        //收货人
                        (findViewById<View>(R.id.tvReceiver) as TextView).text = bean?.contactPerson ?: "无"
                        //手机号码
                        (findViewById<View>(R.id.tvPhone) as TextView).text = bean?.mobile ?: "无"
                        //邮政编码
                        (findViewById<View>(R.id.tvPostCode) as TextView).text = bean?.postCode ?: "无"
                        //物流信息
                        var tvLogisStr = bean?.expressOrgName
                        // An empty company name shows the "未选择" placeholder in red, which the
                        // shipping button treats as nothing selected. Otherwise the name is shown
                        // in grey and the button is relabelled "修改".
                        if (TextUtils.isEmpty(tvLogisStr)) {//为空
                            (findViewById<View>(R.id.tvLogis) as TextView).text = "未选择"
                            var logTextColor = findViewById<View>(R.id.tvLogis) as TextView
                            logTextColor.setTextColor(getResources().getColor(R.color.red_ffe))
                        } else {//不为空
                            (findViewById<View>(R.id.tvLogis) as TextView).text = tvLogisStr
                            var logTextColor = findViewById<View>(R.id.tvLogis) as TextView
                            logTextColor.setTextColor(getResources().getColor(R.color.hui_ff6))
                            (findViewById<View>(R.id.returnBtn) as Button).text = "修改"
                        }
                        //物流单号
                        findViewById<EditText>(R.id.edLogisNum).setText(bean?.expressNo ?: "")
                    }
                }
            } catch (e: Exception) {
                // An exception part way through leaves the fields set so far on screen; it is
                // printed and the dialog is dismissed.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * 数据返回错误
     */
    override fun requestFailureData(mUrl: String, message: String?) {
        // Handles a reply the server marked as failed. A null message shows an empty toast, and
        // the page stays open.
        this.runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, message ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 访问接口错误
     */
    override fun requestFault(mUrl: String, message: String) {
        // Handles a request that did not complete. The dialog is dismissed and the message is
        // shown.
        this.runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    //接口数据返回处理
    private fun finishLoad() {
        // Every reply path, including the exception path, dismisses the loading dialog through
        // this one method.
        disLoadDialog()//取消加载提示
    }
}
