/*
 * Shows one store's page: a header with the store's details, its product count, category tabs and
 * a two-column product grid loaded page by page. On create it reads the store number from the
 * intent, sets up the grid and listeners, then posts the count, category and store-info requests.
 * Every response comes back through requestSuccess, which picks its handling by the action name.
 * Rebuilding the category tabs selects a tab, and selecting a tab loads page 1 of that category's
 * products. pageNum decides whether results replace or extend the list and which refresh indicator
 * is stopped; every request body is built in the shared MyParms.maps, which is cleared right after
 * each post.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.ClassBean
import com.evnovo.jxih.bean.ShopProfitBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_merchant_details_view.*

/**
 * 商家详情
 */
class MerchantDetailsActivity : BaseImmerseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener, TabLayout.OnTabSelectedListener, onAdapterAnyListener {
    //店铺编号
    var storeNo: String? = null
    // Filled by the store-info response and read by the search button for its storeLevel, so it is
    // null until that response has been handled.
    var shopInfo: ShopProfitBean? = null

    //标签集合
    var classList: ArrayList<ClassBean>? = null

    //标签名集合
    var tabs: ArrayList<String>? = null
    // Category number of the current tab, sent with every product request; set to an empty string
    // when the selected category has none.
    var categoryNo: String? = null

