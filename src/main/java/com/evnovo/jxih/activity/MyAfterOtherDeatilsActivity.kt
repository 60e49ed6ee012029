/*
 * Shows one after-sale record that was cancelled or rejected, looked up by the service number
 * passed in the launching intent. onCreate runs initView, initData and initListener in that order,
 * and initData starts the request once serveNo is known. The request is built in the shared static
 * map MyParms.maps and posted with this activity as the result listener. It comes back through
 * requestSuccess, requestFailureData or requestFault. Each of these runs on the UI thread and
 * dismisses the loading dialog that requestData opened.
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
import com.evnovo.jxih.bean.MyAfterDeatilsBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class MyAfterOtherDeatilsActivity : BaseActivity(), View.OnClickListener, onRequestResultListener {
    /**
     * Read from the intent in initData and sent as "serveNo" in every request; it stays null if
     * the intent carries no such extra.
     */
    var serveNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_after_other_order_details_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "已取消/驳回"
    }

    override fun initData() {
        // The value must be set before requestData runs, because requestData reads this field.
        serveNo = intent.getStringExtra(MyParms.PARAMS)
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is shared static state, so the keys are set just before the call that sends
        // them.
        MyParms.maps["customerNo"] = SPUtils.spUtils[this@MyAfterOtherDeatilsActivity, "userId", ""]
        MyParms.maps["serveNo"] = serveNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this@MyAfterOtherDeatilsActivity,
            MyParms.MY_ORDER_RETURN,
            MyParms.maps,
            this@MyAfterOtherDeatilsActivity
        )
        // The map is cleared right after it is handed to postJsonRequest, so the next request
        // built through MyParms.maps starts empty.
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Results may arrive off the main thread, so every view update and dialog call is posted
        // to the UI thread.
        runOnUiThread {
            try {
                // The dialog is dismissed first, so it closes even if parsing or binding throws
                // below.
                disLoadDialog()
                // Only the MY_ORDER_RETURN result is handled; any other action only closes the
                // dialog.
                if (action == MyParms.MY_ORDER_RETURN) {
                    // If the body or its "data" object is missing, an empty string is parsed
                    // instead, and the null check below guards all the view filling.
                    val data: Any = body?.getJSONObject("data") ?:""
                    val myAfterSaleBean = JSON.parseObject(
                        data.toString(),
                        MyAfterDeatilsBean::class.java
                    )

                    if (myAfterSaleBean != null) {
                        val tvOrderNum = findViewById<TextView>(R.id.tvOrderNum)
                        tvOrderNum.text = String.format("订单号：%s", myAfterSaleBean.recordNo)

                        val tvName = findViewById<TextView>(R.id.tvName)
                        // Contact, phone, address, remarks and order time all fall back to the
                        // same fixed placeholder text when the field is null, but not when it is
                        // empty.
                        tvName.text = if (myAfterSaleBean.contactPerson == null) {
                            "无"
                        } else {
                            myAfterSaleBean.contactPerson
                        }

                        val tvPhone = findViewById<TextView>(R.id.tvPhone)
                        tvPhone.text = if (myAfterSaleBean.mobile == null) {
                            "无"
                        } else {
                            myAfterSaleBean.mobile
                        }

                        val tvAddress = findViewById<TextView>(R.id.tvAddress)
                        tvAddress.text = if (myAfterSaleBean.fullAddress == null) {
                            "无"
                        } else {
                            myAfterSaleBean.fullAddress
                        }

                        val ivStore = findViewById<ImageView>(R.id.ivStore)
                        Glide.with(this@MyAfterOtherDeatilsActivity).load(myAfterSaleBean.storeUrl)
                            .placeholder(R.mipmap.store).error(R.mipmap.store).into(ivStore)

                        val tvStore = findViewById<TextView>(R.id.tvStore)
                        tvStore.text = myAfterSaleBean.storeName

                        val ivImg = findViewById<ImageView>(R.id.ivImg)
                        Glide.with(this@MyAfterOtherDeatilsActivity)
                            .load(myAfterSaleBean.productImgUrl)
                            .placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(ivImg)

                        val tvDesc = findViewById<TextView>(R.id.tvDesc)
                        tvDesc.text = myAfterSaleBean.productTitle

                        // ownFeat holds JSON array text of spec entries. Only each entry's vals is
                        // shown, each followed by a space, so "red" and "L" display as "red L ".
                        val ownFeat = myAfterSaleBean.ownFeat
                        if (TextUtils.isEmpty(ownFeat)) {
                            val tvSpec = findViewById<TextView>(R.id.tvSpec)
                            // A safe call is used because the spec view is looked up nullable
                            // here, unlike the other views.
                            tvSpec?.text = ""
                        } else {
                            val array = JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                            if (array != null && array.size > 0) {
                                val stringBuffer = StringBuffer()
                                for (specParamsBean in array) {
                                    stringBuffer.append(specParamsBean.vals + " ")
                                }
                                val tvSpec = findViewById<TextView>(R.id.tvSpec)
                                tvSpec?.text = stringBuffer
                            } else {
                                val tvSpec = findViewById<TextView>(R.id.tvSpec)
                                tvSpec?.text = ""
                            }
                        }

                        val tvMoney = findViewById<TextView>(R.id.tvMoney)
                        tvMoney.text = String.format("¥%s", myAfterSaleBean.amtUnit)

                        val tvCount = findViewById<TextView>(R.id.tvCount)
                        // The same quantity is written to both the item row and the product count
                        // summary.
                        tvCount.text = String.format("x%s", myAfterSaleBean.num)

                        val tvProductCount = findViewById<TextView>(R.id.tvProductCount)
                        tvProductCount.text = String.format("x%s", myAfterSaleBean.num)

                        val tvPriceCount = findViewById<TextView>(R.id.tvPriceCount)
                        tvPriceCount.text = String.format("¥%s", myAfterSaleBean.amtPay)

                        val tvRemarks = findViewById<TextView>(R.id.tvRemarks)
                        tvRemarks.text = if (myAfterSaleBean.desc == null) {
                            "无"
                        } else {
                            myAfterSaleBean.desc
                        }

                        val tvCreateTime = findViewById<TextView>(R.id.tvCreateTime)
                        tvCreateTime.text = if (myAfterSaleBean.datOrder == null) {
                            "无"
                        } else {
                            myAfterSaleBean.datOrder
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                disLoadDialog()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            // A null error message shows an empty toast rather than being skipped.
            Toast.makeText(this@MyAfterOtherDeatilsActivity, error ?: "", Toast.LENGTH_SHORT).show()
            disLoadDialog()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            Toast.makeText(this@MyAfterOtherDeatilsActivity, mistake, Toast.LENGTH_SHORT).show()
            disLoadDialog()
        }
    }
}
