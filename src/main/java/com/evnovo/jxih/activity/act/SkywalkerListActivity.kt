/*
 * Lists the entries returned by MyParms.LXK_LIST for the customer whose userId is stored through
 * SPUtils, loaded page by page with pull-to-refresh and load-more. Each response is handled on the
 * UI thread. It fills skyList, which the adapter shares, and switches between the list layout and
 * the empty layout. Tapping a row copies that row's subStoreWechatId. The share button opens
 * SkyWalkerActivity and closes this screen.
 */
package com.evnovo.jxih.activity.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.SkyListAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkyListBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_sky_walker_list_view.*

class SkywalkerListActivity :BaseActivity(), View.OnClickListener, OnRefreshListener
    , OnLoadMoreListener, onAdapterAnyListener ,onRequestResultListener{
    // The same list instance is passed to SkyListAdapter, so changing it and calling
    // notifyDataSetChanged updates the rows.
    var skyList :ArrayList<SkyListBean> ?=null
    var skyListAdapter : SkyListAdapter ?=null
    // 1-based page number sent as pageNum. It is raised on load-more and lowered again when that
    // page comes back empty or its request fails.
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sky_walker_list_view)
        initView()
        initListener()
        initData()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // The stored userId is sent as customerNo; an empty string is sent when none is stored.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this,"userId","")
        MyParms.maps["page"] = PublicTools.tools.getPageMap().apply {
            put("pageNum",pageIndex)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.LXK_LIST,MyParms.maps,this)
        // MyParms.maps is shared between requests and is emptied right after this one is handed to
        // HttpRequest.
        MyParms.maps.clear()
        if (isShow){
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text = "凌霄客"
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        skyShareBtn.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun initData() {
        skyList = ArrayList()
        skyListAdapter = SkyListAdapter(this,skyList)
        skyListAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = layoutManager
        rvList.adapter = skyListAdapter
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // A null subStoreWechatId is copied as an empty string, and the success toast is shown
        // either way.
        PublicTools.tools.copyTxt(this,skyList?.get(postion)?.subStoreWechatId?:"")
        Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex ++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.skyShareBtn -> {
                //进入凌霄客
                val intent = Intent(this,SkyWalkerActivity::class.java)
                startActivity(intent)
                // This screen is finished after SkyWalkerActivity is started, so going back from
                // there does not return here.
                finish()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.LXK_LIST -> {
                    val dataList = body?.getJSONArray("dataList") ?: ""
                    val array = JSON.parseArray(dataList.toString(), SkyListBean::class.java)
                    // Any non-empty page shows the list layout and hides the empty layout. Page 1
                    // replaces the old rows and later pages are appended.
                    if (array != null && array.size > 0) {
                        skyListLay.visibility = View.VISIBLE
                        skyEmptyLay.visibility = View.GONE
                        if (pageIndex == 1) {
                            skyList?.clear()
                        }
                        skyList?.addAll(array)
                    } else {
                        if (pageIndex == 1) {
                            // An empty first page swaps in the empty layout. skyList is not
                            // cleared, but its layout is hidden.
                            skyListLay.visibility = View.GONE
                            skyEmptyLay.visibility = View.VISIBLE
                        }else{
                            Toast.makeText(applicationContext, "没有更多数据了", Toast.LENGTH_SHORT).show()
                            // This undoes the load-more increment, so the next load-more asks for
                            // the same page again. For example, an empty page 4 sets pageIndex
                            // back to 3.
                            pageIndex --
                        }
                    }
                    skyListAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // The rollback here does not check the action, and pageIndex never drops below 1.
            // finishLoad runs before it, so the indicator that gets ended matches the page that
            // was requested.
            if (pageIndex > 1) pageIndex --
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex --
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad(){
        // Page 1 means the request came from onCreate or a refresh; higher pages came from
        // load-more. The loading dialog is dismissed in both cases.
        if (pageIndex == 1){
            sRefresh.finishRefresh()
        }else{
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }
}
