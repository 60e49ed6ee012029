/*
 * Shows one after-sale request that is still being processed and lets the user cancel it, copy its
 * number, open the product or start a support chat. The service number comes in as an intent
 * extra, a detail request is posted, and requestSuccess parses the reply into bean and fills every
 * view. Both requests fill the shared MyParms.maps, post it and clear it straight away. Cancel
 * needs recordNo, which only the detail reply supplies, so the detail request must succeed first.
 * All network callbacks switch to the UI thread before touching views or state.
 */
package com.evnovo.jxih.activity.order.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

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

import kotlinx.android.synthetic.main.activity_applyting_view.*

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

class ApplyingActivity:BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Read from the intent in initView and sent with both the detail request and the cancel
     * request.
     */
    var serveNo: String? = null
    /**
     * Filled only from the detail reply, so it stays null until that reply succeeds; cancel is
     * refused while it is empty.
     */
    var recordNo: String? = null
    /**
     * Null until a detail reply parses, and reset in onDestroy; the product row ignores taps while
     * it is null.
     */
    var bean:MyAfterDeatilsBean? =null//详情
    var orderCouponAdapter: OrderCouponAdapter? = null
    /**
     * Backing list handed to OrderCouponAdapter, so it is changed in place and never replaced.
     */
    var listCoupon = ArrayList<OrderCouponBean>()
    var orderNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applyting_view)
        // The order matters: initView sets serveNo before requestData sends it, and initData
        // creates the adapter before any reply can refill listCoupon.
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map, so every request fills its keys just before posting and
        // clears them right after, leaving no stale keys for the next request.
        MyParms.maps["customerNo"] =  SPUtils.getSpUtils().get(this, "userId", "")

        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        // The reply comes back through requestSuccess with the action MY_ORDER_RETURN, which
        // selects the detail-filling branch there.
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.MY_ORDER_RETURN, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "申请中"

        rlExpressFeeLay.visibility = View.GONE
        rlRefundAmountLay.visibility = View.GONE
        rlFinishLay.visibility = View.GONE

        // Anchors the label to the left of the freight price view.
        val layoutParams = tvSfktxt.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tvFreightPrice)

        serveNo = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        orderCouponAdapter = OrderCouponAdapter(this, listCoupon)
        rvCouponList.layoutManager = layoutManager
        rvCouponList.adapter = orderCouponAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        serviceBtn.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
        ivCopy.setOnClickListener(this)

        rlInfoLay.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack->{
                finish()
            }
            R.id.rlInfoLay->{
                // Taps before the detail reply has arrived do nothing, because there is no product
                // or store number yet.
                if (bean == null) {
                    return
                }
                val productNo = bean?.productNo ?: ""
                val storeNo = bean?.storeNo ?: ""
                // Only productSource 2 opens CommuneProductsDetailsActivity with the product and
                // store numbers as extras; any other value, including null, goes through
                // ClickToTarget.
                if (bean?.productSource != 2) {
                    ClickToTarget.getTools().listClickToTarget(this, productNo, storeNo)
                } else {
                    val intent = Intent(
                        this@ApplyingActivity,
                        CommuneProductsDetailsActivity::class.java
                    )
                    intent.putExtra(MyParms.PARAMS, productNo)
                    intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                    startActivity(intent)
                }
            }
            R.id.serviceBtn->{
                ServiceTools.getTools().initService(applicationContext)
                // Reuses the token stored under init_base_name. If none is stored, a fresh random
                // UUID is used, so each such chat starts with a new identity.
                var sdktoken = PreferenceHelper.readString(applicationContext, "init_base_name", "sdktoken")
                if (TextUtils.isEmpty(sdktoken)) {
                    sdktoken = UUID.randomUUID().toString()
                }


                UdeskSDKManager.getInstance().entryChat(applicationContext, UdeskConfig.createDefualt(), sdktoken)
            }
            R.id.cancelBtn->{
                // recordNo arrives only with the detail reply, so pressing cancel before that
                // reply shows a "try later" toast and sends nothing.
                if (TextUtils.isEmpty(recordNo) || TextUtils.isEmpty(serveNo)) {
                    Toast.makeText(applicationContext, "请稍后再试", Toast.LENGTH_SHORT).show()
                    return
                }
                MyParms.maps["recordNo"] = recordNo

                MyParms.maps["serveNo"] = serveNo
                MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SERVER_CANCEL, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }
            R.id.ivCopy->{
                // Copies the whole label text, which includes the "售后单号：" prefix added in
                // requestSuccess, not just the number.
                val string = tvSaleNum.text.toString().trim()
                PublicTools.getTools().copyTxt(this, string)
                val toast = Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                // Closes the loading dialog first, whichever request this reply belongs to.
                finishLoad()

                if (action == MyParms.SERVER_CANCEL) {
                    val toast = Toast.makeText(applicationContext, "取消售后成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // A successful cancel closes the screen, so it is never redrawn with the old
                    // state.
                    finish()
                } else if (action == MyParms.MY_ORDER_RETURN) {
                    val data = body?.getJSONObject("data") ?: ""
                    val string = data.toString()
                    // The data object is turned back into JSON text and parsed into the detail
                    // bean.
                    bean = JSON.parseObject(string, MyAfterDeatilsBean::class.java)

                    if (bean != null) {
                        tvSaleNum.text = String.format("售后单号：%s", bean?.serveNo)
                        recordNo = bean?.recordNo
                        tvOrderNum.text = String.format("订单号：%s", bean?.recordNo)

                        // Image loads are skipped once the activity is finishing, so Glide is not
                        // bound to a screen that is closing.
                        if (!isFinishing) {
                            Glide.with(this)
                                    .load(bean?.storeUrl)
                                    .placeholder(R.mipmap.store)
                                    .error(R.mipmap.store)
                                    .into(ivStore)

                            Glide.with(this)
                                    .load(bean?.productImgUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(ivImg)
                        }

                        tvStore.text = bean?.storeName
                        tvDesc.text = bean?.productTitle
                        // Spec values are stored as a JSON array and shown space-separated
                        val ownFeat = bean?.ownFeat
                        if (TextUtils.isEmpty(ownFeat)) {
                            tvSpec?.text = ""
                        } else {
                            // Each spec value is followed by a space; for example, values "Red"
                            // and "XL" display as "Red XL " with a trailing space.
                            val list = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                            if (list != null && list.size > 0) {
                                val buffer = StringBuffer()
                                for (spec in list) {
                                    buffer.append(spec.vals + " ")
                                }
                                tvSpec?.text = buffer
                            } else {
                                tvSpec?.text = ""
                            }
                        }
                        // A positive coupon amount shows amtSale, otherwise amtUnit; for example,
                        // couponAmount 5.0 with amtSale 45 and amtUnit 50 shows ¥45.00.
                        val salePrice = if ((bean?.couponAmount ?: 0.0) > 0) {
                            bean?.amtSale
                        } else {
                            bean?.amtUnit
                        }
                        // Money goes through BigDecimal built from the value's text and is rounded
                        // HALF_UP to two places, so 12.345 shows as ¥12.35. A null price becomes
                        // the text "null", which throws, and the catch below ends the fill.
                        tvMoney.text = String.format("¥%s",BigDecimal(salePrice.toString()).setScale(2, RoundingMode.HALF_UP))
                        tvCount.text = String.format("x%s", bean?.num)
                        tvFreightPrice.text = String.format("¥%s",BigDecimal((bean?.amtFreight ?: 0.0).toString()).setScale(2, RoundingMode.HALF_UP))

                        // The list is cleared before refilling, so a repeated detail reply does
                        // not duplicate coupon rows.
                        listCoupon.clear()
                        val couponBeans = bean?.orderCouponDisplay
                        if (couponBeans != null) {
                            listCoupon.addAll(couponBeans)
                            orderCouponAdapter?.notifyDataSetChanged()
                        }
                        tvProductCount.text = String.format("x%s", bean?.num)
                        tvTotalPrice.text = String.format(
                            "¥%s",
                            BigDecimal((bean?.productTotalPrice ?: 0.0).toString()).setScale(2, RoundingMode.HALF_UP)
                        )

                        tvReason.text = bean?.serveTypeName ?: "无"
                        tvExplain.text = bean?.applyReason ?: "无"

                        tvPriceCount.text = String.format("¥%s",BigDecimal((bean?.amtPay ?: 0.0).toString()).setScale(2, RoundingMode.HALF_UP))
                        val amtFreight = bean?.amtFreight ?: 0.0
                        // With freight, the refund shown is amtServe plus freight. For example,
                        // amtServe 50 and freight 8 show ¥58.00 and "(含运费¥8.00)". Without freight,
                        // the freight note is hidden.
                        if (amtFreight > 0) {
                            var priceCount: BigDecimal = BigDecimal(bean?.amtServe)
                            priceCount = priceCount.add(BigDecimal(amtFreight.toString()))
                            tvRefundAmount.text = String.format("¥%s", priceCount.setScale(2, RoundingMode.HALF_UP))
                            tvFree.text = String.format("(含运费¥%s)", BigDecimal(amtFreight.toString()).setScale(2, RoundingMode.HALF_UP))
                        } else {
                            tvRefundAmount.text = String.format("¥%s", BigDecimal(bean?.amtServe).setScale(2, RoundingMode.HALF_UP))
                            tvFree.visibility = View.GONE
                        }

                        tvApplyTime.text = bean?.datApply
                        tvFinishTime.text = bean?.datProcessFinish
                    }

                    // Maps the power-of-two order status codes to labels. This runs even when bean
                    // is null, and then the label is left empty.
                    when(bean?.orderStatus) {
                        1->{ tvStatus.text = "待支付"
                        }
                        2->{ tvStatus.text = "待发货"
                        }
                        4->{ tvStatus.text = "待收货"
                        }
                        8->{ tvStatus.text = "已完成"
                        }
                        16->{  tvStatus.text = "取消"
                        }
                        32->{ tvStatus.text = "已退款"
                        }
                        else->{ tvStatus.text = ""
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parsing or formatting error stops filling at that point, leaving the
                // remaining views as they were, and still closes the dialog.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message shows an empty toast, but the dialog is still dismissed so the
            // screen stays usable.
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Same handling as requestFailureData, but the message here is non-null by signature.
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * The single place where the loading dialog is closed, used by the success and both failure
     * paths.
     */
    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the parsed detail, so a late tap on the product row finds no bean and does
        // nothing.
        bean = null
    }
}
