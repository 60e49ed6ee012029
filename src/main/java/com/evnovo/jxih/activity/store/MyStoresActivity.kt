/*
 * Lists the current user's stores with pull-to-refresh and load-more paging, and opens a store's
 * home screen when one is tapped. onCreate sets up the views, adapter and listeners, then loads
 * page 1 with a dialog. onRefresh resets pageNum to 1 and onLoadMore raises it, and both request
 * without the dialog. The result callbacks switch to the UI thread, end the refresh or load-more
 * animation through finishLoad, then update storeList or roll pageNum back. onAdapterViewClick
 * indexes into storeList, the same list the adapter shows.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.MyStoresAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_my_stores_view.*

class MyStoresActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    OnRefreshListener, onRequestResultListener, OnLoadMoreListener {

    var myStoresAdapter: MyStoresAdapter? = null
    // One-based page index. onRefresh resets it to 1 and onLoadMore raises it; it is lowered after
    // an empty later page or a failed request.
    var pageNum = 1
    var storeList: ArrayList<BusinessBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_stores_view)
        initView()
        initData()
        initListener()
        requestData(true)
    }

    override fun requestData(isShow: Boolean) {
        // customerNo comes from the stored userId and defaults to an empty string when none is
        // saved.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(this, "userId", "")

        MyParms.maps["page"] = PublicTools.tools.pageMap.apply {
            put("pageNum", pageNum)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(getApplicationContext())
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.MY_STORE, MyParms.maps, this)

        // The shared map is cleared right after posting, so the next request starts from an empty
        // map.
        MyParms.maps.clear()

        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text = "我的店铺"
    }

    override fun initData() {
        myStoresAdapter = MyStoresAdapter(this, storeList)
        // Taps on adapter items come back to this activity's onAdapterViewClick.
        myStoresAdapter?.setAdapterClickListener(this)
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL

        rvList.layoutManager = linearLayoutManager
        rvList.adapter = myStoresAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    // Refresh restarts at page 1; the success handler then clears storeList before adding the new
    // rows.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        var intent = Intent(this, ShopHomeActivity::class.java)
        // postion is used directly as an index into storeList; storeLevel goes out under PARAMS
        // and shopNo under PARAMS_OTHER.
        intent.putExtra(MyParms.PARAMS, storeList.get(postion).storeLevel)
        intent.putExtra(MyParms.PARAMS_OTHER, storeList.get(postion).shopNo)
        this.startActivity(intent)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ivBack) {
            finish()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // The Runnable body runs later on the UI thread, so the try sits inside it.
        runOnUiThread(Runnable {
            try {
                finishLoad()
                if (action == MyParms.MY_STORE) {
                    val jsonArray = body?.getJSONArray("dataList") ?: ""
                    val list = JSON.parseArray(jsonArray.toString(), BusinessBean::class.java)

                    // Page 1 clears the list even when the reply is empty, so a refresh with no
                    // stores leaves the screen empty and shows 暂无店铺.
                    if (pageNum == 1) {
                        storeList.clear()
                    }
                    if (list != null && list.size > 0) {
                        storeList.addAll(list)
                    } else {
                        if (pageNum == 1) {
                            Toast.makeText(applicationContext, "暂无店铺", Toast.LENGTH_SHORT).show()
                        } else {
                            // An empty later page, for example pageNum 2, drops back to 1 so the
                            // next load-more asks for page 2 again.
                            Toast.makeText(applicationContext, "没有更多店铺了", Toast.LENGTH_SHORT).show()
                            pageNum--
                        }
                    }
                    myStoresAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Errors from parsing or updating the list are only printed; pageNum keeps its
                // current value.
                e.printStackTrace()
                finishLoad()
            }
        })
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread(Runnable {
            finishLoad()
            // A failed load-more is undone here; a failed page-1 load leaves pageNum at 1.
            if (pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread(Runnable {
            finishLoad()
            if (pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        })
    }

    private fun finishLoad(){
        // Picks which animation to end from pageNum, so it must run before pageNum is lowered. For
        // example, a failed page-2 load ends load-more first and only then falls back to page 1.
        if (pageNum == 1) {
            sRefresh.finishRefresh()
        } else {
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The store list is emptied when the activity is destroyed.
        storeList.clear()
    }
}