    //商品集合
    var skuList: ArrayList<SkuBean>? = null
    var goodsAdapter: GoodsAdapter? = null
    // Position of the tab to mark selected when tabs are rebuilt; onRefresh sets it back to 0 so a
    // refresh starts on the first category.
    var tabIndex = 0
    // One-based page of the product list: page 1 replaces the grid contents, higher pages are
    // appended.
    var pageNum = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_details_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    // Each post is followed by clearing the shared map, so the category request carries only the
    // session context and not the storeNo left from the count request.
    override fun requestData(isShow: Boolean) {
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_COUNT, MyParms.maps, this)//请求商品数量
        MyParms.maps.clear()
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.CATEGORY_LIST, MyParms.maps, this)//标签列表
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
        requestStoreInfo()
    }

    /** 查询店铺信息 */
    fun requestStoreInfo() {
        MyParms.maps["storeNo"] = storeNo
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.STORE_INQUIRY, MyParms.maps, this)//店铺信息
        MyParms.maps.clear()
    }

    override fun initView() {
        storeNo = intent.getStringExtra(MyParms.PARAMS)
    }

    override fun initData() {
        classList = ArrayList()
        tabs = ArrayList()
        skuList = ArrayList()
        // The adapter is given the same skuList that responses later clear and fill, so
        // notifyDataSetChanged alone shows the new items.
        goodsAdapter = GoodsAdapter(this, skuList)
        if (goodsAdapter != null) {
            goodsAdapter!!.setAdapterClickListener(this)
        }
        val gridLay: GridLayoutManager = GridLayoutManager(this, 2)
        rvList.layoutManager = gridLay
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter = goodsAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
        tabLay.addOnTabSelectedListener(this)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // A haveStatus of 1 opens the self-owned goods screen; any other value, or a null item,
        // opens the general product screen. Both screens receive spuNo and storeNo.
        if (skuList?.get(postion)?.haveStatus == 1) {//判断是否为自己店铺的商品
            startActivity(
                Intent(this, SelfOwnedGoodsDetailsActivity::class.java).putExtra(
                    MyParms.PARAMS,
                    skuList?.get(postion)?.spuNo
                )
                    .putExtra(MyParms.PARAMS_OTHER, storeNo)
            )
        } else {
            startActivity(
                Intent(this, ProductsDetailsActivity::class.java).putExtra(
                    MyParms.PARAMS,
                    skuList?.get(postion)?.spuNo
                )
                    .putExtra(MyParms.PARAMS_OTHER, storeNo)
            )
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        scroView.scrollTo(0, 0)
        pageNum = 1
        tabIndex = tab?.position ?: 0
        // The tab position indexes classList, because the category response adds tabs in the same
        // order as classList.
        categoryNo = classList?.get(tabIndex)?.categoryNo ?: ""
        requestList()
        if (tabIndex > 0) {
            // Collapses the header with an animation for any tab after the first.
            abLay.setExpanded(false, true)
        }
    }

    private fun requestList() {
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["categoryNo"] = categoryNo
        // Page settings come from PublicTools, with pageNum and orderBy added; for example, a
        // load-more after page 1 sends pageNum 2.
        val pageMap: HashMap<String, Any> = PublicTools.tools.getPageMap()
        pageMap["pageNum"] = pageNum
        pageMap["orderBy"] = "attr.cod_pos desc, spu.dat_create desc"
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.STORE_PRODUCT, MyParms.maps, this)

        MyParms.maps.clear()
    }

    // Products are not requested here. When the category response has items, the first tab is
    // re-added as selected, which fires onTabSelected and reloads page 1.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        tabIndex = 0
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNum is raised before the request is sent; the product response lowers it again if
        // that page comes back empty.
        pageNum += 1
        requestList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            // storeLevel is passed as null if the store-info response has not arrived yet.
            R.id.tvSearch -> startActivity(
                Intent(this, ProductSearchActivity::class.java)
                    .putExtra(MyParms.PARAMS, shopInfo?.storeLevel)
                    .putExtra(MyParms.PARAMS_VALUE, storeNo)
            )
        }
    }

    // The work is moved onto the UI thread. finishLoad runs first for every action, so any
    // response stops the refresh indicators and the dialog; any exception from parsing or view
    // updates is printed and dropped.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.STORE_INQUIRY -> {
                        shopInfo = JSON.parseObject((body?.getJSONObject("data") ?: "").toString(), ShopProfitBean::class.java)
                        // The header is only filled when parsing gives an object; missing name and
                        // nickname show as 无.
                        if (shopInfo != null) {
                            Glide.with(this@MerchantDetailsActivity).load(shopInfo?.storeUrl)
                                .placeholder(R.mipmap.merchant_default).error(R.mipmap.merchant_default).into(ivStore)
                            tvStore.text = shopInfo?.storeName ?: "无"
                            tvNickName.text = shopInfo?.customerNickname ?: "无"
                            tvLevel.text = String.format("%s", shopInfo?.storeLevel ?: "LV")
                        }
                    }
                    MyParms.PRODUCT_COUNT -> tvProductCount.text =
                        String.format("店铺商品数%s", body?.getIntValue("count"))
                    MyParms.CATEGORY_LIST -> {
                        val arrays: List<ClassBean>? = JSON.parseArray(
                            (body?.getJSONArray("dataList") ?: "").toString(),
                            ClassBean::class.java
                        )
                        // An empty or missing list leaves the existing tabs and classList as they
                        // were.
                        if (arrays != null && arrays.size > 0) {
                            classList?.clear()
                            classList?.addAll(arrays)
                            tabs?.clear()
                            for (i in arrays) {
                                tabs?.add(i.categoryName ?: "")
                            }
                            // All tabs are removed and added again; the one at tabIndex is added
                            // as selected, which fires onTabSelected.
                            tabLay.removeAllTabs()
                            tabs?.forEachIndexed { index: Int, title ->
                                tabLay.addTab(tabLay.newTab().setText(title), index, tabIndex == index)
                            }
                        }
                    }
                    MyParms.STORE_PRODUCT -> {
                        val arrays: List<SkuBean>? = JSON.parseArray(
                            (body?.getJSONArray("dataList") ?: "").toString(),
                            SkuBean::class.java
                        )
                        // With items, page 1 replaces the list and later pages append. With no
                        // items, page 1 clears the grid, while a later page only shows a no-more
                        // toast.
                        if (arrays != null && arrays.size > 0) {
                            if (pageNum == 1) {
                                skuList?.clear()
                            }
                            skuList?.addAll(arrays)
                        } else if (pageNum == 1) {
                            skuList?.clear()
                            Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show()
                        } else {
                            // Example: a load-more asks for page 3 and gets nothing, so pageNum
                            // goes back to 2 and the next load-more asks for page 3 again.
                            pageNum -= 1
                            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show()
                        }
                        goodsAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // pageNum 1 means a pull-to-refresh or tab load is finishing, and any higher value means a
    // load-more. In the product response this runs before pageNum is adjusted.
    private fun finishLoad() {
        if (pageNum == 1) {
            sRefresh.finishRefresh()
        } else {
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }


    // Clears the lists and drops them; a response handled after this finds them null, and the
    // null-checked calls skip the list updates.
    override fun onDestroy() {
        super.onDestroy()
        if (classList != null) {
            classList?.clear()
            classList = null
        }

        if (tabs != null) {
            tabs?.clear()
            tabs = null
        }
        if (skuList != null) {
            skuList?.clear()
            skuList = null
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
