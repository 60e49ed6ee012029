/*
 * Shows one after-sales request that is still being processed, and lets the user cancel it or open
 * a support chat. The request number arrives as an intent extra and is used to fetch the details,
 * which success callbacks bind into the layout. Both the detail fetch and the cancel call go
 * through the shared MyParms.maps and report back to this activity as the listener. The loading
 * dialog is shown after each post and hidden in every callback path. Cancelling needs the recordNo
 * from a loaded detail response.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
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
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.util.UUID

/**
 * 申请中
 */
class ApplyingActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * Left null until a detail response is bound, so the cancel button stays blocked until then.
     */
    var orderNo: String? = null
    var recordNo: String? = null
    /**
     * Comes from the launching intent in initView, which runs before requestData, so the detail
     * request has it.
     */
    var serveNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applyting_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * MyParms.maps is a shared map, so it is cleared right after posting to keep this request's
     * keys out of the next request built on it.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.MY_ORDER_RETURN, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "申请中"
        // Read here rather than in initData because onCreate calls requestData straight after
        // these init steps.
        serveNo = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {}

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.serviceBtn).setOnClickListener(this)
        findViewById<Button>(R.id.cancelBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.cancelBtn -> {
                // Both numbers must be present; recordNo is only known once the detail request has
                // succeeded, so an early tap just shows a retry toast.
                if (TextUtils.isEmpty(recordNo) || TextUtils.isEmpty(serveNo)) {
                    val toast = Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                // Filled and cleared in the same way as requestData; the response comes back
                // through requestSuccess with action SERVER_CANCEL.
                MyParms.maps["recordNo"] = recordNo
                MyParms.maps["serveNo"] = serveNo
                MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SERVER_CANCEL, MyParms.maps, this)
                MyParms.maps.clear()
                showLoadDialog()
            }
            R.id.serviceBtn -> {
                ServiceTools.getTools().initService(applicationContext)
                // Reuses a stored chat id when one exists; otherwise a fresh random UUID is used
                // for this tap only, since this code does not save it.
                var imUserId = PreferenceHelper.readString(applicationContext, "init_base_name", "sdktoken")
                if (TextUtils.isEmpty(imUserId)) {
                    imUserId = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(applicationContext, UdeskConfig.createDefualt(), imUserId)
            }
        }
    }

    /**
     * Network callbacks may arrive off the main thread, so all view work is posted with
     * runOnUiThread; any exception while binding is caught and the dialog is still dismissed.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.SERVER_CANCEL) {
                    val toast = Toast.makeText(this, "取消售后成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // A successful cancel also closes OrderPublicActivity through AppManager, then
                    // closes this screen.
                    AppManager.finishActivity(OrderPublicActivity::class.java)
                    finish()
                } else if (action == MyParms.MY_ORDER_RETURN) {
                    // Falls back to an empty string when the body or its data object is missing;
                    // the null check on result below covers a parse that gives nothing.
                    val data = body?.getJSONObject("data") ?: ""
                    val result = JSON.parseObject(data.toString(), MyAfterDeatilsBean::class.java)
                    if (result != null) {

                        val tvSaleNum = findViewById<TextView>(R.id.tvSaleNum)
                        tvSaleNum.text = String.format("售后单号：%s", result.serveNo)
                        // Saved so that a later cancel tap can send it.
                        recordNo = result.recordNo

                        val tvOrderNum = findViewById<TextView>(R.id.tvOrderNum)
                        tvOrderNum.text = String.format("订单号：%s", result.recordNo)

                        val ivStore = findViewById<ImageView>(R.id.ivStore)
                        Glide.with(this)
                                .load(result.storeUrl)
                                .placeholder(R.mipmap.store)
                                .error(R.mipmap.store)
                                .into(ivStore)

                        val tvStore = findViewById<TextView>(R.id.tvStore)
                        tvStore.text = result.storeName

                        val ivImg = findViewById<ImageView>(R.id.ivImg)
                        Glide.with(this)
                                .load(result.productImgUrl)
                                .placeholder(R.mipmap.ic_image_6)
                                .error(R.mipmap.ic_image_6)
                                .into(ivImg)

                        val tvDesc = findViewById<TextView>(R.id.tvDesc)
                        tvDesc.text = result.productTitle

                        val ownFeat = result.ownFeat
                        // ownFeat holds a JSON array of SpecParamsBean; each vals is appended with
                        // a trailing space, e.g. vals "Red" and "XL" give "Red XL ". A missing or
                        // empty array leaves the spec text blank.
                        if (TextUtils.isEmpty(ownFeat)) {
                            val tvSpec = findViewById<TextView?>(R.id.tvSpec)
                            tvSpec?.text = ""
                        } else {
                            val specList = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                            if (specList != null && specList.size > 0) {
                                val sb = StringBuffer()
                                for (bean in specList) {
                                    sb.append("${bean.vals} ")
                                }
                                val tvSpec = findViewById<TextView?>(R.id.tvSpec)
                                tvSpec?.text = sb
                            } else {
                                val tvSpec = findViewById<TextView?>(R.id.tvSpec)
                                tvSpec?.text = ""
                            }
                        }

                        val tvMoney = findViewById<TextView>(R.id.tvMoney)
                        tvMoney.text = String.format("¥%s", result.amtUnit)
                        val tvCount = findViewById<TextView>(R.id.tvCount)
                        tvCount.text = String.format("x%s", result.num)
                        val tvTotal = findViewById<TextView>(R.id.tvTotal)
                        tvTotal.text = String.format("x%s", result.num)
                        val tvTotalPrice = findViewById<TextView>(R.id.tvTotalPrice)
                        tvTotalPrice.text = String.format("¥%s", result.amtPay)

                        val tvReason = findViewById<TextView>(R.id.tvReason)
                        // A null reason or explanation shows "无" instead of an empty view.
                        tvReason.text = result.serveTypeName ?: "无"
                        val tvExplain = findViewById<TextView>(R.id.tvExplain)
                        tvExplain.text = result.applyReason ?: "无"
                    }

                    // Runs even when result is null; a null or unknown status falls to the else
                    // branch and clears the label. The known codes are 1, 2, 4, 8, 16 and 32, e.g.
                    // 8 shows "已完成".
                    val tvStatus = findViewById<TextView>(R.id.tvStatus)
                    when (result?.orderStatus) {
                        1 -> tvStatus.text = "待支付"
                        2 -> tvStatus.text = "待发货"
                        4 -> tvStatus.text = "待收货"
                        8 -> tvStatus.text = "已完成"
                        16 -> tvStatus.text = "取消"
                        32 -> tvStatus.text = "已退款"
                        else -> {
                            tvStatus.text = ""
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * A null error message still shows a toast, with empty text.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Like requestFailureData, it hides the dialog before showing the message, so the screen does
     * not stay blocked on errors.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * The single exit point for the loading dialog, used by every callback path.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
