/*
 * Shows a paged list of after-sale records, fetched with the STORE_SERVE request. The first lazy
 * load builds the list and adapter and requests page 1. Pull-to-refresh resets to page 1,
 * load-more moves to the next page, and a "shopOrderSale" bus event reloads page 1 with a loading
 * dialog. Replies come back through the listener callbacks, which run on the UI thread and then
 * replace or extend the list. Tapping a row opens a detail screen. A 666 result updates the status
 * of the row at edPosition.
 */
package com.evnovo.jxih.activity.order.shop

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.AfterSalseAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.fragment_after_sale_view.*

@SuppressLint("CheckResult")
class AfterSaleFragment : BaseLazyLoadFragment(), OnRefreshListener, OnLoadMoreListener,
    onRequestResultListener, onAdapterAnyListener {
    // This is the current 1-based page. The reply handlers and finishLoad read it to choose
    // between replace and append, and between the refresh and load-more indicators.
    var pageNum = 1
    // This is created in onLazyLoad and shared with the adapter. Changing it and then calling
    // notify updates the rows, and before it is created the ?. calls do nothing.
    var afterList: ArrayList<MyAfterSaleBean>? = null
    var myAfterSalseAdapter: AfterSalseAdapter? = null
    // This is the index of the row last tapped, which onActivityResult uses.
    var edPosition = 0
    // Only 2 is special: it sends queryProductType 1 and a detail extra of 1, and any other value
    // sends 0.
    var type = 1

    // Builds a new fragment and leaves this instance unused. Only the type argument is read back
    // in this class.
    fun newInstance(params: String, type: Int): AfterSaleFragment {
        val args = Bundle()
        args.putString(MyParms.PARAMS, params)
        args.putInt(MyParms.PARAMS_VALUE, type)
        val fragment = AfterSaleFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // If the arguments lack the key, getInt gives 0, not 1. That still acts like 1,
            // because only 2 changes the request.
            type = arguments?.getInt(MyParms.PARAMS_VALUE) ?: 1
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_after_sale_view, container, false)
    }

    override fun initEvent() {
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
        // Registers the bus observer once the refresh listeners are in place.
        initData()
    }

    override fun initData() {
        // Any posted string, whatever its value, reloads page 1 with the dialog. The observer
        // follows this fragment's lifecycle.
        LiveEventBus.get("shopOrderSale", String::class.java).observe(this@AfterSaleFragment, object : Observer<String> {
            override fun onChanged(action: String?) {
                pageNum = 1
                requestData(true)
            }
        })
    }

    override fun onLazyLoad() {
        afterList = ArrayList()
        myAfterSalseAdapter = AfterSalseAdapter(activity!!, afterList)
        myAfterSalseAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = linearLayoutManager
        rvList.adapter = myAfterSalseAdapter
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map. It is filled here, handed to the request, and emptied
        // right after the call.
        MyParms.maps["queryProductType"] = if (type == 2) 1 else 0
        // The store number and user id default to empty strings when they are not stored.
        MyParms.maps["storeNo"] = SPUtils.getSpUtils().get(context!!, MyParms.SHOP_NO, "")
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(activity!!, "userId", "")
        val pageMap = PublicTools.getTools().getPageMap()
        pageMap["pageNum"] = pageNum
        // Sorts by the creation column, newest first.
        pageMap["orderBy"] = "serve.dat_create desc"
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] =
            PublicTools.getTools().getMap(activity!!.applicationContext!!)
        HttpRequest.getHttpRequest().postJsonRequest(
            activity!!,
            MyParms.STORE_SERVE,
            MyParms.maps,
            this@AfterSaleFragment
        )
        MyParms.maps.clear()
        // The dialog appears only for the bus-triggered reload. Refresh and load-more rely on the
        // refresh layout's own indicators.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // An out-of-range index or a null list throws inside this try, so the tap is only logged.
        try {
            edPosition = postion
            val toDoWorkUpPlat = Intent(
                activity,
                ToBeReviewedBusPlatActivity::class.java
            )
            toDoWorkUpPlat.putExtra(MyParms.PARAMS, afterList?.get(postion)?.serveNo)
            toDoWorkUpPlat.putExtra(MyParms.PARAMS_OTHER, afterList?.get(postion)?.storeNo)
            toDoWorkUpPlat.putExtra(MyParms.PARAMS_VALUE, if (type == 2) 1 else 0)
            startActivity(toDoWorkUpPlat)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // The code handles only request code 666 with RESULT_OK. An extra of exactly "Y"
                // sets status 4, and any other non-empty value sets 128. A missing or empty extra
                // changes nothing.
                666 -> {
                    try {
                        val mess = data?.getStringExtra(MyParms.PARAMS)
                        if (!TextUtils.isEmpty(mess)) {
                            // For example, with 5 rows only an edPosition from 0 to 4 passes.
                            if (edPosition >= 0 && afterList != null && edPosition <= afterList!!.size - 1) {
                                if ("Y".equals(mess, false)) {
                                    afterList?.get(edPosition)?.orderStatus = 4
                                } else {
                                    afterList?.get(edPosition)?.orderStatus = 128
                                }
                                myAfterSalseAdapter?.notifyItemChanged(edPosition)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Page 1 makes requestSuccess replace the list instead of appending to it.
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number is advanced before the reply arrives. It is rolled back if that page
        // comes back empty or its request fails.
        pageNum++
        requestData(false)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // The reply may arrive off the main thread, so UI work is posted to it.
        HttpUtils.runOnUiThread(Runnable {
            // This runs before any pageNum rollback, so a failed or empty page 2 still closes the
            // load-more indicator rather than the refresh one.
            finishLoad()
            if (action == MyParms.STORE_SERVE) {
                // If the view is already gone, the list and its views are left untouched.
                if (view == null) return@Runnable
                // A missing dataList becomes an empty string so the parse below runs on text. A
                // null or empty result takes the no-data branch.
                val jsonArray = body?.getJSONArray("dataList") ?: ""
                val datas = JSON.parseArray(jsonArray.toString(), MyAfterSaleBean::class.java)
                if (datas != null && datas.size > 0) {
                    rvList.visibility = View.VISIBLE
                    llEmtpy.visibility = View.GONE
                    // Page 1 replaces the list and later pages append to it.
                    if (pageNum == 1) {
                        afterList?.clear()
                    }
                    afterList?.addAll(datas)
                } else {
                    // An empty page 1 shows the empty view. An empty later page, say page 3, moves
                    // pageNum back to 2 so the next load-more asks for page 3 again.
                    if (pageNum == 1) {
                        rvList.visibility = View.GONE
                        llEmtpy.visibility = View.VISIBLE
                        afterList?.clear()
                    } else {
                        pageNum--
                        Toast.makeText(
                            activity?.applicationContext,
                            "没有更多数据了",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                myAfterSalseAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            // Only a failed later page is rolled back. Page 1 stays 1.
            if (action == MyParms.STORE_SERVE && pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            // This matches the rollback in requestFailureData, for the other failure path.
            if (action == MyParms.STORE_SERVE && pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        })
    }

    private fun finishLoad() {
        // The indicator is chosen from pageNum as it is now, and it is skipped once the view is
        // destroyed. The dialog is dismissed either way.
        if (view != null) {
            if (pageNum == 1) {
                sRefresh.finishRefresh()
            } else {
                sRefresh.finishLoadMore()
            }
        }
        disLoadDialog()
    }
}
