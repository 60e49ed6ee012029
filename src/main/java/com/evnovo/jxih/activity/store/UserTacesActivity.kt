/*
 * Shows the user's trace records as a paged list, with pull-to-refresh and load-more. onCreate
 * sets up the list and listeners, then sends the first request. Refresh resets pageIndex to 1 and
 * load-more increments it before requestData posts the shared MyParms.maps to the store trace
 * endpoint. Results come back through requestSuccess, requestFailureData or requestFault, each on
 * the UI thread. pageIndex picks the page requested, whether rows are replaced, and which refresh
 * indicator finishLoad stops, so an empty or failed later page steps it back.
 */
package com.evnovo.jxih.activity.store

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.UserTacesAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.TracesBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_user_taces_view.*

/**
 * @Description:用户足迹
 */
class UserTacesActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener {

    // The same list object is passed to UserTacesAdapter in initData, and the success callback
    // changes it in place before notifying the adapter.
    var tacesListData: ArrayList<TracesBean> = ArrayList()
    var tacesAdapter: UserTacesAdapter? = null
    // 1-based page number sent as pageNum. For example, two load-mores from 1 request page 3, and
    // an empty page 3 returns it to 2.
    var pageIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_taces_view)
        initView()
        initData()
        initListener()
        requestData()
    }


    override fun requestData(isShow: Boolean) {
        // MyParms.maps is shared, so this call fills customerNo, page and sessionContext, then
        // posts them. pageNum is written into the map returned by pageMap before it is stored.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils()!![this, "userId", ""]
        MyParms.maps["page"] = PublicTools.getTools().pageMap.also { it["pageNum"] = pageIndex }

        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_TRACE, MyParms.maps, this)
        // Cleared right after posting so keys from this call do not carry into the next request
        // built on the shared map.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text = "用户痕迹"
    }

    override fun initData() {
        tacesAdapter = UserTacesAdapter(this, tacesListData)
        val gloabLinearLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        rvList.adapter = tacesAdapter
        rvList.layoutManager = gloabLinearLayoutManager
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }


    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.STORE_TRACE) {
                // A missing body or data array falls back to an empty string, and the null and
                // size check below handles a result with no rows.
                val tracesList = JSON.parseArray(
                    (body?.getJSONArray("data") ?: "").toString(),
                    TracesBean::class.java
                )
                if (tracesList != null && tracesList.size > 0) {
                    rvList.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                    // Page 1 replaces the list and later pages append, so a refresh drops old rows
                    // only once new rows have arrived.
                    if (pageIndex == 1)
                        tacesListData.clear()
                    tacesListData.addAll(tracesList)
                } else {
                    // With no rows, page 1 shows the empty view, while a later page keeps the
                    // loaded rows, steps the page back and shows a toast.
                    if (pageIndex == 1) {
                        rvList.visibility = View.GONE
                        tvEmpty.visibility = View.VISIBLE
                    } else {
                        pageIndex--
                        Toast.makeText(applicationContext, "没有更多数据了", Toast.LENGTH_SHORT).show()
                    }
                }
                tacesAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Undoes the load-more increment so the next load-more asks for the same page again.
            // Page 1 is never stepped below 1.
            if (action == MyParms.STORE_TRACE && pageIndex > 1) pageIndex--
            Toast.makeText(this@UserTacesActivity, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.STORE_TRACE && pageIndex > 1) pageIndex--
            Toast.makeText(this@UserTacesActivity, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
        // Runs before any pageIndex step-back in the callbacks, so the indicator matching the
        // request that was sent is the one stopped.
        if (pageIndex == 1)
            sRefresh.finishRefresh()
        else
            sRefresh.finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        tacesListData?.clear()
    }

}
