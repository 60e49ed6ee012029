/*
 * Shows one paged list of the user's shop orders and runs the row actions: cancel, pay, add to
 * cart, review, and opening detail screens. onLazyLoad builds the adapter over myOrderList, and
 * requestData posts the list query; results come back through requestSuccess or the two failure
 * callbacks, always on the UI thread. Each of these callbacks calls finishLoad. Every request is
 * assembled in the shared MyParms.maps, posted, and then the map is cleared. Paying takes three
 * steps: channels are loaded, the user picks one in PayChooseDialog (which calls back into
 * onDialogListener), and then the pay request is sent. etPosition remembers which row started a
 * cancel or a payment, so the later callback can find it.
 */
package com.evnovo.jxih.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.evnovo.jxih.activity.common.ProductEvaluationActivity
import com.evnovo.jxih.activity.common.ProductEvaluationDetailsActivity
import com.evnovo.jxih.activity.order.mine.OrderPublicActivity
import com.evnovo.jxih.activity.order.mine.ToBePaidOrCancleActivity
import com.evnovo.jxih.adapter.MyShopOrderAdapter
import com.evnovo.jxih.base.BaseLazyLoadFragment
import com.evnovo.jxih.bean.MyOrderBean
import com.evnovo.jxih.bean.OrderRecordsBean
import com.evnovo.jxih.bean.PayMentBean
import com.evnovo.jxih.bean.ToCommonBean
import com.evnovo.jxih.dialog.PayChooseDialog
import com.evnovo.jxih.dialog.PublicDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PayTools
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
 * The fragment acts as its own listener for adapter clicks, HTTP results, pull-to-refresh,
 * load-more and the pay-choice dialog, so one instance handles every callback it sends out.
 */
