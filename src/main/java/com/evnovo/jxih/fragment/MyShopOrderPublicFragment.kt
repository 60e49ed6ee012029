/*
 * Shows a paged list of order records for one status, chosen by the string in the fragment's
 * arguments, and loads it only when the fragment is first shown. onLazyLoad builds the list and
 * adapter and asks for page 1. Pull-to-refresh resets pageNum to 1 and load-more raises it.
 * requestData fills the shared MyParms.maps, posts ORDER_RECORD and clears the map. Replies arrive
 * in requestSuccess, requestFailureData or requestFault and run on the UI thread; there the list
 * is replaced or extended, and pageNum is stepped back when a later page is empty or fails.
 * Reloads from page 1 also follow a "myOrder" bus event or any return with request code 666.
 */
package com.evnovo.jxih.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.ProductEvaluationActivity
import com.evnovo.jxih.activity.common.ProductEvaluationDetailsActivity
import com.evnovo.jxih.activity.order.mine.OrderPublicActivity
import com.evnovo.jxih.adapter.MyShopOrderPublicAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.MyAfterSaleBean
import com.evnovo.jxih.bean.ToCommonBean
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
import kotlinx.android.synthetic.main.fragment_my_shop_order_public_view.*

/**
 * 我的商城 订单相关的公共fragment
 */
class MyShopOrderPublicFragment: BaseLazyLoadFragment(), onAdapterAnyListener, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener {
    // Filled from the arguments in onCreate. requestData maps "1", "2" and "3" to status filters;
    // null or any other value sends no status filter.
    var params: String? = null
    // One-based page index. finishLoad also reads it to decide whether to end the refresh or the
    // load-more indicator.
    var pageNum = 1
    var myShopOrderAdapter: MyShopOrderPublicAdapter? = null
    // The adapter is given this same list instance, so clear/addAll followed by
    // notifyDataSetChanged updates the screen. It stays null until onLazyLoad runs.
    var myOrderList: ArrayList<MyAfterSaleBean?>? = null

    // Stores the status string under MyParms.PARAMS in the arguments bundle, where onCreate reads
    // it back.
    fun newInstance(params: String): MyShopOrderPublicFragment{
        val bundle = Bundle()
        bundle.putString(MyParms.PARAMS, params)
        val fragment = MyShopOrderPublicFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, params stays null and the order request carries no status filter.
        arguments?.let {
            params = it.getString(MyParms.PARAMS)
            Log.e("fragment", params ?: "")
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_my_shop_order_public_view, container, false)
    }

    override fun initEvent() {
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)

