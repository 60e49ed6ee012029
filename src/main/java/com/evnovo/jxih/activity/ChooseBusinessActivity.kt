/*
 * Shows a searchable, paged list of shops for one product, lets the user pick one, and returns it
 * to the caller as the activity result. onCreate builds the views, adapter and listeners, then
 * asks for the first page. Refresh, load-more and search set pageIndex and call requestData, which
 * fills the shared MyParms.maps and posts it with this activity as the callback. The response
 * callbacks switch to the UI thread and either replace the list (page 1) or append to it. When a
 * later page comes back empty or fails, they step pageIndex back. An adapter click with code 1
 * turns the chosen row into a StoreBean and finishes with RESULT_OK.
 */
package com.evnovo.jxih.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChooseBusAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.bean.GoodsDetailsBean.StoreBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_choose_business_view.*

import java.util.ArrayList

class ChooseBusinessActivity : BaseActivity(), onAdapterAnyListener,
    View.OnClickListener, TextWatcher, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener {

    /**
     * The adapter is given this same list instance, so rows change by mutating it and calling
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    var businessList: ArrayList<BusinessBean>? = null
    var chooseBusAdapter: ChooseBusAdapter? = null
    /**
     * One-based page number. A value of 1 means the response replaces the list, and finishLoad
     * then closes the refresh indicator instead of the load-more one.
     */
    var pageIndex = 1
    /**
     * Store passed in by the caller under PARAMS. It stays null if that extra is missing or of
     * another type, and then storeNo is sent as null.
     */
    var storeBean: StoreBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_business_view)
        initView()
        initData()
        initListener()
        // Runs after initData so businessList and the adapter exist before any response is
        // handled.
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is shared, so each call overwrites these keys. storeName is the trimmed
        // search text, or empty when nothing is typed.
        MyParms.maps["spuNo"] = intent.getStringExtra(MyParms.PARAMS_OTHER)
        MyParms.maps["storeNo"] = storeBean?.shopNo
        MyParms.maps["storeName"] = etSearch.editableText.toString().trim()
        val pageMap = PublicTools.tools.getPageMap()
        pageMap["orderBy"] = ""
        // pageNum reads pageIndex at call time, so callers must set pageIndex before calling.
        pageMap["pageNum"] = pageIndex
        MyParms.maps["page"] = pageMap
        val httpRequest = HttpRequest.getHttpRequest()
        httpRequest.postJsonRequest(
            this, MyParms.STORE_LIST_SPUNO,
            MyParms.maps, this
        )
        // Every caller in this class passes false, so the dialog is not shown for refresh,
        // load-more or search.
        if (isShow)
            showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "选择商家"
        try {
            // The as? cast yields null on a type mismatch instead of throwing.
            storeBean = intent.getSerializableExtra(MyParms.PARAMS) as? StoreBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the request. The response handlers step it back if the page is empty or
        // fails, so asking for page 3 and getting nothing leaves it at 2.
        pageIndex++
        requestData(false)
    }

    override fun initData() {
        businessList = ArrayList()
        chooseBusAdapter = ChooseBusAdapter(this, businessList)
        chooseBusAdapter?.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList.layoutManager = linearLayoutManager
        rvList.adapter = chooseBusAdapter
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * An empty box makes the action button read "取消", which onClick treats as close. Any text
     * makes it "搜索", which runs a search.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s.toString())) {
            ivClear.visibility = View.GONE
            tvSearch.text = "取消"
        } else {
            ivClear.visibility = View.VISIBLE
            tvSearch.text = "搜索"
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun initListener() {
        ivBack.setOnClickListener(this)
        etSearch.addTextChangedListener(this)
        tvSearch.setOnClickListener(this)
        ivClear.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                this.finish()
            }
            R.id.ivClear -> {
                // Clearing the text fires onTextChanged, which hides this icon and switches the
                // button back to close.
                etSearch.setText("")
            }
            R.id.tvSearch -> {
                val text = tvSearch.text.toString()
                // The button's current label, not the search text, decides whether the activity
                // closes or page 1 is reloaded with the current text.
                if ("取消".equals(text.trim())) {
                    this.finish()
                } else {
                    pageIndex = 1
                    requestData(false)
                }
            }
        }
    }

    /**
     * data1 carries the adapter's action code: 1 selects the row and 2 only shows a toast. A
     * non-Int value throws ClassCastException, which the catch below swallows.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    // postion indexes businessList, which on an unsearched first page starts with
                    // the prepended caller store at index 0.
                    val businessBean = businessList?.get(postion)
                    val shopBean = StoreBean()
                    shopBean.shopName = businessBean?.shopName
                    shopBean.levelVal = businessBean?.levelVal
                    shopBean.shopNo = businessBean?.shopNo
                    shopBean.shopUrl = businessBean?.shopUrl
                    shopBean.wechatId = businessBean?.wechatId
                    shopBean.shopOwner = businessBean?.shopOwner
                    // Reuses the launching intent, so the caller gets back its original extras
                    // with the chosen shop added under PARAMS.
                    val intent = getIntent()
                    val bundle = Bundle()
                    bundle.putSerializable(MyParms.PARAMS, shopBean)
                    intent.putExtras(bundle)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                2 -> {
                    val toast = Toast.makeText(this, "复制", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.STORE_LIST_SPUNO) {
                    val array = JSON.parseArray(
                        (body?.getJSONArray("data") ?: "").toString(),
                        BusinessBean::class.java
                    )
                    if (array != null && array.size > 0) {
                        rvList.visibility = View.VISIBLE
                        tvEmpty.visibility = View.GONE
                        // Only the first page clears the list and may prepend the caller's store.
                        // Later pages just append.
                        if (pageIndex == 1) {
                            businessList?.clear()
                            // Map the store's level value to its display name
                            var levelVal = "LV1"
                            // Level codes 1, 2, 4 and 8 map to LV1 through LV4. For example, "4"
                            // gives "LV3". Null or any other code keeps the default LV1.
                            when (storeBean?.levelVal) {
                                "1" -> {
                                    levelVal = "LV1"
                                }
                                "2" -> {
                                    levelVal = "LV2"

                                }
                                "4" -> {
                                    levelVal = "LV3"

                                }
                                "8" -> {
                                    levelVal = "LV4"
                                }
                            }
                            // Without a search term, the current store is listed first
                            val s = etSearch.editableText.toString()
                            // The prepended row is the caller's current store, flagged with
                            // isShow. shopOwner is not set on it, so choosing it returns a null
                            // owner.
                            if (TextUtils.isEmpty(s.trim())) {
                                businessList?.let {
                                    val businessBean = BusinessBean()
                                    businessBean.shopNo = storeBean?.shopNo
                                    businessBean.shopUrl = storeBean?.shopUrl
                                    businessBean.shopName = storeBean?.shopName
                                    businessBean.levelName = levelVal
                                    businessBean.levelVal = storeBean?.levelVal
                                    businessBean.wechatId = storeBean?.wechatId
                                    businessBean.isShow = true
                                    it.add(businessBean)
                                }
                            }
                        }
                        // Server rows go after the prepended store row when there is one.
                        businessList?.addAll(array)
                    } else {
                        // An empty first page clears the list and shows the empty view. An empty
                        // later page steps pageIndex back, so the next load-more asks for the same
                        // page again.
                        if (pageIndex == 1) {
                            businessList?.clear()
                            rvList.visibility = View.GONE
                            tvEmpty.visibility = View.VISIBLE
                        } else {
                            pageIndex--
                            var toast = Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT)
                            toast?.show()
                        }
                    }
                    // Runs in both branches so a cleared list is also reflected on screen.
                    chooseBusAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // finishLoad runs before this decrement, so a failed page 2 still closes the load-more
            // indicator. Page 1 is never stepped below 1.
            if (pageIndex > 1) pageIndex--
            val toast = Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex--
            val toast = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Picks the indicator to close from the current pageIndex, so it must be called before any
     * rollback of pageIndex. It also dismisses the loading dialog.
     */
    private fun finishLoad() {
        if (pageIndex == 1) {
            sRefresh?.finishRefresh()
        } else {
            sRefresh?.finishLoadMore()
        }
        this@ChooseBusinessActivity.disLoadDialog()
    }
}
