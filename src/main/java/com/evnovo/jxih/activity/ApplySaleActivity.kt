/*
 * Lets a user file an after-sale request for one order item shown from a parcelable ApplySaleBean,
 * pick a service type from a server list, type a reason and submit. Each request fills the shared
 * MyParms.maps, posts it through HttpRequest with this activity as the listener, clears the map
 * and shows a loading dialog. Results come back in requestSuccess, requestFailureData or
 * requestFault, which dismiss the dialog on the UI thread and branch on the action constant. The
 * chosen type's serveTypeNo, set from the reason popup through onAdapterViewClick, must be present
 * before submit will send anything.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ApplyPopupwindow
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AfterReasonBean
import com.evnovo.jxih.bean.ApplySaleBean
import com.evnovo.jxih.bean.SpecParamsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.RedBookPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.calvato.mylibrary.tools.SPUtils
import java.io.File

class ApplySaleActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener {
    /**
     * Order item passed in the intent under MyParms.PARAMS; null means submit only shows a retry
     * toast.
     */
    var applySaleBean: ApplySaleBean? = null
    /**
     * Service types loaded from SERVE_LIST; null or empty makes a tap on tvReason fetch them again
     * instead of opening the popup.
     */
    var reasonList: MutableList<AfterReasonBean>? = null
    /**
     * Set only when an entry is picked in the popup; submit is blocked while this is empty.
     */
    var serveTypeNo: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_sale_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Asks for the service-type list; the popup is opened from the SERVE_LIST branch of
     * requestSuccess, not here.
     */
    override fun requestData(isShow: Boolean) {
        //获取售后方式列表
        MyParms.maps["serveType"] = 1
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SERVE_LIST, MyParms.maps, this)
        // The map is shared by every request, so it is cleared straight after posting to keep
        // serveType out of the next request.
        MyParms.maps.clear()
        showLoadDialog() //正在加载
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "申请售后"
        try {
            applySaleBean = intent.extras?.getParcelable(MyParms.PARAMS)
            if (applySaleBean != null) {
                findViewById<TextView>(R.id.tvOrderNum).text =
                    String.format("订单号：%s", applySaleBean?.recordNo)
                // Only statuses 2, 4 and 8 get a label; any other value leaves tvStatus with its
                // layout text.
                when (applySaleBean?.orderStatus) {
                    2 -> findViewById<TextView>(R.id.tvStatus).text =
                        "待发货"
                    4 -> findViewById<TextView>(R.id.tvStatus).text = "待收货"
                    8 -> findViewById<TextView>(R.id.tvStatus).text = "已完成"
                }
                findViewById<TextView>(R.id.tvStore).text = applySaleBean?.storeName ?: ""
                Glide.with(this).load(applySaleBean?.productImgUrl).placeholder(R.mipmap.ic_image_6)
                    .error(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivImg))
                findViewById<TextView>(R.id.tvDesc).text = applySaleBean?.productTitle
                val ownFeat = applySaleBean?.ownFeat
                //ownFeat 为规格参数的 JSON 数组
                if (TextUtils.isEmpty(ownFeat)) {
                    findViewById<TextView?>(R.id.tvSpec)?.text = "无"
                } else {
                    // A malformed array throws here and is caught below, which leaves price, count
                    // and total unset.
                    val specList: List<SpecParamsBean> =
                        JSON.parseArray(ownFeat, SpecParamsBean::class.java)
                    if (specList != null && specList.size > 0) {
                        val sb = StringBuffer()
                        for (bean in specList) {
                            // Each entry becomes name:vals followed by a comma, so entries 颜色/红
                            // and 尺码/L build "颜色:红,尺码:L," before the last comma is dropped.
                            sb.append(bean.paramName + ":" + bean.vals + ",")
                        }
                        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
                        findViewById<TextView>(R.id.tvSpec)?.text = sb
                    } else {
                        findViewById<TextView?>(R.id.tvSpec)?.text = "无"
                    }
                }
                findViewById<TextView>(R.id.tvMoney).text =
                    String.format("¥%s", applySaleBean?.amtSale)
                findViewById<TextView>(
                    R.id.tvCount
                ).text = String.format("x%s", applySaleBean?.num)
                // tvTotal shows the same quantity as tvCount.
                findViewById<TextView>(
                    R.id.tvTotal
                ).text = String.format("x%s", applySaleBean?.num)
                findViewById<TextView>(
                    R.id.tvTotalPrice
                ).text = String.format("¥%s", applySaleBean?.amtPay)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvReason).setOnClickListener(this)
        findViewById<Button>(R.id.subBtn).setOnClickListener(this)
    }

    /**
     * data1 selects the action: 1 picks a service type at postion, 2 opens the image picker, 3
     * shows a toast; a non-Int data1 throws a ClassCastException that the catch swallows.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    // 选择售后方式
                    if (reasonList != null) {
                        // postion indexes the list the popup was built from, so it must stay in
                        // range of reasonList.
                        serveTypeNo = reasonList!![postion].serveTypeNo
                        findViewById<TextView>(R.id.tvReason).text =
                            reasonList!![postion].serveName
                    }
                }
                // Up to one image can be picked; the first result's file is uploaded under
                // FILE_UPLOAD with this activity as listener.
                2 -> {
                    //选择图片
                    ImagePicker.withCrop(RedBookPresenter()).setMaxCount(1).showCamera(true)
                        .setColumnCount(4).mimeTypes(MimeType.ofImage()).filterMimeTypes(MimeType.GIF)
                        .assignGapState(false).setFirstImageItem(null).setFirstImageItemSize(1, 1)
                        .setVideoSinglePick(true).setMaxVideoDuration(2000).setMinVideoDuration(60000L)
                        .pick(this) { result: ArrayList<ImageItem> ->
                            HttpRequest.getHttpRequest().postSingleFileRequest(
                                this@ApplySaleActivity,
                                MyParms.FILE_UPLOAD,
                                File(result[0].path),
                                this
                            )
                            MyParms.maps.clear()
                            showLoadDialog() //正在加载
                        }
                }
                3 -> {
                    //删除图片
                    Toast.makeText(this, "删除$postion", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvReason -> {
//选择售后原因
                if (reasonList != null) {
                    if (reasonList!!.size > 0) {
                        ApplyPopupwindow(
                            this,
                            this,
                            reasonList!!
                        ).showAsDropDown(findViewById<TextView>(R.id.tvReason), 0, 0)
                        return
                    }
                }
                requestData()
            }
            R.id.subBtn -> {
//提交
                val reason =
                    findViewById<EditText>(R.id.etReason).editableText.toString().trim()
                // Checks run in this order, so only the first missing item is reported: order
                // data, then service type, then reason text.
                if (applySaleBean == null) {
                    Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(serveTypeNo)) {
                    Toast.makeText(this, "请选择一个售后原因", Toast.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(this, "请输入售后原因", Toast.LENGTH_SHORT).show()
                } else {
                    // applyType is fixed at 1 and customerNo falls back to an empty string when no
                    // userId is stored.
                    MyParms.maps["applyReason"] = reason
                    MyParms.maps["applyType"] = 1
                    MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")
                    MyParms.maps["orderNo"] = applySaleBean?.orderNo
                    MyParms.maps["serveTypeNo"] = serveTypeNo
                    MyParms.maps["recordNo"] = applySaleBean?.recordNo
                    MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this,
                        MyParms.CUSTOMER_SERVE,
                        MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog() //正在加载
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Listener callbacks may arrive off the main thread, so dialog and view work is moved to
        // the UI thread, and the dialog is closed before any branch.
        runOnUiThread {
            finishLoad()
//请求成功
            when (action) {
                MyParms.FILE_UPLOAD -> {
                }
                MyParms.SERVE_LIST -> {
//售后原因
                    reasonList = JSON.parseArray(
                        body?.getJSONArray("dataList").toString(),
                        AfterReasonBean::class.java
                    )
                    if (reasonList != null) {
                        if (reasonList!!.size > 0) {
                            ApplyPopupwindow(
                                this,
                                this@ApplySaleActivity,
                                reasonList!!
                            ).showAsDropDown(findViewById<TextView>(R.id.tvReason), 0, 0)
                            // Leaves the lambda only, skipping the empty-list toast below.
                            return@runOnUiThread
                        }
                    }
                    Toast.makeText(this@ApplySaleActivity, "暂无售后原因", Toast.LENGTH_SHORT).show()
                }
                MyParms.CUSTOMER_SERVE -> {
//提交售后
                    Toast.makeText(this@ApplySaleActivity, "提交售后成功", Toast.LENGTH_SHORT).show()
                    // Closes the order screen as well, posts "1" on the myOrder bus channel, then
                    // closes this screen.
                    AppManager.finishActivity(OrderPublicActivity::class.java)
                    LiveEventBus.get<String>("myOrder", String::class.java).post("1")
                    finish()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error shows an empty toast.
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this@ApplySaleActivity, mistake, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the loaded service types when the screen is destroyed.
        if (reasonList != null) {
            reasonList!!.clear()
            reasonList = null
        }
    }
}
