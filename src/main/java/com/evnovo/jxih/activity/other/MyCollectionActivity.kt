/*
 * Shows the user's collected goods as a paged list and lets them open or remove an entry. Each
 * request fills the shared MyParms.maps, posts it through HttpRequest and then clears the map. The
 * answer comes back to requestSuccess, requestFailureData or requestFault, keyed by the action
 * constant. Pull-to-refresh resets pageNum to 1 and load-more increments it before requesting.
 * pageNum is stepped back when a later page comes back empty or fails, and delPosition carries the
 * row to drop from a delete request to its success callback.
 */
package com.evnovo.jxih.activity.other

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.CollectionAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CollectionBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_my_collection_view.*
import java.io.Serializable

/**
 * The activity is its own listener for back clicks, adapter item clicks, HTTP results, refresh and
 * load-more.
 */
class MyCollectionActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener {

    //商品列表适配器
    var collectionAdapter: CollectionAdapter? = null

    //商品列表数据源
    var collectionList:ArrayList<CollectionBean>?=null

    //从哪个位置删除
    var delPosition=0

    //请求的页码
    var pageNum = 1

    /**
     * Stays true until the first onPause, so only the first onResume shows the loading dialog.
     */
    var isFirst=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection_view)
        // No request is made here; the first load comes from onResume, which runs after onCreate.
        initView()
        initData()
        initListener()
    }

    /**
     * 请求网络数据
     * @param isShow Boolean true :显示loading界面 false:不显示loading界面
     */
    override fun requestData(isShow: Boolean) {
        val userId = SPUtils.spUtils.get(this, "userId", "") as String

        MyParms.maps.put("customerNo", userId)
        // Writes the current pageNum into the map from PublicTools.tools.pageMap and stores it
        // under page, so after two load-mores it asks for page 3.
        MyParms.maps["page"]=PublicTools.tools.pageMap.also { it["pageNum"] = pageNum }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.COLLECTION_LIST, MyParms.maps, this)

        // Cleared after posting so the next request starts from an empty map.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * 视图初始化
     */
    override fun initView() {
        tvTitle.text = "我的收藏"
    }

    /**
     * 监听初始化
     */
    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    /**
     * 数据初始化
     */
    override fun initData() {
        collectionList=ArrayList()
        collectionAdapter = CollectionAdapter(this@MyCollectionActivity, collectionList!!)
        collectionAdapter!!.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this@MyCollectionActivity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = linearLayoutManager
        rvList.adapter = collectionAdapter
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 carries the action code: 1 opens the item and 2 removes it from the
            // collection. Other integers do nothing, and a non-Int value throws a
            // ClassCastException that the catch below prints.
            when (data1 as Int) {
                1->{//跳转到商品
                    // An empty spuNo is passed when the row or its spuNo is null.
                    ClickToTarget.tools.listClickToTarget(this, collectionList?.get(postion)?.spuNo?:"")
                }
                2->{//删除
                    // Remembered so requestSuccess knows which row to remove once the server
                    // confirms.
                    delPosition = postion
                    val userId = SPUtils.spUtils.get(this, "userId", "") as String
                    MyParms.maps.put("customerNo", userId)//用户ID
                    MyParms.maps["maintenanceType"] = 2//维护类型:2取消
                    MyParms.maps["spuNo"] = collectionList?.get(postion)?.spuNo//商品SPUNo
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(this, MyParms.COLLECTION_DEL, MyParms.maps, this)
                    MyParms.maps.clear()//每次调用接口 都要将MyParms.maps清空

                    showLoadDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before requesting; requestSuccess and the failure handlers step it back if the
        // page is empty or the request fails.
        pageNum++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isFirst=false
    }

    override fun onResume() {
        super.onResume()
        // The list is requested again from page 1 each time the screen returns to the foreground.
        pageNum = 1
        // Every return to the screen reloads page 1, but only the first one shows the loading
        // dialog.
        requestData(isFirst)
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Results are applied on the UI thread through runOnUiThread, because they change views
        // and the adapter's list.
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.COLLECTION_DEL -> {
                    // The size check keeps removeAt in range if the list shrank after the delete
                    // was sent, for example through a page-1 reload that returned fewer rows.
                    if (collectionList != null && collectionList!!.size > delPosition) {
                        collectionList?.removeAt(delPosition)
                        collectionAdapter?.notifyItemRemoved(delPosition)
                        if (collectionList!!.size==0){
                            tvEmpty.visibility=View.VISIBLE
                            rvList.visibility=View.GONE
                        }
                    }
                }
                MyParms.COLLECTION_LIST -> {
                    // A missing body or dataList becomes an empty string, and the null-or-empty
                    // check below then treats the result as no rows.
                    val dataList: Serializable = body?.getJSONArray("dataList") ?: ""
                    val pojoList = JSON.parseArray(dataList.toString(), CollectionBean::class.java)

                    if (pojoList != null && pojoList.size > 0) {
                        tvEmpty.visibility=View.GONE
                        rvList.visibility=View.VISIBLE
                        // Page 1 replaces the list, and later pages are appended to it.
                        if (pageNum == 1) {
                            collectionList?.clear()
                        }
                        collectionList?.addAll(pojoList)
                    } else {
                        if (pageNum == 1) {
                            tvEmpty.visibility=View.VISIBLE
                            rvList.visibility=View.GONE
                            collectionList?.clear()
                        } else {
                            // Undoes the load-more increment so the next load-more asks for the
                            // same page again; for example, an empty page 3 sets pageNum back to
                            // 2.
                            pageNum--
                            val cancelToast = Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT)
                            cancelToast.show()
                        }
                    }
                    // A full redraw covers both the replace and the append case.
                    collectionAdapter?.notifyDataSetChanged()
                }
            }
        }
    }


    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only list requests past page 1 are rolled back; a failed delete leaves pageNum
            // unchanged.
            if (action == MyParms.COLLECTION_LIST && pageNum > 1) {
                pageNum--
            }
            val cancelToast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            cancelToast.show()
        }
    }


    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.COLLECTION_LIST && pageNum > 1) {
                pageNum--
            }
            val cancelToast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            cancelToast.show()
        }
    }

    /**
     * Chooses which indicator to stop from pageNum. It runs before the failure rollback, so a
     * failed load-more of page 2 still stops load-more rather than refresh.
     */
    private fun finishLoad(){
        if (pageNum == 1) {
            sRefresh.finishRefresh()
        } else {
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }
}
