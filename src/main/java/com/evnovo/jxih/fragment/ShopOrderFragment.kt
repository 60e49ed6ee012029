/*
 * Shows a store's orders as a paged list with pull-to-refresh, and opens the consignment page for
 * a tapped order. onCreate reads a status key from the arguments. onLazyLoad creates the list and
 * adapter and sends the first request. Refresh and load-more set pageNum before calling
 * requestData, which fills the shared MyParms.maps, posts it to STORE_ORDER and then clears it.
 * Replies come back on the UI thread: a success replaces or extends orderList, and an empty page
 * or a failure rolls pageNum back.
 */
package com.evnovo.jxih.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.order.shop.ShopConsignmentActivity
import com.evnovo.jxih.adapter.ShopOrderAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.ShopOrderBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import kotlinx.android.synthetic.main.fragment_shop_order_view.*

class ShopOrderFragment: BaseLazyLoadFragment(), onAdapterAnyListener,
    OnRefreshListener, OnLoadMoreListener, onRequestResultListener {

    // Backing list shared by reference with the adapter. It is created in onLazyLoad and nulled in
    // onDestroyView, so the safe calls on it do nothing outside that window.
    var orderList:ArrayList<ShopOrderBean>? = null
    var shopOrderAdapter:ShopOrderAdapter? = null
    // Status key: "1", "2" and "3" send orderStatus 2, 4 and 8. Null or any other value sends no
    // orderStatus.
    var params:String? = null

    // Returns a new fragment rather than setting up this one. The string is stored under
    // MyParms.PARAMS, which onCreate reads back.
    fun newInstance(params: String): ShopOrderFragment {
        val args = Bundle()
        args.putString(MyParms.PARAMS, params)
        val fragment = ShopOrderFragment()
        fragment.setArguments(args)
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, and params then stays
        // null.
        if (null !=arguments){
            val bundle = arguments
            params = bundle?.getString(MyParms.PARAMS)
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_shop_order_view, container, false)
    }

    override fun initEvent() {
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }
    // Current page. Page 1 means the list is replaced rather than appended to. Failed or empty
    // pages roll it back, so the next load-more asks for the same page again.
    var pageNum = 1
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request. For example, going from 2 to 3 and then getting an empty
        // reply or an error brings it back to 2.
        pageNum++
        requestData(false)
    }


    override fun onAdapterViewClick(
        postion: Int, data1: Any?, data2: Any?,
        data3: Any?
    ) {
        // The catch absorbs a non-Int data1 and any out-of-range position. Click types other than
        // 2, 3 and 4 do nothing.
        try {
            // Adapter click types 2, 3 and 4 open the consignment page as types 1, 2 and 3
            when(data1 as Int){
                2->{
                    // A missing record or store number is sent as an empty string.
                    toPublicDetails(orderList?.get(postion)?.recordNo?:"",
                        orderList?.get(postion)?.storeNo?:"",1)
                }
                3->{
                    toPublicDetails(orderList?.get(postion)?.recordNo?:"",
                        orderList?.get(postion)?.storeNo?:"",2)
                }
                4->{
                    toPublicDetails(orderList?.get(postion)?.recordNo?:"",
                        orderList?.get(postion)?.storeNo?:"",3)
                }
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    // The consignment page receives the record number, the store number and the type under PARAMS,
    // PARAMS_OTHER and PARAMS_VALUE.
    private fun toPublicDetails(recordNo:String,storeNo:String,type: Int){
        val intent = Intent(activity, ShopConsignmentActivity::class.java)
        intent.putExtra(MyParms.PARAMS, recordNo)
        intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
        intent.putExtra(MyParms.PARAMS_VALUE, type)
        startActivity(intent)
    }

    override fun onLazyLoad() {
        Log.e("fragment", "$params 加载数据")
        // A fresh list is handed to the adapter, so the later clear and addAll calls appear after
        // notifyDataSetChanged.
        orderList = ArrayList()
        shopOrderAdapter = ShopOrderAdapter(activity!!, orderList)
        shopOrderAdapter?.setAdapterClickListener(this)

        val mLinearLayoutManager = LinearLayoutManager(context)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = mLinearLayoutManager
        rvList.adapter = shopOrderAdapter
        requestData()
    }

    // isShow only decides whether the loading dialog opens after the request is posted.
    override fun requestData(isShow: Boolean){
        if (params!=null){
            when(params){
                "1"->{
                    MyParms.maps["orderStatus"] = 2
                }
                "2"->{
                    MyParms.maps["orderStatus"] = 4
                }
                "3"->{
                    MyParms.maps["orderStatus"] = 8
                }
            }
        }
        // The store number comes from SharedPreferences, with "" as the default.
        MyParms.maps["storeNo"] = SPUtils.getSpUtils().get(context!!, MyParms.SHOP_NO, "")
        MyParms.maps["sendType"] = 1
        val pageMap = PublicTools.getTools().pageMap
        pageMap["pageNum"] = pageNum
        // Results are sorted newest first by the order date column.
        pageMap["orderBy"] = "record.dat_order desc"
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(activity!!.applicationContext)

        // This fragment is the listener, so the result arrives in requestSuccess,
        // requestFailureData or requestFault.
        HttpRequest.getHttpRequest().postJsonRequest(
            activity!!, MyParms.STORE_ORDER, MyParms.maps, this
        )
        // MyParms.maps is a shared static map. Clearing it stops keys set here, such as
        // orderStatus, from still being present for whoever fills it next.
        MyParms.maps.clear()
        if (isShow)
            showLoadDialog()
    }

    override fun requestSuccess(action: String, body:JSONObject?) {
        HttpUtils.runOnUiThread {
            finishLoad()
            // If the view is already gone, the callback stops here because the list and
            // empty-state views no longer exist. finishLoad has still closed the dialog.
            if (view == null) return@runOnUiThread
            if (action== MyParms.STORE_ORDER){
                // A missing dataList becomes "". A null or empty parse result falls into the else
                // branch as an empty page.
                val data = body?.getJSONArray("dataList")?:""
                val list = JSON.parseArray(data.toString(), ShopOrderBean::class.java)
                if (null!=list&&list.size>0){
                    rvList.visibility = View.VISIBLE
                    llEmtpy.visibility = View.GONE
                    if (pageNum==1){
                        orderList?.clear()
                    }
                    orderList?.addAll(list)
                }else {
                    // An empty first page shows the empty layout. An empty later page undoes the
                    // increment and shows a "no more" toast.
                    if (pageNum==1){
                        rvList.visibility = View.GONE
                        llEmtpy.visibility = View.VISIBLE
                    }else{
                        pageNum--
                        Toast.makeText(activity?.applicationContext,"没有更多商品了", Toast.LENGTH_SHORT).show()
                    }
                }
                shopOrderAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            finishLoad()
            // A failed load-more returns to the last good page. Page 1 never drops below 1.
            if (pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            finishLoad()
            if (pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, mistake,Toast.LENGTH_SHORT).show()
        }
    }
    // pageNum decides which animation to end: 1 means a refresh was running. Callers run this
    // before rolling pageNum back, so a failed load from page 2 still ends load-more.
    private fun finishLoad(){
        if (view != null) {
            if (pageNum==1)
                sRefresh.finishRefresh()
            else
                sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list is dropped with the view. The next onLazyLoad builds a new one.
        if (null != orderList){
            orderList?.clear()
            orderList = null
        }
    }
}
