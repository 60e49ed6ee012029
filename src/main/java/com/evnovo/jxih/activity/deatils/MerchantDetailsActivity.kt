/*
 * Shows one store's page: a header with the store's picture, name, nickname, level and product
 * count, then category tabs and a two-column, paged grid of that category's products. Every
 * request is built in the shared MyParms.maps, posted through HttpRequest and then cleared, and
 * every reply comes back to requestSuccess, requestFailureData or requestFault, chosen by action.
 * Loading runs as a chain: the store reply sends the category query, the category reply rebuilds
 * the tabs and selects the one at tabIndex, and that selection loads products. pageNum is shared
 * by paging, the reply handlers and finishLoad.
 */
package com.evnovo.jxih.activity.deatils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.SearchCommuneActivity
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.ClassBean
import com.evnovo.jxih.bean.ShopProfitBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class MerchantDetailsActivity : BaseImmerseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener, TabLayout.OnTabSelectedListener, onAdapterAnyListener {
    /**
     * Store id read from the launching intent; it is sent with each query and passed on to the
     * product and search screens.
     */
    var storeNo: String? = null
    var shopInfo: ShopProfitBean? = null
    var classList: ArrayList<ClassBean>? = null // 分类
    var tabs: ArrayList<String>? = null
    var skuList: ArrayList<SkuBean>? = null
    var goodsAdapter: GoodsAdapter? = null
    /**
     * Page being shown, starting at 1. Load-more raises it before requesting, and it is lowered
     * again when that page comes back empty or fails, so the next load-more asks for the same
     * page.
     */
    var pageNum = 1
    /**
     * Category of the selected tab, sent with each product-list request.
     */
    var categoryNo: String? = null
    /**
     * Index of the tab to select when the tabs are rebuilt from the category reply; onRefresh
     * resets it to 0.
     */
    var tabIndex = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_details_view)

        initView()
        initData()
        initListener()
        // Starts the count and store queries; the header, tabs and grid are all filled in from
        // their replies.
        requestData()
    }
   override fun requestData(isShow:Boolean){
       MyParms.maps["storeNo"] = storeNo
       MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
       HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_COUNT, MyParms.maps, this)
       // Clearing right after posting keeps storeNo and sessionContext from being carried into the
       // next request built on the same shared map.
       MyParms.maps.clear()
       showLoadDialog()
       requestStoreInfo()
   }
    /**
     * Pull-to-refresh passes false so no loading dialog appears over the refresh header; the first
     * load uses the default and shows it.
     */
    fun requestStoreInfo(isShow: Boolean = true) {
        // 店铺信息查询
        MyParms.maps["storeNo"] = storeNo
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.STORE_INQUIRY, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        storeNo = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {
        classList = ArrayList()
        tabs = ArrayList()
        skuList = ArrayList()
        goodsAdapter = GoodsAdapter(this, skuList)
        goodsAdapter?.setAdapterClickListener(this)
        // Two columns; the item decoration is given the same span count of 2.
        val grid = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = grid
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        findViewById<RecyclerView>(R.id.rvList).adapter = goodsAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
    }

    override fun onAdapterViewClick(position: Int, data1: Any?, data2: Any?, data3: Any?) {
        // position indexes skuList, the same list the adapter displays; a missing spuNo or storeNo
        // is passed as an empty string.
        val spuNo = skuList?.get(position)?.spuNo ?: ""
        ClickToTarget.tools.listClickToTarget(this, spuNo, storeNo ?: "")
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val position = tab?.position ?: 0
        findViewById<NestedScrollView>(R.id.scroView).scrollTo(0, 0)
        // Switching category scrolls back to the top and restarts at page 1, so the reply replaces
        // the grid instead of appending to it.
        pageNum = 1
        tabIndex = position
        categoryNo = classList?.get(position)?.categoryNo ?: ""
        requestList()
    }

    /**
     * Sends storeNo, categoryNo and a page map holding pageNum and a sort that is descending on
     * the two named columns; the reply is handled under STORE_PRODUCT.
     */
    private fun requestList() {
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["categoryNo"] = categoryNo
        val pageMap = PublicTools.tools.pageMap
        pageMap["pageNum"] = pageNum
        pageMap["orderBy"] = "attr.cod_pos desc, spu.dat_create desc"
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.STORE_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Reloads from the store query, so the chain rebuilds the tabs and, with tabIndex at 0,
     * selects the first tab and loads its page 1. The product count is not queried again.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        tabIndex = 0
        pageNum = 1
        requestStoreInfo(false)
    }

    /**
     * Asks for the next page of the current category. For example, from pageNum 2 page 3 is
     * requested, and pageNum stays at 3 only if that page has items.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSearch -> {
                val intent = Intent(this, SearchCommuneActivity::class.java)
                // A missing level counts as LV1. The levels map LV1 to 1, LV2 to 2, LV3 to 4 and
                // LV4 to 8, and any other level adds no PARAMS_OTHER extra.
                val level = shopInfo?.storeLevel ?: "LV1"
                when (level) {
                    "LV1" -> intent.putExtra(MyParms.PARAMS_OTHER, "1")
                    "LV2" -> intent.putExtra(MyParms.PARAMS_OTHER, "2")
                    "LV3" -> intent.putExtra(MyParms.PARAMS_OTHER, "4")
                    "LV4" -> intent.putExtra(MyParms.PARAMS_OTHER, "8")
                }
                intent.putExtra(MyParms.PARAMS, storeNo)
                intent.putExtra(MyParms.PARAMS_VALUE, 2)
                startActivity(intent)
            }
        }
    }

    /**
     * Each reply is handled on the UI thread, with the branch chosen by action. Any exception
     * while parsing or binding is caught and only printed, and the screen stays as it was.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                // Runs for every reply, whatever the action, and closes whichever indicator
                // pageNum points to, along with the dialog.
                finishLoad()
                if (action == MyParms.STORE_INQUIRY) { // 店铺信息查询
                    val objectContent = body?.getJSONObject("data") ?: ""
                    shopInfo = JSON.parseObject(objectContent.toString(), ShopProfitBean::class.java)
                    if (shopInfo != null) {
                        if (!isFinishing) {
                            Glide.with(this)
                                .load(shopInfo?.storeUrl)
                                .placeholder(R.mipmap.merchant_default)
                                .error(R.mipmap.merchant_default)
                                .into(findViewById<ImageView>(R.id.ivStore))
                        }
                        findViewById<TextView>(R.id.tvStore).text = shopInfo?.storeName ?: "无"
                        findViewById<TextView>(R.id.tvNickName).text = shopInfo?.customerNickname ?: ""
                        val level = shopInfo?.storeLevel ?: "LV1"
                        findViewById<TextView>(R.id.tvLevel).text = String.format("%s", level)
                        // Uses the same level-to-code mapping as the search button, sent as
                        // storeLevel with the category query. For example, LV3 sends "4", and an
                        // unknown level sends no storeLevel key.
                        when (level) {
                            "LV1" -> MyParms.maps["storeLevel"] = "1"
                            "LV2" -> MyParms.maps["storeLevel"] = "2"
                            "LV3" -> MyParms.maps["storeLevel"] = "4"
                            "LV4" -> MyParms.maps["storeLevel"] = "8"
                        }
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        // The tabs are built from this reply, so products load only after the
                        // store query has succeeded.
                        HttpRequest.httpRequest.postJsonRequest(this, MyParms.CATEGORY_LIST, MyParms.maps, this)
                        MyParms.maps.clear()
                    }
                } else if (action == MyParms.PRODUCT_COUNT) { // 店铺商品数量
                    val count = body?.getIntValue("count")
                    findViewById<TextView>(R.id.tvProductCount).text = String.format("店铺商品数%s", count)
                } else if (action == MyParms.CATEGORY_LIST) {
                    val objectContent = body?.getJSONArray("dataList") ?: ""
                    val listValue = JSON.parseArray(objectContent.toString(), ClassBean::class.java)
                    // An empty or missing category list leaves the existing tabs as they are.
                    if (listValue != null && listValue.size > 0) {
                        classList?.clear()
                        classList?.addAll(listValue)
                        tabs?.clear()
                        for (value in listValue) {
                            tabs?.add(value.categoryName ?: "")
                        }
                        // Tabs are removed and added again. Adding the tab whose index equals
                        // tabIndex with selected set to true makes TabLayout call onTabSelected,
                        // which requests that category's products.
                        findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
                        tabs?.forEachIndexed { index, className ->
                            val tab = findViewById<TabLayout>(R.id.tabLay).newTab()
                            tab.text = className
                            findViewById<TabLayout>(R.id.tabLay).addTab(tab, index, tabIndex == index)
                        }
                    }
                } else if (action == MyParms.STORE_PRODUCT) { // 商品列表
                    val objectContent = body?.getJSONArray("dataList") ?: ""
                    val listValue = JSON.parseArray(objectContent.toString(), SkuBean::class.java)
                    // On page 1 the new items replace the list, and later pages append to it. An
                    // empty page 1 clears the grid, and an empty later page undoes the increment
                    // made by onLoadMore, so pageNum 3 with no items drops back to 2.
                    if (listValue != null && listValue.size > 0) {
                        if (pageNum == 1) {
                            skuList?.clear()
                        }
                        skuList?.addAll(listValue)
                    } else if (pageNum == 1) {
                        skuList?.clear()
                        Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                    } else {
                        pageNum--
                        Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
                    }
                    goodsAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only a failed product page above 1 is rolled back. finishLoad has already run with
            // the raised value, so it closed the load-more indicator.
            if (action == MyParms.STORE_PRODUCT && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handled the same way as requestFailureData; here the message is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.STORE_PRODUCT && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The choice rests on pageNum alone: page 1 means a refresh or first load is pending, and any
     * higher page means a load-more.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // A reply that arrives after destroy finds these lists null, so the ?. calls made on them
        // are skipped.
        classList?.clear()
        classList = null
        tabs?.clear()
        tabs = null
        skuList?.clear()
        skuList = null
    }
}
