/*
 * Shows the signed-in user's collected products as a paged list. It supports pull-to-refresh,
 * load-more, opening an item's details and deleting an item. Every request fills the shared
 * MyParms.maps, posts it through HttpRequest with this activity as the result listener, then
 * clears the map. Responses come back through requestSuccess, requestFailureData or requestFault,
 * which switch to the UI thread and branch on the action constant. pageNum is the page being
 * requested; it is rolled back when a load-more returns nothing or fails. The first load runs in
 * onResume rather than onCreate.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_my_collection_view.*

/**
 * 我的收藏界面
 */
class MyCollectionActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnRefreshListener, OnLoadMoreListener {
    var collectionAdapter: CollectionAdapter? = null
    // collectionList is the adapter's backing list; it is filled and trimmed in place and the
    // adapter notified, so this same instance must stay in use.
    var collectionList: ArrayList<CollectionBean>? = null
    // Index of the item whose delete request is in flight; read back when the delete succeeds.
    var delPosition: Int = 0
    // 1-based page number; page 1 replaces the list, higher pages append to it.
    var pageNum: Int = 1
    // True only until the first onPause, so only the very first load shows the loading dialog and
    // later resumes reload silently.
    var isFirst = true//是否需要显示加载框
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "我的收藏"
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun initData() {
        collectionList = ArrayList()
        collectionAdapter = CollectionAdapter(this, collectionList)
        collectionAdapter?.setAdapterClickListener(this)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = manager
        rvList.adapter = collectionAdapter
    }

    // data1 carries the click kind: 1 opens the product's detail screen, 2 asks the server to
    // delete the item, and any other value does nothing. A data1 that is not an Int, or a position
    // outside the list, throws and is caught below, so the bad click is only logged.
    override fun onAdapterViewClick(
        postion: Int,
        data1: Any?,
        data2: Any?,
        data3: Any?
    ) {
        try {
            when (data1 as Int) {
                1 -> {
                    var haveStatus: Int? = null
                    collectionList?.get(postion).let {
                        if (collectionList != null && it != null) {
                            haveStatus = it.haveStatus
                        }
                    }
                    // haveStatus 1 opens SelfOwnedGoodsDetailsActivity; any other value opens
                    // ProductsDetailsActivity, including null when the item was not found. Both
                    // receive the item's spuNo under MyParms.PARAMS.
                    if (haveStatus != 1) {
                        val intent =
                            Intent(this, ProductsDetailsActivity::class.java)
                        intent.putExtra(
                            MyParms.PARAMS,
                            if (collectionList != null) collectionList?.get(postion)?.spuNo else null
                        )
                        startActivity(intent)
                    } else {
                        val intent =
                            Intent(this, SelfOwnedGoodsDetailsActivity::class.java)
                        intent.putExtra(
                            MyParms.PARAMS,
                            if (collectionList != null) collectionList?.get(postion)?.spuNo else null
                        )
                        startActivity(intent)
                    }
                }
                2 -> {
                    // Stored before the request because the success callback has no other way to
                    // know which row to remove.
                    delPosition = postion
                    val userId = SPUtils.spUtils
                        .get(
                            this,
                            "userId",
                            ""
                        ) as String
                    MyParms.maps.put("customerNo", userId)
                    MyParms.maps.put("maintenanceType", 2)
                    MyParms.maps.put(
                        "spuNo",
                        if (collectionList != null) collectionList?.get(postion)?.spuNo else null
                    )
                    MyParms.maps.put(
                        "sessionContext",
                        PublicTools.tools.getMap(applicationContext)
                    )
                    HttpRequest.httpRequest.postJsonRequest(
                        this,
                        MyParms.COLLECTION_DEL,
                        MyParms.maps,
                        this
                    )
                    // Cleared right after posting because the next request reuses the same map and
                    // must not carry these keys.
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Back to page 1 without a dialog, since the refresh header already shows progress.
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before requesting, e.g. from 2 to 3; if page 3 comes back empty or fails, the
        // callbacks move it back to 2.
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
        isFirst = false
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on every resume, so changes made in a detail screen show up on return.
        pageNum = 1
        requestData(isFirst)
    }

    // isShow only decides whether the loading dialog appears; the request is always sent.
    override fun requestData(isShow: Boolean) {
        val userId = SPUtils.spUtils
            .get(
                this,
                "userId",
                ""
            ) as String
        MyParms.maps.put("customerNo", userId)

        val page = PublicTools.tools.pageMap
        // The page map from PublicTools gets its pageNum overwritten on each call before being
        // nested under "page".
        page["pageNum"] = pageNum
        MyParms.maps.put("page", page)

        MyParms.maps.put(
            "sessionContext",
            PublicTools.tools.getMap(applicationContext)
        )

        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.COLLECTION_LIST,
            MyParms.maps,
            this
        )
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Switched to the UI thread because these callbacks touch views and the list.
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.COLLECTION_DEL -> {
                    // Keeps removeAt in range: with 5 items, a stored position of 4 is removed and
                    // a position of 5 is ignored.
                    if (collectionList != null && delPosition <= collectionList!!.size - 1) {
                        collectionList?.removeAt(delPosition)
                        collectionAdapter?.notifyItemRemoved(delPosition)
                        // Removing the last remaining item swaps the list for the empty view.
                        if (collectionList!!.size == 0) {
                            tvEmpty.visibility = View.VISIBLE
                            rvList.visibility = View.GONE
                        }
                    }
                }
                MyParms.COLLECTION_LIST -> {
                    val bodyJson = body?.getJSONArray("dataList") ?: ""
                    val list = JSON.parseArray(
                        bodyJson.toString(),
                        CollectionBean::class.java
                    )
                    if (list != null && list.size > 0) {
                        tvEmpty.visibility = View.GONE
                        rvList.visibility = View.VISIBLE
                        // Page 1 replaces the old items; later pages append.
                        if (pageNum == 1) {
                            collectionList?.clear()
                        }
                        collectionList?.addAll(list)
                    } else {
                        if (pageNum == 1) {
                            tvEmpty.visibility = View.VISIBLE
                            rvList.visibility = View.GONE
                            collectionList?.clear()
                        } else {
                            // An empty later page means the end was reached, so pageNum returns to
                            // the last page that had data and a toast tells the user.
                            pageNum--
                            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show()
                        }
                    }
                    collectionAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A failed load-more returns pageNum to the previous page, so the next attempt asks
            // for the same page; page 1 stays 1.
            if (action == MyParms.COLLECTION_LIST && pageNum > 1) pageNum--
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.COLLECTION_LIST && pageNum > 1) pageNum--
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // Stops the indicator that matches the current page: the refresh header for page 1, the
    // load-more footer otherwise, then hides the dialog. Callers run this before any pageNum
    // rollback, so a failed page-2 load still closes the footer.
    private fun finishLoad() {
        if (pageNum == 1) {
            sRefresh.finishRefresh()
        } else {
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }
}
