/*
 * Shows a paged, pull-to-refresh list of after-sale service records for the stored shop and user
 * in a lazily loaded fragment. onLazyLoad builds the adapter over afterList and makes the first
 * request. Refresh, load-more and a "shopOrderSale" bus event all go through requestData, which
 * posts to STORE_SERVE with this fragment as the callback. The callbacks switch to the UI thread,
 * end the indicator through finishLoad, and then replace or extend afterList. pageNum is the
 * shared state that decides both.
 */
package com.evnovo.jxih.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.AfterSalseAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class AfterSaleFragment : BaseLazyLoadFragment(), OnRefreshListener, OnLoadMoreListener, onRequestResultListener, onAdapterAnyListener {

    /**
     * Page to request next. At 1 the response replaces the list, and higher values append to it.
     * Load-more raises it before the request, and the empty-page and failure paths lower it again.
     */
    var pageNum = 1
    /**
     * The adapter gets this same list instance, so rows are changed in place and the adapter is
     * then notified. It is null until onLazyLoad runs.
     */
    var afterList: ArrayList<MyAfterSaleBean>? = null
    /**
     * Last tapped row, read by onActivityResult to patch that row's status.
     */
    var edPosition = 0
    var myAfterSalseAdapter: AfterSalseAdapter? = null

    /**
     * Stores params in the new fragment's arguments under MyParms.PARAMS.
     */
    fun newInstance(params: String): AfterSaleFragment {
        val args = Bundle()
        args.putString(MyParms.PARAMS, params)
        val fragment = AfterSaleFragment()
        fragment.arguments = args
        return fragment
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_after_sale_view, container, false)
    }

    override fun initEvent() {
        // Pull-down goes to onRefresh and pull-up goes to onLoadMore.
        view!!.findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        initData()
    }
    override fun initData() {
        // The observer is bound to this fragment's lifecycle. Each event reloads from page 1 and
        // shows the loading dialog.
        LiveEventBus.get("shopOrderSale", String::class.java).observe(this, Observer<String> {
            pageNum = 1
            requestData(true)
        })
    }

    override fun onLazyLoad() {
        afterList = arrayListOf()
        myAfterSalseAdapter = AfterSalseAdapter(activity!!,afterList)
        if (myAfterSalseAdapter != null) {
            myAfterSalseAdapter!!.setAdapterClickListener(this)
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        val mView = view!!.findViewById<RecyclerView>(R.id.rvList)
        mView.layoutManager = manager
        mView.adapter = myAfterSalseAdapter
        requestData()
    }


    override fun requestData(isShow: Boolean) {
        // The body is built in the shared MyParms.maps. It holds the store number and user id from
        // preferences (empty string if absent), a page map sorted by creation time descending, and
        // session data.
        MyParms.maps["storeNo"] = SPUtils.getSpUtils().get(context!!, MyParms.SHOP_NO,"")
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(activity!!, "userId","")
        val map = PublicTools.tools.getPageMap()
        map["pageNum"] = pageNum
        map["orderBy"] = "serve.dat_create desc"
        MyParms.maps["page"] = map
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(activity!!, MyParms.STORE_SERVE, MyParms.maps, this)
        // The shared map is cleared after posting so these keys do not carry into the next request
        // built there.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * Opens the review screen with the tapped row's serveNo and storeNo. An out-of-range index
     * throws and is caught below.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            edPosition = postion
            val intent = Intent(activity, ToBeReviewedBusPlatActivity::class.java)
            intent.putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo)
            intent.putExtra(MyParms.PARAMS_OTHER, afterList?.get(postion)?.storeNo)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 666 changes a row. The match is case-sensitive: "Y"
        // sets orderStatus 4, and any other non-empty value, such as "y" or "N", sets 128. Only
        // that row is redrawn.
        if (Activity.RESULT_OK == resultCode && requestCode == 666){
            try {
                val res = data?.getStringExtra(MyParms.PARAMS)
                if (!TextUtils.isEmpty(res)){
                    // edPosition must fall in 0..size-1; with 3 rows, only 0, 1 or 2 pass.
                    if (edPosition>=0 && afterList != null && edPosition<=afterList!!.size-1){
                        if ("Y".equals(res, ignoreCase = false)){
                            afterList?.get(edPosition)?.orderStatus = 4
                        }else{
                            afterList?.get(edPosition)?.orderStatus = 128
                        }
                        myAfterSalseAdapter?.notifyItemChanged(edPosition)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the request; it steps back if the page comes back empty or fails.
        pageNum++
        requestData(false)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread {
            // finishLoad runs before any pageNum change. So if page 3 comes back empty, it still
            // ends the load-more indicator, and only then does pageNum step back to 2.
            this.finishLoad()

            if (action == MyParms.STORE_SERVE) {
                // A missing body or dataList becomes an empty string. A null or empty parsed list
                // takes the else branch.
                val jsonArray = body?.getJSONArray("dataList") ?: ""
                val list = JSON.parseArray(jsonArray.toString(), MyAfterSaleBean::class.java)
                if (list != null && list.size>0){
                    view!!.findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.GONE
                    // Page 1 replaces the list contents, and later pages append to it.
                    if (pageNum==1){
                        afterList?.clear()
                    }
                    afterList?.addAll(list)
                }else{
                    // An empty first page hides the list and shows the empty view. An empty later
                    // page keeps the rows already shown.
                    if (pageNum==1){
                        view!!.findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.VISIBLE
                        afterList?.clear()
                    }else{
                        // Nothing more to load: step back to the last loaded page
                        pageNum--
                        Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show()
                    }
                }
                myAfterSalseAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            this.finishLoad()
            // Undoes the load-more advance and never goes below 1. For example, if page 2 fails,
            // finishLoadMore runs and pageNum returns to 1.
            if (action == MyParms.STORE_SERVE && pageNum > 1) pageNum--
            Toast.makeText(activity, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            this.finishLoad()
            // Same rollback as requestFailureData.
            if (action == MyParms.STORE_SERVE && pageNum > 1) pageNum--
            Toast.makeText(activity, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * pageNum 1 ends a refresh, and any higher value ends a load-more. The loading dialog is
     * dismissed in both cases.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            view!!.findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

}
