/*
 * Shows the after-sale service orders of the customer stored under userId as a paged list with
 * pull-to-refresh and load-more. onLazyLoad creates the list and adapter and fires the first
 * request; refresh, load-more and any "myOrder" event all go through requestData after setting
 * pageNum. The HTTP callbacks switch to the UI thread, then replace, append or roll back a page.
 * pageNum is the shared state: it picks the page requested, whether results replace or extend the
 * list, and which indicator finishLoad stops. Tapping a row opens a detail screen chosen by that
 * row's status code.
 */
package com.evnovo.jxih.activity.order.mine

import android.content.Intent
import android.os.Bundle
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
import com.evnovo.jxih.adapter.MyAfterSalseAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class MyAfterSaleFragment: BaseLazyLoadFragment(), OnRefreshListener, OnLoadMoreListener, onRequestResultListener,
    onAdapterAnyListener {

    var myAfterSalseAdapter: MyAfterSalseAdapter? = null
    var afterList: ArrayList<MyAfterSaleBean>? = null
    /**
     * Page of the most recent request, starting at 1; page 1 means results replace the list
     * instead of extending it.
     */
    var pageNum = 1

    /**
     * Builds a fresh fragment with an empty argument bundle.
     */
    fun newInstance(params: String): MyAfterSaleFragment {
        val args = Bundle()
        val fragment = MyAfterSaleFragment()
        fragment.arguments = args
        return fragment
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_my_after_sale_view, container, false)
    }

    /**
     * This fragment takes both callbacks of the same SmartRefreshLayout, then subscribes to events
     * through initData.
     */
    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        initData()
    }

    override fun initData() {
        // Each post on the "myOrder" channel reloads the first page and shows the loading dialog.
        LiveEventBus.get("myOrder", String::class.java).observe(this, Observer<String> {
            pageNum = 1
            requestData(true)
        })
    }

    /**
     * requestSuccess fills afterList and then notifies the adapter, so both must be set up here
     * before the first request goes out.
     */
    override fun onLazyLoad() {
        afterList = ArrayList()
        myAfterSalseAdapter = MyAfterSalseAdapter(activity!!, afterList)
        myAfterSalseAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = myAfterSalseAdapter
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map: the body is built in it, handed to postJsonRequest, then
        // cleared, so fields from one request don't carry into the next.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(activity!!, "userId", "")
        val pageMap = PublicTools.getTools().getPageMap()
        pageMap["pageNum"] = pageNum
        pageMap["orderBy"] = "serve.dat_create desc"
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(activity!!.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(activity!!, MyParms.SERVE_ORDER, MyParms.maps, this)
        MyParms.maps.clear()
        // Refresh and load-more pass false; finishLoad dismisses the dialog on every response
        // either way.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // Each after-sale status opens its own detail screen
            when (afterList?.get(postion)?.status) {
                1, 2, 4, 512 -> {
                    startActivity(
                        Intent(activity!!, ApplyingActivity::class.java).putExtra(
                            MyParms.PARAMS,
                            afterList?.get(postion)?.serveNo
                        )
                    )
                }
                // Statuses 8 and 16 share one screen, told apart by PARAMS_VALUE 1 or 2; 32 and 64
                // do the same on the refund screen.
                8 -> {
                    startActivity(Intent(activity!!, ReturnedOrToBeActivity::class.java).putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo).putExtra(MyParms.PARAMS_VALUE, 1))
                }
                16 -> {
                    startActivity(Intent(activity!!, ReturnedOrToBeActivity::class.java).putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo).putExtra(MyParms.PARAMS_VALUE, 2))
                }
                32 -> {
                    startActivity(Intent(activity!!, RefundedOrToBeActivity::class.java).putExtra(MyParms.PARAMS_VALUE, 1).putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo))
                }
                64 -> {
                    startActivity(Intent(activity!!, RefundedOrToBeActivity::class.java).putExtra(MyParms.PARAMS_VALUE, 2).putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo))
                }
                // For example, status 256 opens MyAfterOtherDeatilsActivity with PARAMS_VALUE 2. A
                // status with no branch does nothing, and the catch swallows a position outside
                // the list.
                128, 256 -> {
                    startActivity(Intent(activity!!, MyAfterOtherDeatilsActivity::class.java)
                        .putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo)
                        .putExtra(MyParms.PARAMS_VALUE, if (afterList?.get(postion)?.status == 128) 1 else 2))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resetting to 1 makes requestSuccess replace the list and makes finishLoad stop the refresh
     * indicator.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request. It is rolled back if that page comes back
        // empty or its request fails.
        pageNum++
        requestData(false)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(Runnable {
            // finishLoad runs before any rollback below, so an empty load-more still sees pageNum
            // > 1 and stops the load-more indicator.
            finishLoad()
            if (action == MyParms.SERVE_ORDER) {
                // If the fragment's view is gone by the time the response arrives, the page is
                // dropped.
                if (view == null) return@Runnable
                // A missing dataList is passed as an empty string; a null result counts as size 0
                // in the check below.
                val dataList = JSON.parseArray((body?.getJSONArray("dataList") ?: "").toString(), MyAfterSaleBean::class.java)
                if (dataList?.size ?: 0 > 0) {
                    requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.GONE
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNum == 1) {
                        afterList?.clear()
                    }
                    afterList?.addAll(dataList)
                } else {
                    // An empty page 1 shows the empty-state view. An empty later page undoes the
                    // increment from onLoadMore: pageNum 3 goes back to 2, so the next load-more
                    // asks for page 3 again.
                    if (pageNum == 1) {
                        requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.VISIBLE
                        afterList?.clear()
                    } else {
                        pageNum--
                        Toast.makeText(activity?.applicationContext, "没有更多数据了", Toast.LENGTH_SHORT).show()
                    }
                }
                myAfterSalseAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            // As in requestSuccess, finishLoad runs first so it stops the right indicator before
            // pageNum is rolled back.
            finishLoad()
            // Only a load-more is rolled back; pageNum never drops below 1.
            if (action == MyParms.SERVE_ORDER && pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, error.orEmpty(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            finishLoad()
            if (action == MyParms.SERVE_ORDER && pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs for every response: pageNum 1 means a first load or refresh, and anything higher means
     * a load-more.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        }
        disLoadDialog()
    }
}
