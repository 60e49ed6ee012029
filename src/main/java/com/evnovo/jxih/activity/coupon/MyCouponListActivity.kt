/*
 * Shows the user's coupons from the coupon endpoint and, depending on the int extra read at start,
 * either lets each coupon be used or returns the picked coupon to the caller. onCreate builds the
 * views, binds the adapter to redList and sends the first request. The success callback refills
 * redList in place, or swaps in the empty text. Adapter clicks are dispatched by an action code,
 * and the transfer dialog and the purchase screen both trigger a reload. Every network callback
 * moves to the UI thread and ends the refresh and loading state through finishLoad.
 */
package com.evnovo.jxih.activity.coupon

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.PreferentialPurchaseActivity
import com.evnovo.jxih.activity.common.PreviewImageActivity
import com.evnovo.jxih.adapter.CouponAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CheckedProductBean
import com.evnovo.jxih.bean.MyRedBean
import com.evnovo.jxih.dialog.store.TransferCouponDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class MyCouponListActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnRefreshListener, OnDialogListener {
    var couponAdapter: CouponAdapter? = null
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place, never
     * reassigned.
     */
    var redList = ArrayList<MyRedBean>()
    var showType = 1//showType 1，点击去使用，2点击选中回传

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupon_list_view)
        // initView must run first because it reads showType, which initData uses for the button
        // label and requestData sends to the server.
        initView()
        initData()
        initListener()
        requestData(true)
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map: it is filled here, sent, then cleared right after the call
        // so the next request does not carry these keys.
        MyParms.maps.put("inquiryType", showType)
        if (showType == 2) {//2附带已选商品请求
            // A missing extra becomes an empty string before it is parsed as a JSON array of
            // selected products.
            val stringExtra = intent.getStringExtra(MyParms.PARAMS_VALUE) ?: ""
            val bodyParameters =
                JSON.parseArray(stringExtra.toString(), CheckedProductBean::class.java)
            MyParms.maps.put("checkedProducts", bodyParameters)
        }
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))

        HttpRequest.httpRequest
            .postJsonRequest(this, MyParms.MARKET_COUPON, MyParms.maps, this)
        MyParms.maps.clear()

        // Pull-to-refresh passes false because the refresh header already shows progress.
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "优惠券"
        // Defaults to 1 when the extra is absent; any other value shows the no-use button, not
        // only 2.
        showType = intent.getIntExtra(MyParms.PARAMS, 1)
        if (showType == 1) {//1默认不显示不使用优惠券
            val noUseBtn = findViewById<Button>(R.id.noUseBtn)
            noUseBtn.visibility = View.GONE
        } else {
            val noUseBtn = findViewById<Button>(R.id.noUseBtn)
            noUseBtn.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        couponAdapter = CouponAdapter(this, redList)
        couponAdapter?.setAdapterClickListener(this)
        couponAdapter?.setBtnShowStr(if (showType == 1) "去使用" else "立刻使用")
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = manager
        rvList.adapter = couponAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.noUseBtn).setOnClickListener(this)
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.setOnRefreshListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)  //下拉刷新
    }

    /**
     * data1 carries the adapter's action code and postion indexes redList; a non-Int code or a bad
     * index throws and is caught below.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    if (showType == 1) {//去使用
                        // Business type 2 opens skipUrl through ClickToTarget, type 1 does
                        // nothing, and any other type posts "0" on the "current" event channel
                        // before closing.
                        if (redList[postion].couponOrtherBusinessType == 2) {
                            ClickToTarget.tools.clickToActivity(this, 5, redList[postion].skipUrl)
                            finish()
                        } else if (redList[postion].couponOrtherBusinessType != 1) {
                            LiveEventBus.get("current", String::class.java).post("0")
                            finish()
                        }
                    } else {//回传使用
                        // The launching intent itself is returned, with the chosen coupon added as
                        // a Parcelable under MyParms.PARAMS.
                        val data = intent
                        val bundle = Bundle()
                        bundle.putParcelable(MyParms.PARAMS, redList[postion])
                        data.putExtras(bundle)
                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
                3 -> {//优惠购买
                    val i = Intent(this, PreferentialPurchaseActivity::class.java)
                    i.putExtra(MyParms.PARAMS, redList[postion].receiveRecordId)
                    // Request code 666 is matched in onActivityResult to reload the list.
                    startActivityForResult(i, 666)
                }
                2 -> {//转赠
                    // This activity is passed as the dialog listener, so the dialog's callback to
                    // onDialogListener can trigger a reload.
                    TransferCouponDialog(
                        this,
                        redList[postion].receiveRecordId,
                        this
                    ).show()
                }
                4 -> {//查看规则图片
                    val intent = Intent(this, PreviewImageActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, redList[postion].ruleImg)
                    intent.putExtra(MyParms.PARAMS_VALUE, 1)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                // Only code 1 reloads; other codes are ignored.
                1 -> requestData(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.noUseBtn -> {//不使用优惠券
                // Returns RESULT_OK with the launching intent unchanged, adding no coupon.
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reload runs for any result code, including a cancel.
        if (requestCode == 666) {
            requestData(true)
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Request callbacks may arrive off the main thread, so every view change is posted to it.
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.MARKET_COUPON) {
                    // A missing body or list falls back to an empty string; whatever that parses
                    // to is caught by the null-or-empty check below.
                    val dataList: Any = body?.getJSONArray("dataList") ?: ""
                    val data = JSON.parseArray(dataList.toString(), MyRedBean::class.java)
                    if (data != null && data.isNotEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvCouponEmpty).visibility = View.GONE
                        redList.clear()
                        redList.addAll(data)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility = View.GONE
                        findViewById<TextView>(R.id.tvCouponEmpty).visibility = View.VISIBLE

                    }
                    couponAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message is shown as an empty toast.
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Every response path calls this, so both the pull-to-refresh header and the loading dialog
     * are always closed.
     */
    private fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        redList.clear()
    }
}
