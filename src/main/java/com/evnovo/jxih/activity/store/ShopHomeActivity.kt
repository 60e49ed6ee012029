/*
 * Shows one store's home screen: its header (image, name, level, income totals, pending order
 * count), a category tab bar and a paged product list with pull-to-refresh and load-more. Loading
 * is a chain of requests: the store request runs first, its success asks for categories, and
 * rebuilding the tabs selects one, whose tab callback then asks for page one of that category's
 * products. Every request fills the shared MyParms.maps, posts it with this activity as the result
 * listener, and clears it. pageNum is shared by the list request, the result handlers and
 * finishLoad, which uses it to choose which refresh spinner to stop.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.ProductSearchActivity
import com.evnovo.jxih.activity.order.shop.ShopOrderActivity
import com.evnovo.jxih.adapter.StoreProudctAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.ClassBean
import com.evnovo.jxih.bean.ShopProfitBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.ExplainDialog
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

class ShopHomeActivity : BaseImmerseActivity(), View.OnClickListener,
    TabLayout.OnTabSelectedListener,
    AppBarLayout.OnOffsetChangedListener,
    onAdapterAnyListener, OnDialogListener, onRequestResultListener, OnRefreshListener,
    OnLoadMoreListener {

    /**
     * One-based. The load-more handler raises it before a request, and it is lowered again when
     * that page comes back empty or fails, so the next load-more asks for the same page.
     */
    var pageNum = 1//页数
    var storeProudctAdapter: StoreProudctAdapter? = null
    /**
     * Backs the adapter directly, so results are cleared or appended in place and followed by
     * notifyDataSetChanged.
     */
    var skuList: ArrayList<SkuBean>? = null

    var classList: ArrayList<ClassBean>? = null
    var tabs: ArrayList<String>? = null

    /**
     * Chooses which tab is selected when the tab bar is rebuilt from the category response.
     */
    var tabIndex = 0//记录标签位置
    /**
     * Stays null until the first tab is selected. It is then sent as the category filter of every
     * list request.
     */
    var categoryNo: String? = null//当前选中的标签编号
    /**
     * Carries the tapped row from the adapter callback to the share dialog callback, which runs
     * later.
     */
    var choosePosition = 0//记录分享的位置


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_home_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Stores the store number from the launching intent. The loading dialog is shown only after
     * the request has been posted, and pull-to-refresh passes false to rely on its own spinner.
     */
    override fun requestData(isShow: Boolean) {
        val shopNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        MyParms.maps.put("storeNo", shopNo)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.STORE_INQUIRY, MyParms.maps, this)
        // The map is shared by every request on this screen, so it is emptied at once and the next
        // request starts without stale keys.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /** 获取商品标签 **/
    private fun requestCategory() {
        val storeLevel = intent.getStringExtra(MyParms.PARAMS)
        MyParms.maps.put("storeLevel", storeLevel)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.CATEGORY_LIST, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /** 获取列表数据 **/
    private fun requestList() {
        // The sort order is fixed to sales count, descending. Only pageNum and categoryNo change
        // between calls.
        val storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
        MyParms.maps.put("storeNo", storeNo)
        MyParms.maps.put("categoryNo", categoryNo)
        val page = PublicTools.tools.getPageMap()
        page["pageNum"] = pageNum
        page["orderBy"] = "attr.num_sales desc"
        MyParms.maps.put("page", page)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)

        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.STORE_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun initView() {
        // A missing extra is stored as an empty string. The product click handler reads this value
        // back when it opens a product.
        val shopNo = intent.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
        SPUtils.spUtils.put(this, MyParms.SHOP_NO, shopNo)
    }

    override fun initData() {
        tabs = ArrayList()
        classList = ArrayList()
        skuList = ArrayList()
        storeProudctAdapter = StoreProudctAdapter(this@ShopHomeActivity, skuList)
        storeProudctAdapter!!.setAdapterClickListener(this@ShopHomeActivity)
        val linearLayoutManager = LinearLayoutManager(this@ShopHomeActivity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // The list uses a vertical linear layout and shares skuList with the adapter.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter = storeProudctAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
        findViewById<RelativeLayout>(R.id.rlOrderLay).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tvProSearch).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTipFlag).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStoreShare).setOnClickListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * This also fires when the tab bar is rebuilt with a selected tab, and that is how the first
     * product page gets requested. The scroll position and page are reset so a new category starts
     * at the top on page 1. A null tab is treated as position 0.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        findViewById<NestedScrollView>(R.id.scroView).scrollTo(0, 0)
        pageNum = 1
        tabIndex = tab?.position ?: 0
        categoryNo = classList?.get(tab?.position ?: 0)?.categoryNo ?: ""
        requestList()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // An offset of 0 means the app bar is fully expanded, so the tabs get the grey background.
        // Any collapse switches them to white.
        if (verticalOffset == 0) {
            findViewById<TabLayout>(R.id.tabLay).setBackgroundColor(resources.getColor(R.color.hui_f9))
        } else {
            findViewById<TabLayout>(R.id.tabLay).setBackgroundColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Resetting tabIndex to 0 makes the rebuilt tab bar select the first category. The chain then
     * runs store, categories, tab selection and page 1.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        tabIndex = 0
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Until categories have loaded there is nothing to page through, so the spinner is stopped
        // with no request.
        if (null == classList || classList?.size == 0) {
            refreshLayout.finishLoadMore()
            return
        }
        pageNum++
        requestList()
    }

    //商品列表点击：1 分享，2 查看商品
    override fun onAdapterViewClick(
        postion: Int,
        data1: Any?,
        data2: Any?,
        data3: Any?
    ) {
        // A data1 that is not an Int throws a cast exception, which is caught and printed, so the
        // tap does nothing.
        try {
            when (data1 as Int) {
                1 -> {
                    choosePosition = postion
                    val shareDialog = ShareDialog(this@ShopHomeActivity, this)
                    shareDialog.show()
                }
                2 -> {
                    // Reads the store number saved in initView.
                    val shopNo = SPUtils.spUtils.get(this, MyParms.SHOP_NO, "") as String
                    val infoBean = skuList?.get(postion)
                    val productNo = infoBean?.spuNo ?: ""
                    ClickToTarget.tools
                        .listClickToTarget(this, productNo, shopNo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Position 0 is the only dialog choice handled. It records the share, builds a path carrying
     * the product, invite code, user, level and store, and shares it with a picture.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 0) {
            val infoBean = skuList?.get(choosePosition)
            val shopNo = infoBean?.spuNo ?: ""
            shareStatistics(shopNo)
            val userNo = SPUtils.spUtils.get(this@ShopHomeActivity, "userId", "") as String
            val mbStatus = infoBean?.haveStatus
            val beInviteCode = SPUtils.spUtils.get(this, "invite", "") as String
            // -1 is sent when no level sum has been saved.
            val shareLevelSum = SPUtils.spUtils.get(this, "level_sum", -1) as Int
            val storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
            val path = java.lang.String.format(
                "%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s&storeNo=%s",
                "pages/shop/shopDetail/shopDetail", infoBean?.spuNo, beInviteCode, userNo,
                shareLevelSum, storeNo
            )
            val imgPath = infoBean?.mainImageUrl ?: ""
            // With no image URL, or with the activity closing, a bundled picture is decoded and
            // shared at once.
            if (TextUtils.isEmpty(imgPath) || isFinishing) {
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                PublicTools.tools.shareToWxProudct(applicationContext, path, bitmap)
                return
            }
            // The remote image is fetched off the main thread. onPostExecute runs on the main
            // thread and shares only when a bitmap came back, so a failed download shares nothing.
            object : AsyncTask<Void, Void, Bitmap?>() {
                override fun doInBackground(vararg params: Void?): Bitmap? {
                    return ImageLoadUtils.getBitmap(applicationContext, imgPath)
                }

                override fun onPostExecute(result: Bitmap?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        PublicTools.tools.shareToWxProudct(applicationContext, path, result)
                    }
                }
            }.execute()
        }
    }

    //分享统计
    private fun shareStatistics(shopNo: String) {
        // The value sent is the product's spuNo, passed in from the dialog handler.
        MyParms.maps.put("spuNo", shopNo)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.CUSTOMER_SHARE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.rlOrderLay -> {
                val intent = Intent(this, ShopOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS_VALUE, 1)
                startActivity(intent)
            }
            R.id.tvProSearch -> {
                // Both reads use the activity's intent because they come before the local intent
                // below, which shadows it. The extras are then put under the opposite keys from
                // the ones this screen reads them from.
                val storeLevel = intent.getStringExtra(MyParms.PARAMS)
                val storeNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
                if (storeNo.isNullOrBlank()) {
                    Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(this, ProductSearchActivity::class.java)
                intent.putExtra(MyParms.PARAMS_OTHER, storeLevel)
                intent.putExtra(MyParms.PARAMS, storeNo)
                intent.putExtra(MyParms.PARAMS_VALUE, 1)
                startActivity(intent)
            }
            R.id.tvStoreShare -> {
                Toast.makeText(applicationContext, "店铺分享", Toast.LENGTH_SHORT).show()
            }
            R.id.tvTipFlag -> {
                ExplainDialog(this).show()
            }
        }
    }

    /**
     * Network callbacks are moved to the UI thread before views are touched. finishLoad runs
     * first, so its spinner choice uses pageNum as it was when the request went out.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.STORE_INQUIRY -> {
                        // A null body becomes an empty string before parsing. A null parse result
                        // skips the header through ?.apply, but categories are still requested.
                        val obj = body?.getJSONObject("data") ?: ""
                        val shopProfitBean =
                            JSON.parseObject(obj.toString(), ShopProfitBean::class.java)
                        shopProfitBean?.apply {
                            if (!isFinishing) {
                                Glide.with(this@ShopHomeActivity)
                                    .load(storeUrl)
                                    .placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(findViewById<ImageView>(R.id.ivStore))
                            }
                            findViewById<TextView>(R.id.tvStore).text = storeName ?: "无"
                            findViewById<TextView>(R.id.tvLevel).text = storeLevel.toString()
                            val incomeBean = businessIncome
                            findViewById<TextView>(R.id.tvTotalProfit).text =
                                String.format("¥%s", BigDecimal(incomeBean?.addIncome ?: 0.00).setScale(2, RoundingMode.HALF_UP))
                            findViewById<TextView>(R.id.tvRecordProfit).text =
                                String.format("¥%s", BigDecimal(incomeBean?.sureIncome ?: 0.00).setScale(2, RoundingMode.HALF_UP))
                            findViewById<TextView>(R.id.tvToBeProfit).text =
                                String.format("¥%s", BigDecimal(incomeBean?.predictIncome ?: 0.00).setScale(2, RoundingMode.HALF_UP))
                            findViewById<TextView>(R.id.tvPending).text =
                                String.format("待处理%s", waitOrderCount)
                        }
                        // Categories are requested only after the store data has arrived, which
                        // keeps the loading order strict.
                        requestCategory()
                    }
                    MyParms.STORE_PRODUCT -> {
                        val datas = body?.getJSONArray("dataList") ?: ""
                        val beans = JSON.parseArray(datas.toString(), SkuBean::class.java)
                        // A non-empty page 1 replaces the list and later pages are appended. For
                        // example, loading page 2 with 10 items on top of 10 gives 20 rows.
                        if (null != beans && beans.size > 0) {
                            if (pageNum == 1) {
                                skuList?.clear()
                            }
                            skuList?.addAll(beans)
                        } else {
                            if (pageNum == 1) {
                                skuList?.clear()
                                Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                // An empty later page rolls pageNum back. After an empty page 3,
                                // the next load-more asks for page 3 again.
                                pageNum--
                                Toast.makeText(
                                    applicationContext,
                                    "没有更多商品了",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        storeProudctAdapter?.notifyDataSetChanged()
                    }
                    MyParms.CATEGORY_LIST -> {
                        val obj = body?.getJSONArray("dataList") ?: ""
                        val beans = JSON.parseArray(obj.toString(), ClassBean::class.java)
                        // An empty category response keeps the existing tabs and triggers no list
                        // request.
                        if (null != beans && beans.size > 0) {
                            classList?.clear()
                            classList?.addAll(beans)
                            tabs?.clear()
                            beans.forEach {
                                tabs?.add(it.categoryName ?: "")
                            }
                            findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
                            tabs?.forEachIndexed { index, s ->
                                val tab = findViewById<TabLayout>(R.id.tabLay).newTab()
                                tab.text = s
                                // Only the tab at tabIndex is added as selected, and this
                                // selection fires onTabSelected.
                                findViewById<TabLayout>(R.id.tabLay).addTab(
                                    tab,
                                    index,
                                    tabIndex == index
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Only a failed product request beyond page 1 rolls pageNum back. The spinner was already
     * stopped by finishLoad using the unchanged value.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.STORE_PRODUCT && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Behaves like requestFailureData for a request that could not complete, and shows the given
     * message.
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
     * Page 1 ends the pull-to-refresh animation and later pages end the load-more animation. Any
     * loading dialog is dismissed in both cases.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onResume() {
        super.onResume()
        // The listener is added here on every resume and removed in onDestroy.
        findViewById<AppBarLayout>(R.id.abLay).addOnOffsetChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<AppBarLayout>(R.id.abLay).removeOnOffsetChangedListener(this)
        // With these lists set to null, later callbacks that reach them through ?. do nothing, and
        // load-more stops early.
        classList?.clear()
        classList = null
        tabs?.clear()
        tabs = null
    }
}
