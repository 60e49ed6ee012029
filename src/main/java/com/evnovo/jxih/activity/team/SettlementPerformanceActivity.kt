/*
 * Shows a paged list of settled performance details from TEAM_MEMBER_RANKING, with both
 * pull-to-refresh and load-more. onCreate only sets up views and listeners and sends no request,
 * so requests start from the refresh or load-more gestures. Each callback runs on the UI thread,
 * stops every loading indicator through finishLoad, and shows a toast for errors.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.TeamPerformanceAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_settlement_performance_view.*

class SettlementPerformanceActivity : BaseActivity(), View.OnClickListener, OnRefreshListener,
    OnLoadMoreListener, onRequestResultListener {

    var teamPerformanceAdapter: TeamPerformanceAdapter? = null
    // Refresh sets this back to 1 and load-more raises it by one, in each case before the request
    // is sent.
    var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement_performance_view)

        initView()
        initData()
        initListener()

    }

    override fun requestData(isShow: Boolean) {
        // Each request asks for 10 rows for the page in pageNum. It is built on the shared
        // MyParms.maps, which is cleared once it has been posted.
        MyParms.maps["pageSize"] = 10
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        val pageMap = PublicTools.getTools().pageMap
        pageMap["pageNum"] = pageNum
        MyParms.maps["page"] = pageMap
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.TEAM_MEMBER_RANKING, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow)
            showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "已结算业绩明细"
    }

    override fun initData() {
        teamPerformanceAdapter = TeamPerformanceAdapter(this)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL

        rvList.adapter = teamPerformanceAdapter
        rvList.layoutManager = layoutManager

    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    // Pulling down after scrolling to page 4 sets pageNum back to 1, so the next request asks for
    // the first page.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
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
            when (action) {
                MyParms.TEAM_MEMBER_RANKING -> {
                    //团队业绩排名
                }
            }
        }

    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()

        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // Both the refresh and the load-more indicators are ended whichever gesture started the
    // request, so this one helper fits every callback. disLoadDialog closes the dialog opened when
    // isShow was true.
    private fun finishLoad() {
        sRefresh.finishRefresh()
        sRefresh.finishLoadMore()
        disLoadDialog()
    }

}
