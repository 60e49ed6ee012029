/*
 * Shows a paged list of goods from the MyParms.XIAO_KE request, with a header background image.
 * Pull-to-refresh resets pageIndex to 1 and load-more raises it; each change triggers requestData.
 * Every response comes back through the onRequestResultListener callbacks and is handled on the UI
 * thread. Those callbacks merge the page into skuList, which is the same list object the adapter
 * shows, and undo a load-more increment when that page is empty or fails. Tapping a row hands the
 * row's spuNo to ClickToTarget.
 */
package com.evnovo.jxih.activity.act

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.SkyGoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_sky_walker_view.*

class SkyWalkerActivity :BaseActivity(), View.OnClickListener, onAdapterAnyListener
    ,onRequestResultListener, OnRefreshListener, OnLoadMoreListener {
    // Built around the same skuList instance, so changing skuList and then calling
    // notifyDataSetChanged is enough to update the rows.
    var goodsAdapter :SkyGoodsAdapter ?=null
    var skuList :ArrayList<SkuBean> ?=null
    // The 1-based page sent as pageNum. finishLoad also reads it to choose between ending a
    // refresh and ending a load-more.
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sky_walker_view)
        // initData must run before the first request so that skuList and the adapter exist when
        // the response is merged in.
        initView()
        initListener()
        initData()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // Starts from the map that getPageMap returns and sets pageNum to the current pageIndex.
        MyParms.maps["page"] = PublicTools.tools.getPageMap().apply {
            put("pageNum",pageIndex)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.XIAO_KE,MyParms.maps,this)
        // MyParms.maps is shared, so it is emptied once the request has been handed off, and the
        // next request starts with no leftover keys.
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
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun initData() {
        skuList = ArrayList()
        goodsAdapter = SkyGoodsAdapter(this,skuList)
        goodsAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        rvList.layoutManager = layoutManager
        rvList.adapter = goodsAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex ++
        requestData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // Rows whose position is past the end of skuList are ignored; a null spuNo is passed on as
        // an empty string.
        if (skuList != null && skuList!!.size > 0){
            if (postion <= (skuList!!.size -1)){
                val bean = skuList!![postion]
                ClickToTarget.getTools().listClickToTarget(this,bean?.spuNo?:"",null,false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.XIAO_KE -> {
                        // A missing dataList becomes "" rather than null before it reaches
                        // parseArray; a null or empty parse result falls through to the else
                        // branch below.
                        val dataList = body?.getJSONArray("dataList") ?: ""
                        val array = JSON.parseArray(dataList.toString(), SkuBean::class.java)
                        //获取顶部背景
                        if (ivSkyWalker.tag == null){
                            val bgImg = body?.getString("bgImg")
                            ivSkyWalker.tag = bgImg
                            // Glide is not started on an activity that is already finishing.
                            if (!isFinishing){
                                Glide.with(this)
                                    .load(bgImg)
                                    .placeholder(R.mipmap.ic_image_7)
                                    .error(R.mipmap.ic_image_7)
                                    .into(ivSkyWalker)
                            }
                        }
                        if (array != null && array.size > 0) {
                            // Page 1 replaces the list and later pages are appended, so a refresh
                            // does not duplicate rows.
                            if (pageIndex == 1) {
                                skuList?.clear()
                            }
                            skuList?.addAll(array)
                        } else {
                            if (pageIndex == 1) {
                                skuList?.clear()
                                Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                            }else{
                                // For example, a load-more to page 3 that returns nothing sets
                                // pageIndex back to 2, so the next load-more asks for page 3
                                // again.
                                pageIndex --
                                Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
                            }
                        }
                        goodsAdapter?.notifyDataSetChanged()
                    }
                }
            }catch (e :Exception){
                // finishLoad is called again here so the refresh or load-more indicator and the
                // dialog still end on this path.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // The page is rolled back only for this list's action, and never below 1. finishLoad
            // runs first, so a failed page 2 still ends the load-more.
            if (action == MyParms.XIAO_KE && pageIndex > 1) {
                pageIndex --
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.XIAO_KE && pageIndex > 1) {
                pageIndex --
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad(){
        // This relies on being called before any pageIndex rollback. A failed page-2 load still
        // sees 2 here and ends the load-more instead of the refresh.
        if (pageIndex == 1){
            sRefresh.finishRefresh()
        }else{
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }
}
