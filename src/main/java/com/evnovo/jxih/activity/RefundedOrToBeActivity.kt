/*
 * Shows the details of one after-sale refund record, in either its pending-refund or its refunded
 * form. onCreate reads the record number and display mode from the intent, sets the title and
 * click handlers, then posts one JSON request. The shared MyParms.maps is filled just before the
 * post and cleared right after it. The reply comes back through requestSuccess, requestFailureData
 * or requestFault. Each of these switches to the UI thread and closes the loading dialog opened by
 * requestData.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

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
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.ServiceTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_refunded_to_be_view.*

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

class RefundedOrToBeActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {

    /**
     * After-sale number taken from the intent and sent as "serveNo". It stays null if the extra is
     * absent.
     */
    var serveNo: String? = null
    /**
     * Display mode: 1 gives the pending-refund title, 2 the refunded title, and any other value a
     * blank title. In this class it affects only the title.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refunded_to_be_view)

        initView()
        initData()
        initListener()

        // The no-argument call uses the default for isShow declared by the base method, and this
        // override never reads that flag.
        requestData()
    }

    override fun initView() {
        serveNo = intent.getStringExtra(MyParms.PARAMS)

        // A missing extra falls back to 1, so the screen then shows the pending-refund title.
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)

        when (type) {
            1 -> {
                tvTitle.text = "待退款"
            }
            2 -> {
                tvTitle.text = "已退款"
            }
            else -> {
                tvTitle.text = ""
            }
        }
    }

    override fun initData() {}

    override fun requestData(isShow: Boolean) {
        // Reads userId from shared preferences with "" as the fallback, so a user id that was
        // never stored is sent as an empty customerNo.
        MyParms.maps.put("customerNo", SPUtils.getSpUtils().get(this, "userId", ""))
        MyParms.maps.put("serveNo", serveNo)
        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.MY_ORDER_RETURN, MyParms.maps, this)
        // The map is shared, so clearing it here stops these three keys from riding along with
        // whatever request fills it next.
        MyParms.maps.clear()
        // The dialog is closed by finishLoad in whichever callback answers.
        showLoadDialog()
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        serviceBtn.setOnClickListener(this)
        ivCopy.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivCopy -> {
                //复制地址
                var ms: String = tvAddress.text.toString()
                // Trims surrounding whitespace so the clipboard gets only the address text.
                ms = ms.trim()
                PublicTools.getTools().copyTxt(this, ms)
                Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
            }
            R.id.serviceBtn -> {
                //咨询客服
                ServiceTools.getTools().initService(this)
                // If no token is stored, a fresh random UUID is used, so every such entry opens
                // the chat under a new identity.
                var data = cn.udesk.PreferenceHelper.readString(this, "init_base_name", "sdktoken")
                if (TextUtils.isEmpty(data)) {
                    data = UUID.randomUUID().toString()
                }
                UdeskSDKManager.getInstance().entryChat(this, UdeskConfig.createDefualt(), data)
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Every view update in the callbacks goes through runOnUiThread.
        runOnUiThread {
            try {
                // Closing the dialog first means it is gone even if the binding below throws.
                finishLoad()
                when (action) {
                    MyParms.MY_ORDER_RETURN -> {
                        val jsonConfig = body?.getJSONObject("data")
                        // A missing "data" object becomes an empty string. That parses to null, so
                        // let skips the binding and the views stay empty.
                        val data = JSON.parseObject((jsonConfig ?: "").toString(), MyAfterDeatilsBean::class.java)
                        data?.let {
                            tvSaleNum.text = String.format("售后单号：%s", *arrayOf(data.serveNo ?: "无"))
                            tvOrderNum.text = String.format("订单号：%s", *arrayOf(data.recordNo))
                            // Statuses are single-bit codes from 1 to 32, and each one maps to a
                            // label. Combined or unknown values leave the label blank.
                            when (data.orderStatus) {
                                1 -> {
                                    tvStatus.text = "待支付"
                                }
                                2 -> {
                                    tvStatus.text = "待发货"
                                }
                                4 -> {
                                    tvStatus.text = "待收货"
                                }
                                8 -> {
                                    tvStatus.text = "已完成"
                                }
                                16 -> {
                                    tvStatus.text = "已取消"
                                }
                                32 -> {
                                    tvStatus.text = "已退款"
                                }
                                else -> {
                                    tvStatus.text = ""
                                }
                            }
                            tvStore.text = data.storeName

                            Glide.with(this)
                                    .load(data.productImgUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(ivImg)

                            tvDesc.text = data.productTitle

                            //规格参数
                            val s = data.ownFeat
                            if (TextUtils.isEmpty(s)) {
                                tvSpec?.text = ""
                            } else {
                                // ownFeat holds a JSON array of spec objects whose vals are joined
                                // with trailing spaces, e.g. [{vals:"Red"},{vals:"XL"}] shows as
                                // "Red XL ".
                                val specParamsBeans = JSON.parseArray(s, SpecParamsBean::class.java)
                                if (specParamsBeans != null && specParamsBeans.size > 0) {
                                    val ss = StringBuffer()
                                    for (m in specParamsBeans) {
                                        ss.append("${m.vals} ")
                                    }
                                    tvSpec?.text = ss
                                } else {
                                    tvSpec?.text = ""
                                }
                            }

                            tvMoney.text = String.format("¥%s", *arrayOf(data.amtUnit))
                            tvCount.text = String.format("x%s", *arrayOf(data.num))
                            tvTotal.text = String.format("x%s", *arrayOf(data.num))
                            tvTotalPrice.text = String.format("¥%s", *arrayOf(data.amtPay))

                            tvReason.text = data.serveTypeName ?: "无"
                            tvExplain.text = data.applyReason ?: "无"//申请原因

                            // Mode 2 hides the address and logistics blocks entirely. Any other
                            // mode fills them, putting the "无" placeholder where a field is null.
                            if (data.processMode != 2) {
                                tvAddress.text = data.fullAddress ?: "无"
                                tvReceiver.text = data.contactPerson ?: "无"
                                tvPhone.text = data.mobile ?: "无"
                                tvPostCode.text = data.postCode ?: "无"

                                tvLogis.text = data.expressOrgName ?: "无"
                                edLogisNum.setText(data.expressNo ?: "")
                            } else {
                                llAddressLay.visibility = View.GONE
                                llWlLay.visibility = View.GONE
                            }

                            // Paid amount plus freight, rounded to two places half-up. For
                            // example, amtPay 99.9 and amtFreight 10 display ¥109.90.
                            val decimalValue = BigDecimal(data.amtPay).add(BigDecimal(data.amtFreight))
                            tvPrice.text = String.format("¥%s", *arrayOf(decimalValue.setScale(2, RoundingMode.HALF_UP)))
                            // The freight note appears only for a positive freight amount. A zero
                            // or negative amount hides it.
                            if (data.amtFreight > 0) {
                                tvFree.text = String.format("(含%s元运费)", *arrayOf(data.amtFreight))//含物流费用
                            } else {
                                tvFree.visibility = View.GONE
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Views bound before the exception keep their values. The dialog is closed again
                // in case the earlier call failed.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message still shows a toast, just an empty one.
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The one place where every callback closes the loading dialog.
     */
    private fun finishLoad() {
        disLoadDialog()
    }
}
