/*
 * Shows the tracking history of one shipment. The screen reads the expressOrg and expressNo values
 * from the intent, resolves a display name for expressOrg through express.json, sets up the list
 * and listeners, then posts an EXPRESS_LOG request with itself as the result listener. Each result
 * callback runs on the UI thread, stops the refresh indicator and loading dialog, and then fills
 * the list or shows a toast. logList keeps the full history, while the adapter shows either the
 * first three entries or all of them; tapping tvSeeDet switches between the two.
 */
package com.evnovo.jxih.activity.deatils

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.LogisticsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.LogisticsBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.SystemUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_logistics_details_view.*

import org.json.JSONObject

/**
 * 描述：物流详情
 * **/
class LogisticsDetailsActivity : BaseActivity(), View.OnClickListener,
    onRequestResultListener, OnRefreshListener, OnLoadMoreListener {
    var logisticsAdapter: LogisticsAdapter? = null
    var expressOrg: String? = null
    /**
     * pageNum is not sent with the request; finishLoad reads it to decide whether to end a refresh
     * (value 1) or a load-more.
     */
    var pageNum = 1
    var expressNo: String? = null
    /**
     * Holds every entry from the last successful response, while the adapter may show only the
     * first three; it is set to null in onDestroy.
     */
    var logList: ArrayList<LogisticsBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics_details_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Builds the body in the shared MyParms.maps, posts it, then clears the map so these keys are
     * not carried into the next request built with it; the loading dialog is shown only when
     * isShow is true.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("expressOrg", expressOrg)
        MyParms.maps.put("expressNo", expressNo)
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.EXPRESS_LOG, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * Description:初始化布局控件的方法
     */
    override fun initView() {
        this.tvTitle!!.text = "物流详情"
        expressOrg = intent.getStringExtra(MyParms.PARAMS)
        expressNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        this.tvExpressNo!!.text = expressNo
        try {
            // A null result from getLogJson becomes an empty string, so the check below takes the
            // fallback branch instead of passing null to JSONObject.
            var jsonStr = SystemUtils.tools.getLogJson(this, "express.json")
            if (jsonStr == null) jsonStr = ""
            // The display name is looked up under the expressOrg key; if the file content or
            // expressOrg is empty, the raw expressOrg is shown, or 无 when it is null.
            if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(expressOrg)) {
                val jobj = JSONObject(jsonStr)
                this.tvExpressOrg!!.text = jobj.getString(expressOrg)
            } else {
                this.tvExpressOrg!!.text = if (expressOrg != null) expressOrg else "无"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.tvExpressOrg!!.text = if (expressOrg != null) expressOrg else "无"
        }
    }

    /**
     * Description:初始化布局数据的方法
     */
    override fun initData() {
        // logList is created before the first request so that requestSuccess has a list to fill.
        logList = ArrayList<LogisticsBean>()
        logisticsAdapter = LogisticsAdapter(this)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        this.rvLogList!!.layoutManager = manager
        this.rvLogList!!.adapter = logisticsAdapter
    }

    /**
     * Description:初始化事件的方法
     */
    override fun initListener() {
        this.ivBack!!.setOnClickListener(this)
        this.tvSeeDet!!.setOnClickListener(this)
        this.sRefresh!!.setOnRefreshListener(this)
        this.sRefresh!!.setOnLoadMoreListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting pageNum to 1 makes finishLoad end the refresh header; the request is resent
        // without the loading dialog.
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Only increments pageNum and closes the footer after 1500 ms; no request is sent from
        // here.
        pageNum++
        this.sRefresh!!.finishLoadMore(1500)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvSeeDet -> {
                if (this.logList != null) {
                    if (this.logList!!.size > 0) {
                        var drawable: Drawable = resources.getDrawable(R.mipmap.arrow_up)
                        // The button text holds the state: 查看详情 means collapsed, so a tap shows
                        // all of logList and relabels it 收起 with an up arrow. Any other text shows
                        // only the first three entries again, with a down arrow. Example: with 6
                        // entries, taps go 3 → 6 → 3.
                        if ("查看详情" == tvSeeDet!!.text.toString().trim()) {
                            drawable = resources.getDrawable(R.mipmap.arrow_up)
                            this.tvSeeDet!!.text = "收起"
                            if (logisticsAdapter != null) this.logisticsAdapter!!.setData(
                                this.logList!!
                            )
                        } else {
                            drawable = resources.getDrawable(R.mipmap.arrow_down)
                            this.tvSeeDet!!.text = "查看详情"
                            if (logisticsAdapter != null) this.logisticsAdapter!!.setData(
                                this.logList!!.take(3)
                            )
                        }
                        // setCompoundDrawables uses the drawable's own bounds, so without
                        // setBounds the arrow would have empty bounds and would not be drawn.
                        drawable.setBounds(
                            0, 0, drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        this.tvSeeDet!!.setCompoundDrawables(null, null, drawable, null)
                    }
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: com.alibaba.fastjson.JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (MyParms.EXPRESS_LOG == action) {
                // The dataList array is written back to text and parsed again as a list of
                // LogisticsBean.
                val list = JSON.parseArray(
                    body?.getJSONArray("dataList").toString(),
                    LogisticsBean::class.java
                )
                // For a non-empty list, the toggle is reset to the collapsed state with a down
                // arrow and the empty hint is hidden.
                if (list != null && list.size > 0) {
                    this.tvSeeDet!!.text = "查看详情"
                    val drawable = resources.getDrawable(R.mipmap.arrow_down)
                    drawable.setBounds(
                        0, 0, drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    this.tvSeeDet!!.setCompoundDrawables(null, null, drawable, null)
                    this.tvEmpty!!.visibility = View.GONE
                    // logList is cleared and refilled, not replaced, so it stays the same list
                    // instance that onClick later reads.
                    if (this.logList != null) this.logList!!.clear()
                    if (this.logList != null) this.logList!!.addAll(list)
                    // For example, 7 entries show 3 with the toggle visible, while 3 or fewer
                    // entries are all shown and the toggle is hidden.
                    if (list.size > 3) {
                        logisticsAdapter?.setData(list.take(3))
                        this.tvSeeDet!!.visibility = View.VISIBLE
                    } else {
                        logisticsAdapter?.setData(list)
                        this.tvSeeDet!!.visibility = View.GONE
                    }
                    if (logisticsAdapter != null) this.logisticsAdapter!!.notifyDataSetChanged()
                } else {
                    // An empty or missing list clears the stored history and the adapter, shows
                    // the empty hint and hides the toggle.
                    if (this.logList != null) this.logList!!.clear()
                    logisticsAdapter?.setData(emptyList<LogisticsBean>())
                    if (logisticsAdapter != null) this.logisticsAdapter!!.notifyDataSetChanged()
                    this.tvEmpty!!.visibility = View.VISIBLE
                    this.tvSeeDet!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops the loading state and shows the error message from the request, or an empty toast when
     * it is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this@LogisticsDetailsActivity.applicationContext, error?:"", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Same handling as requestFailureData, but using the mistake text.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast = Toast.makeText(this@LogisticsDetailsActivity.applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * A pageNum of 1 ends the pull-to-refresh header, any other value ends the load-more footer;
     * in both cases the loading dialog is dismissed afterwards.
     */
    private fun finishLoad() {
        if (pageNum == 1) this.sRefresh!!.finishRefresh()
        else this.sRefresh!!.finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once logList is null, the null checks in onClick and requestSuccess skip any later use
        // of it.
        if (logList != null) {
            logList!!.clear()
            logList = null
        }
    }
}
