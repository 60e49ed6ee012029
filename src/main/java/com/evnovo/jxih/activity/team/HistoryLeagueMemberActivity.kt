/*
 * Shows a paged list of a team's past members, where the team number comes from the intent's
 * PARAMS extra and each page is fetched from HISTORY_MEMBER. onCreate wires the views and sends
 * the first request, and each load-more gesture moves pageNum forward before asking for the next
 * page. The result callbacks switch to the UI thread, end the loading indicators and fill the
 * shared list the adapter draws. When a page comes back empty or fails, they roll pageNum back so
 * the next scroll asks for the same page again.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.HistoryMemberAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.HistoryMemBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_history_member_view.*

class HistoryLeagueMemberActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnLoadMoreListener {


    var historyMemberAdapter: HistoryMemberAdapter? = null
    var pageNum = 1
    // The adapter gets this same list in initData, so after it is changed, notifyDataSetChanged is
    // enough to redraw. Page 1 replaces its contents and later pages append.
    var listHistory = arrayListOf<HistoryMemBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_member_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map that is filled, posted and then cleared, so keys from this
        // request are not carried into the next one built on it.
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS)
        val pageMap = PublicTools.getTools().pageMap
        pageMap["pageNum"] = pageNum
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.HISTORY_MEMBER, MyParms.maps, this)
        MyParms.maps.clear()
        // Load-more passes false, so only the first load shows the dialog.
        if (isShow)
            showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "历史团员"
    }

    override fun initData() {
        historyMemberAdapter = HistoryMemberAdapter(this, listHistory)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = layoutManager
        rvList.adapter = historyMemberAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNum goes up before the request is sent. If the page is empty or fails, the callbacks
        // take it back down: a failure at page 3 leaves pageNum at 2, so the next scroll asks for
        // page 3 again.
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
                MyParms.HISTORY_MEMBER -> {
                    // A missing body or dataList falls back to an empty string, and the check
                    // below treats a null or empty parse result as no rows.
                    val data = body?.getJSONArray("dataList") ?: ""
                    val list = JSON.parseArray(data.toString(), HistoryMemBean::class.java)
                    if (list != null && list.size > 0) {
                        llEmptyLay.visibility = View.GONE
                        sRefresh.visibility = View.VISIBLE
                        // Clearing on the first page stops a reload from showing the rows twice.
                        if (pageNum == 1)
                            listHistory.clear()
                        listHistory.addAll(list)
                    } else {
                        // An empty first page swaps the list for the empty layout. An empty later
                        // page means the end was reached, so the page step is undone.
                        if (pageNum == 1) {
                            llEmptyLay.visibility = View.VISIBLE
                            sRefresh.visibility = View.GONE
                        } else {
                            pageNum--
                            Toast.makeText(applicationContext, "没有更多历史数据了", Toast.LENGTH_SHORT).show()
                        }
                    }
                    historyMemberAdapter?.notifyDataSetChanged()
                }
            }
        }

    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Page 1 is never taken back, so pageNum stays at least 1.
            if (pageNum > 1)
                pageNum--
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()

        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (pageNum > 1)
                pageNum--
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // This must run before the callers take pageNum back. At page 2 it still sees 2 and ends the
    // load-more footer, and only then does pageNum drop to 1.
    private fun finishLoad() {
        if (pageNum > 1)
            sRefresh.finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        listHistory.clear()
    }

}
