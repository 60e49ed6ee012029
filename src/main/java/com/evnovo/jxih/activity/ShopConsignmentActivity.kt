/*
 * Shows the detail of one shop order, fetched by the record and store numbers passed in the
 * starting intent. Startup runs initView, which reads those extras and the state code, then sends
 * the detail request. Replies arrive through the request listener callbacks, which switch to the
 * UI thread. The success path parses the reply into a ShopOrderDeatils bean and fills every label,
 * image and payment row from it. Each path ends by closing the loading dialog that requestData may
 * have opened.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ShopOrderDeatils
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class ShopConsignmentActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Record and store numbers read from the intent in initView and sent as the request keys in
     * requestData.
     */
    var recordNo: String? = null
    var storeNo: String? = null
    /**
     * Order state code from the intent, defaulting to 1. It only picks the page title.
     */
    var type: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_consignment_view)
        initView()
        initData()
        initListener()
        // This must run after initView, because requestData reads recordNo and storeNo, which
        // initView fills.
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map. It is filled right before the post and cleared right after
        // it, so keys from this request don't carry over into the next one that uses it.
        MyParms.maps["recordNo"] = recordNo
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.INQUIRY_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog is shown only when the caller asks for it. requestSuccess,
        // requestFailureData and requestFault each dismiss it through finishLoad.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        recordNo = intent.getStringExtra(MyParms.PARAMS)
        storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        type = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        // Codes 1 to 4 each get a fixed title. Any other code, such as 0 or 5, leaves the title
        // blank.
        when (type) {
            1 -> {
                tvTitle.text = "待发货"
            }
            2 -> {
                tvTitle.text = "待收货"
            }
            3 -> {
                tvTitle.text = "已完成"
            }
            4 -> {
                tvTitle.text = "已取消"
            }
            else -> {
                tvTitle.text = ""
            }
        }

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * Only the INQUIRY_DETAIL action is handled, and any other action falls through silently. An
     * exception while parsing or binding is printed and swallowed, and finishLoad still runs
     * afterwards, so a bad reply leaves partly filled views but never a stuck dialog.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                when (action) {
                    MyParms.INQUIRY_DETAIL -> {
                        val itemBean = JSON.parseObject(body?.getJSONObject("data").toString(), ShopOrderDeatils::class.java)
                        // A null bean leaves every view as laid out, and the dialog is still
                        // closed.
                        if (itemBean != null) {
                            val tvOrderNum: TextView = findViewById(R.id.tvOrderNum)
                            tvOrderNum.text = java.lang.String.format("订单号：%s", itemBean.orderNo)

                            val tvName: TextView = findViewById(R.id.tvName)
                            tvName.text = itemBean.contactPerson ?: "无"

                            val tvPhone: TextView = findViewById(R.id.tvPhone)
                            tvPhone.text = itemBean.mobile ?: "无"

                            val tvAddress: TextView = findViewById(R.id.tvAddress)
                            // The four address parts are joined with no separator. For example,
                            // "A", "B", "C" and "D" show as "ABCD".
                            tvAddress.text = java.lang.String.format("%s%s%s%s", itemBean.addressProvince,
                                itemBean.addressCity, itemBean.addressDistrict, itemBean.addressDetail)
                            val ivStoreImg: ImageView = findViewById(R.id.ivStoreImg)
                            Glide.with(this).load(itemBean.storeUrl)
                                .placeholder(R.mipmap.store)
                                .error(R.mipmap.store).into(ivStoreImg)
                            val tvStore: TextView = findViewById(R.id.tvStore)
                            tvStore.text = itemBean.storeName ?: "惊喜汇"
                            val ivImg: ImageView = findViewById(R.id.ivImg)
                            Glide.with(this).load(itemBean.productImgUrl)
                                .placeholder(R.mipmap.ic_image_6)
                                .error(R.mipmap.ic_image_6).into(ivImg)
                            val tvDesc: TextView = findViewById(R.id.tvDesc)
                            tvDesc.text = itemBean.productTitle
                            // ownFeat holds a JSON array of SpecParamsBean. A null or empty value,
                            // or an array with no items, clears the spec label.
                            val specStr = itemBean.ownFeat ?: ""
                            if (TextUtils.isEmpty(specStr)) {
                                findViewById<TextView>(R.id.tvSpec)?.text = ""
                            } else {
                                val list = JSON.parseArray(specStr, SpecParamsBean::class.java)
                                if (list != null && list.size > 0) {
                                    val sb = StringBuffer()
                                    // Each item's vals is appended with a trailing space. Two
                                    // items "red" and "XL" show as "red XL ".
                                    for (item in list) {
                                        sb.append(item.vals + " ")
                                    }
                                    findViewById<TextView>(R.id.tvSpec)?.text = sb
                                } else {
                                    findViewById<TextView>(R.id.tvSpec)?.text = ""
                                }
                            }
                            val tvMoney: TextView = findViewById(R.id.tvMoney)
                            tvMoney.text = java.lang.String.format("¥%s", itemBean.amtSale)

                            val tvCount: TextView = findViewById(R.id.tvCount)
                            // The same quantity fills both the item row and the summary row.
                            tvCount.text = java.lang.String.format("x%s", itemBean.num)
                            val tvProductCount: TextView = findViewById(R.id.tvProductCount)
                            tvProductCount.text = java.lang.String.format("x%s", itemBean.num)
                            val tvPriceCount: TextView = findViewById(R.id.tvPriceCount)
                            tvPriceCount.text = java.lang.String.format("¥%s", itemBean.amtPay)
                            val tvPriceFree: TextView = findViewById(R.id.tvPriceFree)
                            tvPriceFree.text = java.lang.String.format("¥%s", itemBean.freightPrice)
                            val tvRemarks: TextView = findViewById(R.id.tvRemarks)
                            tvRemarks.text = String.format("%s", itemBean.cancelReason ?: "无")

                            val tvCreateTime: TextView = findViewById(R.id.tvCreateTime)
                            tvCreateTime.text = itemBean.datOrder ?: "无"
                            // Codes 2, 3 and 4 each set their own icon and label. Any other code
                            // hides the icon and shows the unpaid text.
                            val type = itemBean.payType
                            when (type) {
                                2 -> {
                                    findViewById<ImageView>(R.id.ivPayMethod)
                                        .setImageResource(R.mipmap.wx_pay)
                                    findViewById<TextView>(R.id.tvPayMethod).text = "微信支付"
                                }
                                3 -> {
                                    findViewById<ImageView>(R.id.ivPayMethod)
                                        .setImageResource(R.mipmap.zfb_pay)
                                    findViewById<TextView>(R.id.tvPayMethod).text = "支付宝支付"
                                }
                                4 -> {
                                    findViewById<ImageView>(R.id.ivPayMethod)
                                        .setImageResource(R.mipmap.ysf_pay)
                                    findViewById<TextView>(R.id.tvPayMethod).text = "云闪付支付"
                                }
                                else -> {
                                    findViewById<ImageView>(R.id.ivPayMethod).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvPayMethod).text = "未支付"
                                }
                            }
                            val tvPayTime: TextView = findViewById(R.id.tvPayTime)
                            tvPayTime.text = itemBean.datFinish ?: "无"
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finishLoad()
        }
    }

    /**
     * A null error message becomes an empty toast, and the dialog is closed first.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val title: String = error ?: ""
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same as requestFailureData, except that the message here is non-null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun initData() {
    }
}
