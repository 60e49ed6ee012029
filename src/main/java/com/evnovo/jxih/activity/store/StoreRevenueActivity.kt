/*
 * Lists store revenue in a RecyclerView backed by ProfitAdapter, inside a SmartRefreshLayout that
 * drives paging. Pull-to-refresh resets pageIndex to 1 and load-more increments it. Each then
 * posts a request whose page map carries that pageIndex. Every result callback runs finishLoad on
 * the UI thread, which uses pageIndex to decide whether the refresh or the load-more animation
 * stops. The switch button only shows a toast.
 */
package com.evnovo.jxih.activity.store

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ProfitAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**店铺收益明细*/
class StoreRevenueActivity:BaseActivity(), View.OnClickListener,OnRefreshListener,OnLoadMoreListener,
    onRequestResultListener{
    /**
     * Created in initData and null until then.
     */
    var profitAdapter :ProfitAdapter?=null
    /**
     * Page number sent with the next request, starting at 1. Only onRefresh and onLoadMore change
     * it, and finishLoad reads it to tell the two kinds of load apart.
     */
    var pageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_revenue_view)
        initView()
        initData()
        initListener()
    }
    /**
     * Builds the request in the shared MyParms.maps: sendType 1, the PublicTools page map with
     * pageNum set to the current pageIndex, and the session map. The map is cleared right after
     * posting so the next request starts from an empty map.
     */
    override fun requestData(isShow:Boolean) {
        MyParms.maps.put("sendType",1)
        MyParms.maps.put("page", PublicTools.getTools().pageMap.apply { put("pageNum",pageIndex) })
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.VERIFICATION_CODE, MyParms.maps,this)
        MyParms.maps.clear()
        if(isShow)showLoadDialog()
    }
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text="店铺收益明细"
    }
    override fun initData() {
        profitAdapter = ProfitAdapter(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).layoutManager =linearLayoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter=profitAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSwitch).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * Pull-down goes back to page 1 without the load dialog, leaving the layout's own header as
     * the only progress shown.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex=1
        requestData(false)
    }

    /**
     * Pull-up asks for the following page. For example, starting from page 1, two load-mores
     * request page 2 and then page 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSwitch ->{
                val toast = Toast.makeText(this, "切换店铺", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread{
            // Stops whichever animation is running before the action is handled.
            finishLoad()
            when(action){
                MyParms.VERIFICATION_CODE ->{

                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread{
            finishLoad()
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread{
            finishLoad()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * With pageIndex 1 the running animation came from onRefresh, so finishRefresh is called. With
     * a value such as 3 it came from onLoadMore, so finishLoadMore is called. The load dialog is
     * dismissed in both cases.
     */
    private fun finishLoad(){
        if(pageIndex==1){
            findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        }else{
            findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }
}