class MyShopOrderFragment : BaseLazyLoadFragment(), onAdapterAnyListener, onRequestResultListener, OnRefreshListener,
    OnLoadMoreListener, OnDialogListener {
    /**
     * Holds the list mode read from the arguments. Only "1" and "2" produce a request in
     * requestData.
     */
    var params: String? = null
    /**
     * This is the 1-based page that was last requested. Callbacks that fail or come back empty
     * step it back, so a later load-more asks for the same page again.
     */
    var pageNum = 1
    var myShopOrderAdapter: MyShopOrderAdapter? = null
    /**
     * The adapter gets this same list object in onLazyLoad, so changes made here show up once the
     * adapter is notified.
     */
    var myOrderList: java.util.ArrayList<MyOrderBean>? = null
    /**
     * Set after a pay request succeeds, so that onResume reloads page 1 once when the user returns
     * from the payment flow.
     */
    var isAliPay = false
    var orderNo: String? = null
    /**
     * Stays at -1 until a channel is picked or the first queried channel sets it as the default.
     */
    var payType = -1
    /**
     * Payment channels are cached for the life of the view. While the list is empty, the pay
     * action queries them again.
     */
    var payList = ArrayList<PayMentBean>()
    /**
     * Index of the chosen channel. It comes from the pay dialog's data2 and is handed back to each
     * new PayChooseDialog.
     */
    var payIndex = 0

    //选中位置
    var etPosition = 0

    /**
     * This is a member function, not a companion one, so the caller needs an instance. It returns
     * a new fragment whose arguments carry params under MyParms.PARAMS.
     */
    fun newInstance(params: String): MyShopOrderFragment {
        val args = Bundle()
        args.putString(MyParms.PARAMS, params)
        val fragment = MyShopOrderFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Reads the list mode before any view exists, so requestData can branch on it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            params = arguments?.getString(MyParms.PARAMS)
            Log.e("fragment", params ?: "")
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_my_shop_order_view, container, false)
    }

    /**
     * Wires refresh and load-more to this fragment, then starts the event observer in initData.
     */
    override fun initEvent() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        initData()
    }

    /**
     * Observes with this fragment as lifecycle owner. Any string posted on "myOrder" resets to
     * page 1 and reloads with the loading dialog.
     */
    override fun initData() {
        LiveEventBus.get("myOrder", String::class.java).observe(this, object : Observer<String> {
            override fun onChanged(s: String?) {
                pageNum = 1
                requestData(true)
            }
        })
    }

    /**
     * Pull-to-refresh restarts from page 1 without the loading dialog, because the refresh header
     * already shows progress.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    /**
     * Moves to the next page. If that page comes back empty or fails, the response handlers undo
     * the increment.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    /**
     * Called by PayChooseDialog with the chosen payType as position and its index as data2. A
     * non-Int data2 throws, and the catch below absorbs it.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            payIndex = data2 as Int
            payType = position
            if (myOrderList!=null) {
                // Posts the pay request for the row stored in etPosition, as long as that index
                // still fits the current list.
                if (myOrderList!!.size>0&&etPosition<=myOrderList!!.size-1) {
                    MyParms.maps.put("businessNo", myOrderList?.get(etPosition)?.orderNo)
                    MyParms.maps.put("customerNo", SPUtils.spUtils.get(activity!!, "userId", ""))
                    MyParms.maps.put("payType", payType)
                    MyParms.maps.put("parOrg", 2)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(activity!!.applicationContext))
                    HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.PAY_APPLY, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 支付渠道查询
     */
    private fun requestPayment(isShow: Boolean = false) {
        // The only caller passes isShow = true. The answer is handled in the PAYMENT_INQUIRY
        // branch of requestSuccess, which caches the channels and opens the dialog.
        MyParms.maps.put("terminalType", 3)
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(context!!.applicationContext))
        HttpRequest.httpRequest.postJsonRequest(context!!, MyParms.PAYMENT_INQUIRY, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * data1 is the action code chosen by the adapter. A row index outside myOrderList throws in
     * the branches that read it, and the catch at the end absorbs this.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    etPosition = postion
                    MyParms.maps.put("customerNo", SPUtils.spUtils.get(activity!!, "userId", ""))
                    MyParms.maps.put("orderNo", myOrderList?.get(postion)?.orderNo ?: "")
                    MyParms.maps.put("reason", "不想要了")
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(activity!!.applicationContext))
                    HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_CANCEL, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }

                2 -> {
                    etPosition = postion
                    // Queries channels only the first time. After that, the cached payList opens
                    // the dialog straight away.
                    if (payList.size==0) {
                        requestPayment(true)
                    } else {
                        PayChooseDialog(activity!!, this, payList, payIndex).show()
                    }
                }

                3 -> {
                    etPosition = postion
                    val intent = Intent(activity, ToBePaidOrCancleActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, 1)
                    intent.putExtra(MyParms.PARAMS_OTHER, myOrderList?.get(postion)?.orderNo)
                    // Uses request code 666 here, but onActivityResult reloads page 1 for any
                    // result.
                    startActivityForResult(intent, 666)
                }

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
                    val intent = Intent(activity, ToBePaidOrCancleActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, 2)
                    intent.putExtra(MyParms.PARAMS_OTHER, myOrderList?.get(postion)?.orderNo)
                    startActivity(intent)
                }

                8 -> {
                    toPublicDeatial(postion, 4)
                }

                9 -> {//再次购买
                    // Only the first record of the row is added to the cart, using its quantity,
                    // sku, store and datFinish.
                    val bean = myOrderList?.get(postion)?.orderRecords?.get(0)
                    val customerNo = SPUtils.spUtils.get(context!!, "userId", "") as String
                    MyParms.maps.put("customerNo", customerNo)
                    MyParms.maps.put("quantity", bean?.num)
                    MyParms.maps.put("skuNo", bean?.specsNo)
                    MyParms.maps.put("storeNo", bean?.storeNo)
                    MyParms.maps.put("entryType", 1)
                    MyParms.maps.put("datFinish", bean?.datFinish)
                    MyParms.maps.put(
                        "sessionContext",
                        PublicTools.tools.getMap(context!!.applicationContext)
                    )
                    HttpRequest.httpRequest.postJsonRequest(
                        activity!!.applicationContext,
                        MyParms.CART_ADDITION,
                        MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                }

                // The review payload is built from the row's first record. Its orderNo is the
                // row's parentNo, which a split row sets to the enclosing order's number.
                10 -> {//评价
                    val bean = myOrderList?.get(postion)
                    val toCommonBean = ToCommonBean()
                    toCommonBean.productNo = bean?.orderRecords?.get(0)?.productNo
                    toCommonBean.orderNo = bean?.parentNo
                    toCommonBean.recordNo = bean?.orderRecords?.get(0)?.recordNo
                    toCommonBean.specsNo = bean?.orderRecords?.get(0)?.specsNo
                    toCommonBean.productImg = bean?.orderRecords?.get(0)?.productImgUrl
                    toCommonBean.productName = bean?.orderRecords?.get(0)?.productTitle
                    toCommonBean.productSpec = bean?.orderRecords?.get(0)?.ownFeatStr
                    val intent = Intent(activity, ProductEvaluationActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable(MyParms.PARAMS, toCommonBean)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 666)
                }

                11 -> {//查看评价
                    val intent = Intent(activity, ProductEvaluationDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, myOrderList?.get(postion)?.orderNo)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens OrderPublicActivity with a mode from 1 to 4, the row's parentNo and its own orderNo. A
     * parentNo is set only on rows split out of a parent order.
     */
    private fun toPublicDeatial(postion: Int, params: Int) {
        try {
            val intent = Intent(activity, OrderPublicActivity::class.java)
            intent.putExtra(MyParms.PARAMS, params)
            intent.putExtra(MyParms.PARAMS_OTHER, myOrderList?.get(postion)?.parentNo)
            intent.putExtra(MyParms.PARAMS_VALUE, myOrderList?.get(postion)?.orderNo)
            startActivityForResult(intent, 666)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs when the fragment is first shown. It creates the list and adapter before the first
     * request, because the ORDER_LIST handler fills myOrderList and notifies myShopOrderAdapter.
     */
    override fun onLazyLoad() {
        Log.e("fragment", "$params 加载数据")
        myOrderList = java.util.ArrayList()
        myShopOrderAdapter = MyShopOrderAdapter(activity!!, myOrderList)
        myShopOrderAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = myShopOrderAdapter
        requestData(false)
    }

    /**
     * Sends one page, newest first by order date. Mode "1" filters by orderStatus 0, and mode "2"
     * by orderStatus 1 and orderRecordStatus 1.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("customerNo", SPUtils.spUtils.get(activity!!, "userId", ""))
        var pageMap = PublicTools.tools.pageMap
        pageMap["orderBy"] = "record.dat_order desc"
        pageMap["pageNum"] = pageNum
        MyParms.maps["page"] = pageMap
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(activity!!.applicationContext))
        // For any other params value, nothing is posted, but the map is still cleared and the
        // dialog can still appear.
        when (params) {
            "1" -> {
                MyParms.maps.put("orderStatus", 0)
                HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_LIST, MyParms.maps, this)
            }

            "2" -> {
                MyParms.maps.put("orderStatus", 1)
                MyParms.maps.put("orderRecordStatus", 1)
                HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_LIST, MyParms.maps, this)
            }
        }
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * Reloads from page 1 whatever the requestCode or resultCode, so changes made in any started
     * screen show up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pageNum = 1
        requestData(true)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Network callbacks can arrive off the main thread. The work is moved to the UI thread
        // because it touches views, the adapter and Toasts.
        HttpUtils.runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.PAYMENT_INQUIRY) {//支付渠道查询
                    // If "data" is missing, an empty string is parsed instead. A null or empty
                    // result then leads to the failure toast.
                    val `object` = body?.getJSONArray("data") ?: ""
                    val userBeans = JSON.parseArray(`object`.toString(), PayMentBean::class.java)
                    if (userBeans == null || userBeans.size == 0) {
                        context?.applicationContext?.let { Toast.makeText(it, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show() }
                    } else {
                        payList.clear()
                        payList.addAll(userBeans)
                        // The first channel becomes the default payType until the dialog reports
                        // the user's choice.
                        payType = payList[0].payType
                        PayChooseDialog(context!!, this, payList, payIndex).show()
                    }
                } else if (action == MyParms.CART_ADDITION) {//加入购物车
                    // Asks listeners of the "type" channel to refresh after the item is added.
                    LiveEventBus.get("type", String::class.java).post("refresh")
                    activity?.applicationContext?.let { Toast.makeText(it, "加入购车成功", Toast.LENGTH_SHORT).show() }
                } else if (action == MyParms.PAY_APPLY) {
                    // Set for every pay type, not only the first two, so onResume reloads the list
                    // once for any channel.
                    isAliPay = true
                    if (activity != null) {
                        // Channel types 1 and 2 pass data.path to PayTools. Any other type passes
                        // data.appPayRequest.
                        if (payType == 1 || payType == 2) {
                            val pars = body?.getJSONObject("data")?.getString("path") ?: ""
                            PayTools.tools.payMethod(activity!!, payType, pars.toString())
                        } else {
                            val pars = body?.getJSONObject("data")?.getString("appPayRequest") ?: ""
                            PayTools.tools.payMethod(activity!!, payType, pars.toString())
                        }
                    }
                } else if (action == MyParms.ORDER_CANCEL) {//取消订单
                    // The row is updated in place to orderStatus 16 and only that item is redrawn,
                    // so no reload happens. The bounds check guards against the list changing
                    // while the request was running.
                    if (etPosition >= 0 && myOrderList != null && etPosition <= myOrderList!!.size - 1) {
                        myOrderList?.get(etPosition)?.orderStatus = 16
                        myShopOrderAdapter?.notifyItemChanged(etPosition)
                    }
                } else if (action == MyParms.ORDER_LIST) {
                    // Parses "dataList" from the reply into order beans for this page.
                    val orderList = JSON.parseArray(
                        body?.getJSONArray("dataList").toString(), MyOrderBean::class.java
                    )
                    if (null != orderList && orderList.size > 0) {
                        requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                        // Page 1 replaces the list. Later pages are added to the end of it.
                        if (pageNum==1) {
                            myOrderList?.clear()
                        }
                        val list_Gson = java.util.ArrayList<MyOrderBean>()
                        // The loop variable is named MyOrderBean and so hides the class, which is
                        // why the constructor below uses the fully qualified name. Orders without
                        // records are dropped.
                        for (MyOrderBean in orderList) {
                            if (null != MyOrderBean.orderRecords) {
                                for (bean in MyOrderBean.orderRecords!!) {
                                    // If a record has status 1 or 16, the whole parent order is
                                    // added once and the loop stops. Records before it each become
                                    // their own row. Example: records with statuses [3, 1] give
                                    // one split row for the first record plus the whole parent
                                    // order.
                                    if (bean.orderStatus==1||bean.orderStatus==16){
                                        list_Gson.add(MyOrderBean)
                                        break
                                    }else{
                                        // A split row takes the parent's orderNo as parentNo and
                                        // the record's recordNo as orderNo. It copies the record's
                                        // amounts and status and holds only that one record.
                                        val myOrderBean = com.evnovo.jxih.bean.MyOrderBean()
                                        myOrderBean.parentNo = MyOrderBean.orderNo
                                        myOrderBean.orderNo = bean.recordNo
                                        myOrderBean.datOrder = bean.datOrder
                                        myOrderBean.orderStatus = bean.orderStatus
                                        myOrderBean.amtOrderTotal = bean.amtSale
                                        myOrderBean.couponAmount = bean.couponAmount
                                        myOrderBean.commentStatus = bean.commentStatus
                                        myOrderBean.productTotalPrice = bean.productTotalPrice
                                        myOrderBean.freightPrice = bean.freightPrice
                                        myOrderBean.couponAmount = bean.couponAmount
                                        myOrderBean.amtPayTotal = bean.amtPayTotal
                                        val listBeans1 = java.util.ArrayList<OrderRecordsBean>()
                                        listBeans1.add(bean)
                                        myOrderBean.orderRecords = listBeans1
                                        list_Gson.add(myOrderBean)
                                    }
                                }
                            }
                        }
                        if (!list_Gson.isNullOrEmpty()) {

                            // Keeps only rows that have at least one record. A null record list
                            // counts as zero.
                            var afterfilter = list_Gson.filter {
                                it.orderRecords?.size ?: 0 > 0
                            }
                            myOrderList?.addAll(afterfilter)
                        }
                    } else {
                        // An empty first page shows the empty view. An empty later page steps
                        // pageNum back, so the next load-more asks for the same page again.
                        if (pageNum==1) {
                            requireView().findViewById<LinearLayout>(R.id.llEmtpy).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                            myOrderList?.clear()
                        } else {
                            pageNum--
                            Toast.makeText(activity, "没有更多数据了", Toast.LENGTH_SHORT).show()
                        }
                    }
                    myShopOrderAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * finishLoad runs before pageNum is decremented, so it still sees the failed page number and
     * finishes load-more instead of refresh.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            finishLoad()
            if (action == MyParms.ORDER_LIST && pageNum > 1) pageNum--
            if (action == MyParms.PAY_APPLY) {
                // A failed payment offers to cancel the order. The dialog reports back to
                // dialogListener, not to this fragment's own onDialogListener, which handles pay
                // choices.
                PublicDialog(
                    activity!!, dialogListener, "",
                    error ?: "抱歉，商品信息发生已变更，不能继续支付，是否取消订单？", "关闭", "取消订单"
                ).show()
            } else {
                Toast.makeText(activity?.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A separate listener object, so that cancel answers are kept apart from the pay-channel
     * choices that go to the fragment itself.
     */
    private val dialogListener = object : OnDialogListener {
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            // Returns early if the list is null or etPosition no longer points to a row.
            if (etPosition !in (myOrderList ?: return).indices) return
            MyParms.maps.put("customerNo", SPUtils.spUtils.get(activity!!, "userId", ""))
            MyParms.maps.put("orderNo", myOrderList?.get(etPosition)?.orderNo ?: "")
            MyParms.maps.put("reason", "不想要了")
            MyParms.maps.put("sessionContext", PublicTools.tools.getMap(activity!!.applicationContext))
            // this@MyShopOrderFragment is needed because a plain this here would refer to the
            // anonymous listener, which does not receive request results.
            HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.ORDER_CANCEL, MyParms.maps, this@MyShopOrderFragment)
            MyParms.maps.clear()
            showLoadDialog()
        }
    }

    /**
     * Handles faults like failures: it steps back a failed load-more page and shows the message.
     */
    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            finishLoad()
            if (action == MyParms.ORDER_LIST && pageNum > 1) pageNum--
            Toast.makeText(activity?.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The refresh layout is finished according to the current page: page 1 ends a refresh, any
     * later page ends a load-more. The loading dialog is always dismissed.
     */
    private fun finishLoad() {
        if (pageNum==1) {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        }
        disLoadDialog()
    }

    /**
     * Reloads page 1 after returning from a payment, then clears the flag so that a later resume
     * does not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (isAliPay) {
            pageNum = 1
            requestData(false)
            isAliPay = false
        }
    }

    /**
     * Stops the adapter's timers and empties the channel cache before the view goes away. The next
     * pay action then queries the channels again.
     */
    override fun onDestroyView() {
        myShopOrderAdapter?.cancelAllTimers()
        payList.clear()
        super.onDestroyView()
    }
}
