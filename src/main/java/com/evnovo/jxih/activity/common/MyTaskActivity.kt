/*
 * Shows a paged list of the user's tasks from the TASK_LIST request, with pull-to-refresh and
 * load-more. pageIndex is the shared state: onRefresh resets it to 1, onLoadMore increments it,
 * and both call requestData, whose answer comes back through requestSuccess, requestFailureData or
 * requestFault. Each callback moves to the UI thread and calls finishLoad first, which reads
 * pageIndex to pick the indicator to stop. On failure, the increment is undone after that.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.MyTaskAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.TaskBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**我的任务 */
class MyTaskActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener {
    /***参数 */
    var pageIndex = 1//分页

    /**适配器 */
    var myTaskAdapter: MyTaskAdapter? = null

    /**数据 */
    var listTask: ArrayList<TaskBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_task_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Parameters go into the shared MyParms.maps: the page entry gets pageNum from pageIndex, and
     * the session context is added. maps is cleared right after the post call, so these keys don't
     * carry into the next request. The dialog shows only when isShow is true; refresh and
     * load-more pass false.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["page"] = PublicTools.getTools().pageMap.apply {
            this["pageNum"] = pageIndex
        }
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.TASK_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).apply {
            text = "我的任务"
        }
    }

    override fun initData() {
        listTask = ArrayList()
        // The adapter gets this same listTask instance, so later clear and addAll calls on it,
        // followed by notifyDataSetChanged, are what change the list on screen.
        myTaskAdapter = MyTaskAdapter(this, listTask)
        val line = LinearLayoutManager(this)
        line.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = line
            adapter = myTaskAdapter
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).apply {
            setOnClickListener(this@MyTaskActivity)
        }
        findViewById<SmartRefreshLayout>(R.id.sRefresh).apply {
            setOnRefreshListener(this@MyTaskActivity)
        }
        findViewById<SmartRefreshLayout>(R.id.sRefresh).apply {
            setOnLoadMoreListener(this@MyTaskActivity)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request so that requestData asks for the next page.
        pageIndex++
        requestData(false)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.TASK_LIST -> {
                    var listData =
                        JSON.parseArray(body?.getJSONArray("dataList").toString(), TaskBean::class.java)
                    // With data, page 1 replaces the list and later pages are appended. With no
                    // data, page 1 shows the empty view, while a later page only shows a toast and
                    // leaves pageIndex as it is.
                    if (listData != null && listData.size > 0) {
                        findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.GONE
                        if (pageIndex == 1) {
                            listTask?.clear()
                        }
                        listTask?.addAll(listData)
                    } else {
                        if (pageIndex == 1) {
                            findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.VISIBLE
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "没有更多数据了",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    myTaskAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Steps back the load-more increment so the next load-more asks for the same page
            // again; pageIndex never goes below 1.
            if (pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Here the indicators are stopped and no message is shown.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex--
        }
    }

    /**
     * Called before any rollback of pageIndex, so it stops the right indicator. For example,
     * load-more moves pageIndex from 1 to 2, and a failure then calls this while it is still 2,
     * which stops the load-more footer before pageIndex returns to 1.
     */
    private fun finishLoad() {
        if (pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }
}
