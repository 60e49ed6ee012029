/*
 * Runs a keyword product search for one store level, shows the paged results in a list, and lets
 * each item open its detail screen or be shared. A tap on the search button resets pageNum to 1
 * and calls requestData, which saves the trimmed keyword in lastSearch. Load-more raises pageNum
 * and sends lastSearch again. Each request fills the shared MyParms.maps, posts it and then clears
 * it. Results come back through the request listener callbacks on the UI thread, which replace or
 * extend skuList and undo the page step when a later page is empty or fails.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.StoreProudctAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class ProductSearchActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnDialogListener, OnLoadMoreListener {
    /**
     * The adapter is built on this same list instance, so callbacks change the list in place and
     * then call notifyDataSetChanged.
     */
    var skuList: ArrayList<SkuBean>? = null
    var storeProudctAdapter: StoreProudctAdapter? = null
    /**
     * Raw level text from the launching intent, with an optional "LV" prefix that requestData
     * strips.
     */
    var storeLevel: String? = null
    /**
     * One-based page index. It is 1 for a new search and is raised only by onLoadMore.
     */
    var pageNum = 1
    /**
     * List index saved when the share dialog opens, and read later by onDialogListener.
     */
    var choosePosition = 0
    /**
     * Keyword frozen on page 1, so later pages keep the same term even if the box is edited in
     * between.
     */
    private var lastSearch = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Only page 1 reads the text box. With pageNum 1 and a box holding " shoes ", it sends "shoes"
     * and stores it in lastSearch; on page 3 it sends lastSearch unchanged.
     */
    override fun requestData(isShow: Boolean) {
        val etSearch = findViewById<View>(R.id.etSearch) as EditText
        val editable = etSearch.editableText
        val toString = editable.toString()
        val search = if (pageNum == 1) toString.trim().also { lastSearch = it } else lastSearch
        // Store levels 3 and 4 are sent to the server as 4 and 8
        when (storeLevel?.replace("LV","")) {
            "3" -> MyParms.maps.put("storeLevel", "4")
            "4" -> MyParms.maps.put("storeLevel", "8")
            else -> MyParms.maps.put("storeLevel", storeLevel?.replace("LV",""))
        }
        MyParms.maps.put("searchKeywork", search)
        MyParms.maps.put("storeLevelVal", storeLevel)
        // Only the pageNum entry of the helper's page map is set here.
        val pageMap = PublicTools.tools.pageMap
        pageMap["pageNum"] = pageNum
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PRODUCT_SEARCH, MyParms.maps, this)
        // Clearing the shared map keeps these keys from leaking into the next request built
        // through it.
        MyParms.maps.clear()
    }

    override fun initView() {
        val tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        tvTitle.text = "搜索"
        // initView runs before initData and initListener, so storeLevel is set before any search
        // can start.
        storeLevel = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {
        skuList = ArrayList()
        storeProudctAdapter = StoreProudctAdapter(this, skuList)
        storeProudctAdapter!!.setAdapterClickListener(this)
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val rvList = findViewById<View>(R.id.rvList) as RecyclerView
        rvList.layoutManager = mLinearLayoutManager
        rvList.adapter = storeProudctAdapter
    }

    override fun initListener() {
        val sRefresh = findViewById<View>(R.id.sRefresh) as SmartRefreshLayout
        sRefresh.setOnLoadMoreListener(this)
        findViewById<View>(R.id.tvSearch).setOnClickListener(this)
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        val etSearch = findViewById<View>(R.id.etSearch) as EditText
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // An empty box switches the button to "取消" and any text switches it to "搜索". onClick
            // reads this label to choose between closing the screen and searching.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable.toString())) {
                    val tvSearch = findViewById<View>(R.id.tvSearch) as TextView
                    tvSearch.text = "取消"
                } else {
                    val tvSearch = findViewById<View>(R.id.tvSearch) as TextView
                    tvSearch.text = "搜索"
                }
            }
        })
    }

    /**
     * data1 picks the action: 1 opens the share dialog, 2 opens details, and other values do
     * nothing. A non-Int data1 or a bad index throws inside the try and is only printed.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    choosePosition = postion
                    val shareDialog = ShareDialog(this, this)
                    shareDialog.show()
                }
                2 -> {
                    val item = skuList?.get(postion)
                    val have = item?.haveStatus
                    var storeNo = intent.getStringExtra(MyParms.PARAMS_VALUE)
                    // haveStatus 1 goes to SelfOwnedGoodsDetailsActivity and any other value goes
                    // to ProductsDetailsActivity. Both get spuNo and the store number from this
                    // screen's PARAMS_VALUE extra.
                    if (have == 1) {
                        val intent = Intent(this, SelfOwnedGoodsDetailsActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                        intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, ProductsDetailsActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                        intent.putExtra(MyParms.PARAMS_OTHER, storeNo)
                        startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only dialog position 0 does anything. It builds a share path from one of two routes, chosen
     * by haveStatus, plus query values for spuNo, stored invite code, userId and level_sum (-1 if
     * unset).
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            0 -> {
                val mSkuBean: SkuBean? = if(skuList!=null) skuList!![choosePosition] else null
                val cust = SPUtils.spUtils.get(this, "userId", "") as String
                val have = mSkuBean?.haveStatus
                var path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s",
                        if (have == 1) "packageA/autotrophy/details/details" else "pages/shop/shopDetail/shopDetail", mSkuBean?.spuNo, SPUtils.spUtils.get(this, "invite", "") as String, cust, SPUtils.spUtils.get(this, "level_sum", -1) as Int)
                val imgPath = mSkuBean?.mainImageUrl?:""
                if (!TextUtils.isEmpty(imgPath)) {
                    // The image is fetched off the main thread. onPostExecute runs on the UI
                    // thread and shares only when a bitmap came back, so a failed fetch shares
                    // nothing.
                    object : AsyncTask<Void?, Void?, Bitmap>() {
                        override fun doInBackground(vararg voids: Void?): Bitmap {
                            return ImageLoadUtils.getBitmap(this@ProductSearchActivity, imgPath)
                        }

                        override fun onPostExecute(bitmap: Bitmap?) {
                            super.onPostExecute(bitmap)
                            if (bitmap != null)
                                PublicTools.tools.shareToWxProudct(this@ProductSearchActivity, path, bitmap)
                        }
                    }.execute()
                } else
                    PublicTools.tools.shareToWxProudct(this, path, BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6))
            }
        }
    }

    /**
     * Paging uses lastSearch, not the current box text. If no search has been made yet, it just
     * stops the loader and sends no request.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val etSearch = findViewById<View>(R.id.etSearch) as EditText
        val editable = etSearch.editableText
        val toString = editable.toString()
        val search = lastSearch
        if (TextUtils.isEmpty(search)) (findViewById<View>(R.id.sRefresh) as SmartRefreshLayout).finishLoadMore()
        else {
            pageNum++
            requestData(false)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> finish()
            // A "取消" label closes the screen. Otherwise a new search starts at page 1 and the
            // keyboard is hidden first.
            R.id.tvSearch -> {
                val tvSearch = findViewById<View>(R.id.tvSearch) as TextView
                val charSequence = tvSearch.text
                val charString = charSequence.toString()
                val trim = charString.trim()
                if ("取消".equals(trim, true)) {
                    finish()
                } else {
                    pageNum = 1
                    hideSoftKeyboard(this, arrayListOf<View>(tvSearch))
                    requestData(false)
                }
            }
        }
    }

    /**
     * A non-empty page 1 replaces the list and a non-empty later page appends to it. An empty page
     * 1 clears the list and shows tvEmpty. An empty later page undoes the page step: if page 3 is
     * empty, pageNum goes back to 2, so the next load-more asks for page 3 again.
     */
    override fun requestSuccess(action: String, respond: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH) {
                // A missing dataList is turned into an empty string before parsing.
                val array = respond?.getJSONArray("dataList") ?: ""
                val proudctSkuList = JSON.parseArray(array.toString(), SkuBean::class.java)
                if (proudctSkuList != null && proudctSkuList.size > 0) {
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                    if (pageNum == 1) skuList?.clear()
                    skuList?.addAll(proudctSkuList)
                } else {
                    if (pageNum == 1) {
                        skuList?.clear()
                        findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                        findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    } else {
                        pageNum--
                        val tText = Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT)
                        tText.show()
                    }
                }
                storeProudctAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Steps pageNum back after a failed later page so a retry asks for the same page. Page 1 is
     * never stepped below 1.
     */
    override fun requestFailureData(action: String, errorInfo: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH && pageNum > 1) pageNum--
        }
    }

    /**
     * Same rollback as requestFailureData, and the error text is also shown as a toast.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH && pageNum > 1) pageNum--
            val tText = Toast.makeText(this, mistake, Toast.LENGTH_SHORT)
            tText.show()
        }
    }

    /**
     * The pageNum check picks which indicator to stop, so callbacks run this before undoing the
     * page step. If page 2 fails, the load-more indicator stops while pageNum is still 2, and only
     * then does pageNum drop to 1.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            val refresh = findViewById<View>(R.id.sRefresh) as SmartRefreshLayout
            refresh.finishRefresh()
        } else {
            val refresh = findViewById<View>(R.id.sRefresh) as SmartRefreshLayout
            refresh.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the list that the adapter shares when the screen is destroyed.
        if (null != skuList) skuList!!.clear()
    }
}