        initData()
    }

    override fun initData() {
        // 订单状态后  重新刷新 我的订单列表
        LiveEventBus.get("myOrder", String::class.java).observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                pageNum = 1
                requestData(true)
            }

        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request is sent. An empty page or a failed request lowers it again, so
        // the next load-more asks for the same page.
        pageNum++
        requestData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 is the action code sent by the adapter. A non-Int value throws
            // ClassCastException, which the catch below swallows. Codes 4, 5 and 6 open the detail
            // screen with types 1, 2 and 3.
            when (data1 as Int) {
                4 -> {
                    toPublicDeatial(postion, 1)
                }

                5 -> {
                    toPublicDeatial(postion, 2)
                }

                6 -> {
                    toPublicDeatial(postion, 3)
                }

                7 -> {
                    // 加入购物车中
                    val bean = myOrderList?.get(postion)
                    // MyParms.maps is shared by every request here. It is filled, posted and then
                    // cleared at once, so the next request starts from an empty map.
                    MyParms.maps["customerNo"] = SPUtils.spUtils.get(context!!,"userId","") as String
                    MyParms.maps["quantity"] = bean?.num
                    MyParms.maps["skuNo"] = bean?.specsNo
                    MyParms.maps["storeNo"] = bean?.storeNo
                    MyParms.maps["entryType"] = 1
                    MyParms.maps["datFinish"] = bean?.datFinish
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(context!!.applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(context!!.applicationContext,MyParms.CART_ADDITION, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }

                8 -> {
                    // 评价
                    val bean = myOrderList?.get(postion)
                    val bean1 = ToCommonBean()
                    bean1.productNo = bean?.productNo
                    bean1.orderNo = bean?.orderNo
                    bean1.recordNo = bean?.recordNo
                    bean1.specsNo = bean?.specsNo
                    bean1.productImg = bean?.productImgUrl
                    bean1.productName = bean?.productTitle
                    bean1.productSpec = bean?.ownFeatStr

                    val intent = Intent(activity, ProductEvaluationActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable(MyParms.PARAMS, bean1)
                    intent.putExtras(bundle)
                    // Request code 666 makes onActivityResult reload page 1 when the evaluation
                    // screen returns.
                    startActivityForResult(intent, 666)
                }

                9 -> {
                    val intent = Intent(activity, ProductEvaluationDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, myOrderList?.get(postion)?.recordNo)
                    startActivity(intent)
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 跳转订单公共详情页
     */
    private fun toPublicDeatial(postion: Int, params: Int) {
        try {
            val intent = Intent(activity, OrderPublicActivity::class.java)
            intent.putExtra(MyParms.PARAMS, params)
            // Guards against a null list or a null item. An index outside the list still throws,
            // and the catch below absorbs it.
            intent.putExtra(MyParms.PARAMS_OTHER, if (myOrderList != null &&  myOrderList?.get(postion) != null) myOrderList!![postion]?.orderNo else null)
            intent.putExtra(MyParms.PARAMS_VALUE, if (myOrderList != null &&  myOrderList?.get(postion) != null) myOrderList!![postion]?.recordNo else null)
            startActivityForResult(intent, 666)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onLazyLoad() {
        Log.e("fragment", "$params 加载数据")
        // Each lazy load starts with a fresh list and adapter. The list is empty until the first
        // ORDER_RECORD reply fills it.
        myOrderList = ArrayList()
        myShopOrderAdapter = MyShopOrderPublicAdapter(activity as Context, myOrderList)
        myShopOrderAdapter!!.setAdapterClickListener(this)
        val manager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rvList.apply {
            layoutManager = manager
            adapter = myShopOrderAdapter
        }

        requestData(false)
    }

    // isShow only decides whether the loading dialog appears. The status pairs send the same value
    // twice: "1" gives 2, "2" gives 4, "3" gives 8.
    override fun requestData(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(activity!!, "userId", "")
        // apply returns pageMap itself, so the shared map from PublicTools is changed in place and
        // stored under "page".
        MyParms.maps["page"] = PublicTools.tools.pageMap.apply {
            put("orderBy", "record.dat_order desc")
            put("pageNum", pageNum)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        when (params) {
            "1" -> {
                MyParms.maps.put("orderStatus", 2)
                MyParms.maps.put("orderRecordStatus", 2)
            }
            "2" -> {
                MyParms.maps.put("orderStatus", 4)
                MyParms.maps.put("orderRecordStatus", 4)
            }
            "3" -> {
                MyParms.maps.put("orderStatus", 8)
                MyParms.maps.put("orderRecordStatus", 8)
            }
        }

        // activity!! throws if the fragment is no longer attached when a reload is triggered.
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_RECORD, MyParms.maps, this)
        MyParms.maps.clear()

        //是否显示  加载动画
        if (isShow) showLoadDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so coming back from either detail or evaluation screen always
        // reloads page 1.
        if (requestCode == 666){
            pageNum = 1
            requestData(true)
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // The body touches views and shows toasts, so it is posted to the UI thread.
        HttpUtils.runOnUiThread(Runnable {
            try {

                // Called before any pageNum change. A load-more for page 3 therefore still ends
                // the load-more indicator, even if pageNum then drops back to 2.
                finishLoad()

                when (action) {
                    //加入购物车成功
                    MyParms.CART_ADDITION -> {
                        LiveEventBus.get("type", String::class.java).post("refresh")
                        context?.apply {
                            applicationContext?.let {
                                Toast.makeText(it,"加入购物车成功",Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    // 返回我的订单列表
                    MyParms.ORDER_RECORD -> {
                        val dataList = JSON.parseArray(body?.getJSONArray("dataList").toString(),MyAfterSaleBean::class.java)
                        // A page with items turns the empty view off. Page 1 replaces the list;
                        // later pages append to it.
                        if (dataList != null && dataList.size > 0) {
                            // 显示
                            llEmtpy.visibility = View.GONE
                            rvList.visibility = View.VISIBLE

                            if (pageNum == 1) myOrderList?.clear()
                            myOrderList?.addAll(dataList)

                        } else {
                            // 空数据页面
                            if (pageNum == 1){
                                llEmtpy.visibility = View.VISIBLE
                                rvList.visibility = View.GONE
                                myOrderList?.clear()
                            } else {
                                // Example: page 3 comes back empty, pageNum returns to 2 and a "no
                                // more data" toast is shown.
                                pageNum -= 1
                                Toast.makeText(activity?.applicationContext,"没有更多数据了",Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Runs for both branches, so cleared or extended data is always redrawn.
                        myShopOrderAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception){
                e.printStackTrace()
                finishLoad()
            }
        })
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            // Only order-list failures roll the page back. A failed cart addition leaves pageNum
            // alone, and page 1 is never lowered below 1.
            if (action == MyParms.ORDER_RECORD && pageNum > 1) pageNum -= 1
            Toast.makeText(activity?.applicationContext,error ?: "",Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            if (action == MyParms.ORDER_RECORD && pageNum > 1) pageNum -= 1
            Toast.makeText(activity?.applicationContext,mistake,Toast.LENGTH_SHORT).show()
        })
    }

    private fun finishLoad(){
        // view is checked because a reply can arrive after onDestroyView. In that case only the
        // dialog is dismissed.
        if (view != null) {
            if (pageNum == 1) {
                sRefresh.finishRefresh()
            } else {
                sRefresh.finishLoadMore()
            }
        }
        disLoadDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the adapter's timers together with the view that shows them.
        myShopOrderAdapter?.cancelAllTimers()
    }
}
