/*
 * Shows one status-filtered, paged list of a shop's orders in a pull-to-refresh RecyclerView, and
 * lets the user open order details or change an order's prices. The arguments from newInstance
 * choose the status filter (params) and a product-type flag (type). onLazyLoad builds the list and
 * adapter and sends the first request; refresh, load-more and "shopOrder" events then reset or
 * advance pageNum and call requestData again. Both the list request and the price-change request
 * fill the shared MyParms.maps, post it and clear it. Replies return through the three request
 * callbacks, which move to the UI thread and use pageNum to decide whether to replace or append
 * rows and when to roll the page back.
 */
package com.evnovo.jxih.fragment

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
import com.evnovo.jxih.activity.order.shop.ShopConsignmentActivity
import com.evnovo.jxih.activity.order.shop.ToBePaidOrCancleShopActivity
import com.evnovo.jxih.adapter.ShopOrderPayCanAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.ChangePriceBean
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.ShopPayCanBean
import com.evnovo.jxih.dialog.ChangePriceDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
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

/**
 * Acts as its own adapter-click, dialog, refresh, load-more and HTTP-result listener, so every
 * callback lands in this one object and shares its fields.
 */
class ShopOrderPublicFragment : BaseLazyLoadFragment() ,onAdapterAnyListener, OnDialogListener, OnRefreshListener,OnLoadMoreListener ,
    onRequestResultListener {

    /**
     * Status filter key; requestData turns "1" to "5" into an orderStatus value, and null or any
     * other value sends no orderStatus at all.
     */
    var params:String?=null
    /**
     * Forwarded to both detail screens as PARAMS_FOUR; the value 2 also adds queryProductType=1 to
     * the list request.
     */
    var type=1

    var shopOrderAdapter: ShopOrderPayCanAdapter?=null
    var orderList:ArrayList<ShopPayCanBean>?=null
    /**
     * One-based page index. It is advanced before a load-more request and rolled back when that
     * page comes back empty or fails.
     */
    var pageNum=1

    /**
     * Row index kept between opening a flow and its result, so the price-change request and its
     * success handler know which order to use.
     */
    var edPosition=0

    /**
     * Because this is an instance method, it is called on an existing fragment, but it returns a
     * new one whose arguments onCreate reads back.
     */
    fun newInstance(params:String,type:Int): ShopOrderPublicFragment {
        val args=Bundle()
        args.putString(MyParms.PARAMS,params)
        args.putInt(MyParms.PARAMS_VALUE,type)
        val fragment=ShopOrderPublicFragment()
        fragment.arguments=args
        return fragment
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments!=null){
            params=arguments?.getString(MyParms.PARAMS)
            type=arguments?.getInt(MyParms.PARAMS_VALUE)?:1
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_shop_order_view, container, false)
    }

    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        // Registers the reload observer once the refresh listeners are in place.
        initData()
    }

    override fun initData() {
        // Bound to this fragment's lifecycle. Any posted string reloads page 1 and shows the
        // loading dialog.
        LiveEventBus.get("shopOrder",String::class.java).observe(this,object :
            Observer<String> {
            override fun onChanged(t: String?) {
                pageNum=1
                requestData(true)
            }
        })


    }

    /**
     * Passes false because the refresh header already shows progress, so no extra dialog is
     * needed.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum=1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    /**
     * data1 is an action code. 1 and 5 open the pay-or-cancel screen in modes 1 and 2. 2, 3, 4 and
     * 7 open the consignment screen in modes 1 to 4, using the first record's recordNo. 6 opens
     * the price dialog.
     */
    override fun onAdapterViewClick(
        postion: Int,
        data1: Any?,
        data2: Any?,
        data3: Any?
    ) {
        try {
            val type=data1 as Int
            // Evaluated for every code, so a row with an empty recordOrderList throws here. The
            // catch below then swallows it and no action runs.
            val storeNo=orderList?.get(postion)?.recordOrderList?.get(0)?.storeNo?:""
            when(type){
                1->{
                    edPosition=postion
                    val orderNo=orderList?.get(postion)?.orderNo?:""
                    toPayOrCancelDetails(orderNo,1)
                }
                2->{
                    val orderNo=orderList?.get(postion)?.recordOrderList?.get(0)?.recordNo?:""
                    toPublicDetails(orderNo,storeNo,1)
                }
                3->{
                    val orderNo=orderList?.get(postion)?.recordOrderList?.get(0)?.recordNo?:""
                    toPublicDetails(orderNo,storeNo,2)
                }
                4->{
                    val orderNo=orderList?.get(postion)?.recordOrderList?.get(0)?.recordNo?:""
                    toPublicDetails(orderNo,storeNo,3)
                }
                5->{
                    val orderNo=orderList?.get(postion)?.orderNo?:""
                    toPayOrCancelDetails(orderNo,2)
                }
                6->{
                    if (null!=orderList&&postion<=orderList?.size!!){
                        edPosition=postion
                        // Passes this fragment as the dialog listener; a confirmed edit comes back
                        // through onDialogListener with position 1.
                        ChangePriceDialog(activity!!,orderList!![edPosition],this).show()
                    }
                }
                7->{
                    val orderNo=orderList?.get(postion)?.recordOrderList?.get(0)?.recordNo?:""
                    toPublicDetails(orderNo,storeNo,4)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sends the record number, the store number, the screen mode and this tab's type as extras.
     */
    private fun toPublicDetails(recordNo:String,storeNo:String,type:Int){
        val intent=Intent(activity,ShopConsignmentActivity::class.java)
        intent.putExtra(MyParms.PARAMS,recordNo)
        intent.putExtra(MyParms.PARAMS_OTHER,storeNo)
        intent.putExtra(MyParms.PARAMS_VALUE,type)
        intent.putExtra(MyParms.PARAMS_FOUR,this.type)
        startActivity(intent)
    }

    private fun toPayOrCancelDetails(orderNo:String,type:Int){
        val intent=Intent(activity,ToBePaidOrCancleShopActivity::class.java)
        intent.putExtra(MyParms.PARAMS,orderNo)
        intent.putExtra(MyParms.PARAMS_VALUE,type)
        intent.putExtra(MyParms.PARAMS_FOUR,this.type)
        startActivity(intent)
    }

    /**
     * The adapter holds the same list object, so later clear and addAll calls show up after
     * notifyDataSetChanged.
     */
    override fun onLazyLoad() {
        orderList= ArrayList()
        shopOrderAdapter= ShopOrderPayCanAdapter(activity!!,orderList)
        shopOrderAdapter?.setAdapterClickListener(this)
        val manager=LinearLayoutManager(context)
        manager.orientation=RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvList)
            .layoutManager=manager

        requireView().findViewById<RecyclerView>(R.id.rvList).adapter=shopOrderAdapter
        // First page request; pageNum is still 1 at this point.
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // Maps the tab key to the server status, for example "4" gives orderStatus 4 and "5" gives
        // 8.
        if (null!=params) {

            when (params) {
                "1" -> {
                    MyParms.maps.put("orderStatus", 0)
                }
                "2" -> {
                    MyParms.maps.put("orderStatus", 1)
                }
                "3" -> {
                    MyParms.maps.put("orderStatus", 2)
                }
                "4" -> {
                    MyParms.maps.put("orderStatus", 4)
                }
                "5" -> {
                    MyParms.maps.put("orderStatus", 8)
                }
            }
        }
        if (type==2){
            MyParms.maps.put("queryProductType",1)
        }

        // The store number comes from preferences under SHOP_NO, with an empty string when it is
        // unset.
        MyParms.maps.put("storeNo", SPUtils.spUtils.get(context!!, MyParms.SHOP_NO,""))
        MyParms.maps.put("sendType",1)

        // The page map comes from PublicTools; only pageNum and orderBy are set here.
        val pageMap=PublicTools.tools.pageMap
        pageMap["pageNum"]=pageNum
        pageMap["orderBy"]= ""
        MyParms.maps["page"]=pageMap

        MyParms.maps["sessionContext"]=
            PublicTools.tools.getMap(activity!!.applicationContext)//请求参数
        // MyParms.maps is a single shared map, so it is cleared right after posting, leaving the
        // next request to start empty.
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.STORE_ORDER_RECORD, MyParms.maps,this)
        MyParms.maps.clear()
        if (isShow){
            showLoadDialog()
        }
    }

    /**
     * Position 1 means the price dialog was confirmed. data2 holds the order's records, and each
     * editPrice becomes one ChangePriceBean keyed by recordNo.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position==1){
            try {
                val bean=data2 as List<OrderRecordsBean>
                val changePriceList=ArrayList<ChangePriceBean>()
                bean.forEach {
                    val changePrice=ChangePriceBean()
                    changePrice.amtPay=it.editPrice
                    changePrice.orderRecordNo=it.recordNo
                    changePriceList.add(changePrice)
                }

                MyParms.maps.put("customerNo", SPUtils.spUtils.get(activity!!,"userId",""))
                // Uses the row saved by action code 6.
                MyParms.maps.put("orderNo",orderList?.get(edPosition)?.orderNo)
                MyParms.maps.put("storeNo", SPUtils.spUtils.get(context!!, MyParms.SHOP_NO,""))
                MyParms.maps.put("orderPriceList",changePriceList)

                MyParms.maps["sessionContext"]=
                    PublicTools.tools.getMap(activity!!.applicationContext)//请求参数
                HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_CHANGE_PRICE, MyParms.maps,this)
                MyParms.maps.clear()
                showLoadDialog()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatches on the action path so that the list and price-change replies share one handler.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            if (action==MyParms.ORDER_CHANGE_PRICE){
                Toast.makeText(activity?.applicationContext,"改价成功",Toast.LENGTH_SHORT).show()
                // On success the edited prices are copied into amtUnit locally, without reloading
                // the list.
                if (null!=orderList&&edPosition<=orderList!!.size-1&&edPosition>=0){
                    orderList?.get(edPosition)?.recordOrderList?.forEach {
                        it.amtUnit=it.editPrice
                    }
                    shopOrderAdapter?.notifyDataSetChanged()
                }
            }else if (action==MyParms.STORE_ORDER_RECORD){
                // The view is gone if the fragment was destroyed before the reply arrived, so
                // nothing is touched.
                if (view==null) return@Runnable
                // A missing dataList becomes an empty string before parsing.
                val jsonArray=body?.getJSONArray("dataList")?:""
                val dataList=JSON.parseArray(jsonArray.toString(),ShopPayCanBean::class.java)
                if (null!=dataList&&dataList.size>0){
                    requireView().findViewById<RecyclerView>(R.id.rvList).visibility=View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility=View.GONE
                    // Page 1 replaces the rows and later pages append. For example, a load-more to
                    // page 3 that returns nothing sets pageNum back to 2 and shows the
                    // no-more-data toast.
                    if (pageNum==1){
                        orderList?.clear()
                    }
                    orderList?.addAll(dataList)
                }else{
                    // An empty first page switches to the empty-state layout.
                    if (pageNum==1){
                        requireView().findViewById<RecyclerView>(R.id.rvList).visibility=View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility=View.VISIBLE

                    }else{
                        pageNum--
                        Toast.makeText(activity?.applicationContext,"没有更多数据了",Toast.LENGTH_SHORT).show()

                    }
                }
                shopOrderAdapter?.notifyDataSetChanged()
            }

        })
    }

    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            // Only list requests roll back the page. finishLoad has already run with the page that
            // was requested, so the matching refresh or load-more animation was stopped.
            if (action==MyParms.STORE_ORDER_RECORD&&pageNum>1) pageNum--
            Toast.makeText(activity?.applicationContext,error?:"", Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread(Runnable {
            finishLoad()
            if (action==MyParms.STORE_ORDER_RECORD&&pageNum>1) pageNum--
            Toast.makeText(activity?.applicationContext,mistake, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Stops the refresh animation for page 1 and the load-more animation otherwise, then hides the
     * loading dialog.
     */
    private fun finishLoad() {
        if (pageNum==1){
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        }else{
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        }

        disLoadDialog()
    }

    override fun onDestroyView() {
        // Cancels the adapter's timers before the view hierarchy is torn down.
        shopOrderAdapter?.cancelAllTimers()
        super.onDestroyView()
        // Drops the order list together with the view.
        if (null!=orderList){
            orderList?.clear()
            orderList=null
        }
    }
}
