/*
 * Shows one after-sales return order and lets the user pick a courier, submit or change the return
 * tracking number, cancel the after-sales request, or open an online support chat. onCreate reads
 * the service number and screen mode from the intent, then requestData posts to the return-details
 * endpoint. Every request fills the shared MyParms.maps, hands it to HttpRequest and clears it.
 * Replies come back through the onRequestResultListener callbacks, which close the loading dialog
 * on the UI thread and branch on the action string. The courier picker returns through
 * onActivityResult, which sets the courier code that submission needs.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import cn.udesk.PreferenceHelper
import cn.udesk.UdeskSDKManager
import cn.udesk.config.UdeskConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.MyAfterDeatilsBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.bean.logCompanyBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_returned_to_be_activity.*
import java.util.UUID

//待退货订单
class ReturnedOrToBeActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Screen mode from the intent, defaulting to 1 when the extra is absent: 1 titles the screen
     * as pending return, 2 as returned, and any other value leaves the title blank.
     */
    var type = 1

    var orderNo: String? = null

    /**
     * Courier code, first taken from the details response and then overwritten by the picker
     * result; submission is refused while it is empty.
     */
    var expressOrgNo: String? = null

    //售后
    var serveNo: String? = null

    //订单
    var recordNo: String? = null

    /**
     * initView must run before requestData, because requestData sends serveNo, which initView
     * reads from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_returned_to_be_activity)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Loads the return details for serveNo, and the reply arrives in requestSuccess under
     * MY_ORDER_RETURN. isShow is ignored, and the loading dialog is always shown.
     */
    override fun requestData(isShow: Boolean) {
        //请求数据
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
        // If the intent carried no service number, serveNo is null and is still put into the map.
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this@ReturnedOrToBeActivity,
            MyParms.MY_ORDER_RETURN,
            MyParms.maps,
            this@ReturnedOrToBeActivity
        )
        // The map is shared by every request, so it is cleared after each post to keep these keys
        // out of the next one.
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initData() {}

    override fun initView() {
        // This is only the starting value, because the details response later replaces serveNo
        // with the server's value.
        serveNo = intent.getStringExtra(MyParms.PARAMS)
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        when (type) {
            1 -> tvTitle.text = "待退货"
            2 -> tvTitle.text = "已退货"
            else -> tvTitle.text = ""
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        rlLogisLay.setOnClickListener(this)
        serviceBtn.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
        rejectedBtn.setOnClickListener(this)
        returnBtn.setOnClickListener(this)
        ivCopy.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.rlLogisLay -> {
                //选择物流
                val tra =
                    Intent(this@ReturnedOrToBeActivity, LogisticsCompanyActivity::class.java)
                // 666 is the request code that onActivityResult matches to read the chosen
                // courier.
                startActivityForResult(tra, 666)
            }
            R.id.serviceBtn -> {
                //在线咨询
                ServiceTools.getTools().initService(applicationContext)
                // The stored token becomes the chat customer id. When none is stored, a random
                // UUID is used, so that user gets a new identity every time the chat opens.
                val user = PreferenceHelper.readString(applicationContext, "init_base_name", "sdktoken")
                var userInfo = ""
                userInfo = if (TextUtils.isEmpty(user)) {
                    UUID.randomUUID().toString()
                } else {
                    user
                }
                //启动客服
                UdeskSDKManager.getInstance()
                    .entryChat(applicationContext, UdeskConfig.createDefualt(), userInfo)
            }
            R.id.ivCopy -> {
                // Copies the address exactly as shown, with surrounding whitespace trimmed.
                val addressNo = tvAddress.text.toString().trim()
                //复制地址
                PublicTools.getTools().copyTxt(this@ReturnedOrToBeActivity, addressNo)
                Toast.makeText(this@ReturnedOrToBeActivity, "复制连接成功", Toast.LENGTH_SHORT).show()
            }
            R.id.cancelBtn -> {
                //取消售后
                if (!TextUtils.isEmpty(recordNo) && !TextUtils.isEmpty(serveNo)) {
                    MyParms.maps["recordNo"] = recordNo
                    MyParms.maps["serveNo"] = serveNo
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this@ReturnedOrToBeActivity,
                        MyParms.SERVER_CANCEL,
                        MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                } else {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            // Only shows a message, and no request is sent.
            R.id.rejectedBtn -> {
                Toast.makeText(this, "已拒收", Toast.LENGTH_SHORT).show()
            }
            R.id.returnBtn -> {
                //提交物流信息
                val company = tvLogis.text.toString().trim()
                // "未选择" is the placeholder that requestSuccess shows when the order has no courier
                // name, so matching it means no courier has been chosen yet.
                if ("未选择".equals(company, true)) {
                    Toast.makeText(this, "修改物流信息", Toast.LENGTH_SHORT).show()
                    return
                }
                val logisNo = edLogisNum.editableText.toString().trim()
                if (TextUtils.isEmpty(logisNo)) {
                    Toast.makeText(this, "修改物流信息", Toast.LENGTH_SHORT).show()
                    return
                }
                // expressOrgNo comes from either the details response or the picker; without it
                // the courier name alone is not sent.
                if (!TextUtils.isEmpty(expressOrgNo) && !TextUtils.isEmpty(serveNo)) {
                    MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
                    MyParms.maps["expressNo"] = logisNo
                    MyParms.maps["expressOrgNo"] = expressOrgNo
                    MyParms.maps["serveNo"] = serveNo
                    // The displayed courier name is sent together with its code, so both must come
                    // from the same selection.
                    MyParms.maps["expressOrgName"] = company
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this@ReturnedOrToBeActivity,
                        MyParms.ORDER_RETURN,
                        MyParms.maps,
                        this@ReturnedOrToBeActivity
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                } else {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Only RESULT_OK results for request 666 are handled. The extra is cast with as?, so a missing
     * or differently typed extra leaves the current courier unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                666 -> {
                    if (data != null) {
                        try {
                            val logisBean =
                                data.getSerializableExtra(MyParms.PARAMS) as? logCompanyBean
                            if (logisBean != null) {
                                expressOrgNo = logisBean.orgCode
                                tvLogis.text = logisBean.orgName
                                // Grey marks a chosen courier, in contrast to the red used for the
                                // unselected placeholder.
                                tvLogis.setTextColor(resources.getColor(R.color.hui_ff6))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * All view work runs inside runOnUiThread, and any exception is caught and printed so a bad
     * reply cannot crash the screen.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                // The dialog is closed before branching, so it closes for every action, including
                // ones that match no branch.
                finishLoad()
                when {
                    action == MyParms.ORDER_RETURN -> {
                        //提交物流信息
                        Toast.makeText(this@ReturnedOrToBeActivity, "操作成功", Toast.LENGTH_SHORT).show()
                        // Posts "1" on the "myOrder" channel for any subscriber before the screen
                        // closes; cancellation does the same.
                        LiveEventBus.get("myOrder", String::class.java).post("1")

                        finish()
                    }
                    action == MyParms.SERVER_CANCEL -> {
                        //取消售后
                        Toast.makeText(this@ReturnedOrToBeActivity, "取消售后成功", Toast.LENGTH_SHORT).show()
                        LiveEventBus.get("myOrder", String::class.java).post("1")

                        finish()
                    }
                    action == MyParms.MY_ORDER_RETURN -> {
                        // Falls back to an empty string when body or its data field is null, and
                        // the parse result is null-checked before use.
                        val strings = body?.getJSONObject("data") ?: ""
                        val returnBean = JSON.parseObject(strings.toString(), MyAfterDeatilsBean::class.java)
                        if (returnBean != null) {
                            // These fields replace the intent's serveNo and any earlier courier
                            // code with the server's values, and they are what the cancel and
                            // submit buttons send.
                            expressOrgNo = returnBean.expressOrg
                            serveNo = returnBean.serveNo
                            recordNo = returnBean.recordNo
                            //售后单
                            tvSaleNum.text = String.format("售后单号：%s", serveNo)
                            //订单
                            tvOrderNum.text = String.format("订单号：%s", returnBean.recordNo)
                            // Status codes are single bits, so for example 8 shows "已完成" and an
                            // unlisted code such as 3 shows empty text.
                            val status = when (returnBean.orderStatus) {
                                1 -> "待支付"
                                2 -> "待发货"
                                4 -> "待收货"
                                8 -> "已完成"
                                16 -> "已取消"
                                32 -> "已退款"
                                else -> ""
                            }
                            tvStatus.text = status
                            Glide.with(this@ReturnedOrToBeActivity).load(returnBean.storeUrl)
                                .placeholder(R.mipmap.store).error(R.mipmap.store)
                                .into(ivStore)
                            tvStore.text = returnBean.storeName
                            Glide.with(this@ReturnedOrToBeActivity).load(returnBean.productImgUrl)
                                .placeholder(R.mipmap.ic_image_6)
                                .error(R.mipmap.ic_image_6)
                                .into(ivImg)
                            tvDesc.text = returnBean.productTitle

                            val spes = returnBean.ownFeat

                            // ownFeat holds a JSON array of spec objects. Their vals are joined
                            // with a trailing space each, so two specs "红" and "XL" show "红 XL ".
                            if (TextUtils.isEmpty(spes)) {
                                tvSpec?.text = ""
                            } else {

                                val jsonStr = JSON.parseArray(spes, SpecParamsBean::class.java)

                                if (jsonStr != null && jsonStr.size > 0) {
                                    val strings = StringBuffer()
                                    for (i in jsonStr) {
                                        strings.append(i.vals + " ")
                                    }
                                    tvSpec?.text = strings
                                } else {
                                    tvSpec?.text = ""
                                }
                            }

                            // Unit price and amount paid are shown with a ¥ prefix and quantities
                            // with an x prefix, exactly as received without reformatting.
                            tvMoney.text = String.format("¥%s", returnBean.amtUnit)
                            tvCount.text = String.format("x%s", returnBean.num)
                            tvTotal.text = String.format("x%s", returnBean.num)
                            tvTotalPrice.text = String.format("¥%s", returnBean.amtPay)
                            tvReason.text = returnBean.serveTypeName ?: "无"
                            tvExplain.text = returnBean.applyReason ?: "无"
                            tvAddress.text = returnBean.fullAddress ?: ""
                            tvReceiver.text = returnBean.contactPerson ?: "无"
                            tvPhone.text = returnBean.mobile ?: "无"
                            tvPostCode.text = returnBean.postCode ?: "无"
                            val expressOrgName = returnBean.expressOrgName
                            // With no courier name the placeholder and red colour are shown, which
                            // the submit check looks for. With a name, the submit button is
                            // relabelled "修改".
                            if (TextUtils.isEmpty(expressOrgName)) {
                                tvLogis.text = "未选择"
                                tvLogis.setTextColor(resources.getColor(R.color.red_ffe))
                            } else {
                                tvLogis.text = expressOrgName
                                tvLogis.setTextColor(resources.getColor(R.color.hui_ff6))
                                returnBtn.text = "修改"
                            }
                            // Prefills the tracking number so an existing return can be edited and
                            // resubmitted.
                            edLogisNum.setText(returnBean.expressNo)
                        }
                    }
                }
            } catch (e: Exception) {
                // The dialog is closed again here in case the exception came before the first
                // finishLoad call.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Shows the server's error message, or empty text when it is null, after closing the dialog.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the fault message on the UI thread after closing the dialog; the screen stays open so
     * the user can try again.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every reply path closes the loading dialog through this method.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
