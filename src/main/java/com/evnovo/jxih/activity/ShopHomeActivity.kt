/*
 * Shows a seller's store page: a header with store name, level and profit figures, a row of
 * category tabs, and a paged list of products for the selected category. The store details and
 * category list are requested together, and the product list is requested when a tab is selected
 * or more rows are needed. Every request is built in the shared map MyParms.maps, posted, and then
 * cleared, and all responses come back through requestSuccess, requestFailureData or requestFault,
 * keyed by the action constant. pageNum drives paging, decides whether finishLoad ends a refresh
 * or a load-more, and is stepped back when a later page is empty or fails.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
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
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.util.ArrayList

class ShopHomeActivity : BaseImmerseActivity(), View.OnClickListener, TabLayout.OnTabSelectedListener, AppBarLayout.OnOffsetChangedListener, onAdapterAnyListener, OnDialogListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener {
    var tabs: ArrayList<String>? = null
    var classList: ArrayList<ClassBean>? = null
    var skuList: ArrayList<SkuBean>? = null
    var storeProudctAdapter: StoreProudctAdapter? = null
    /**
     * One-based page of the product list. Pull-to-refresh resets it to 1, load-more raises it, and
     * an empty or failed later page lowers it again.
     */
    var pageNum: Int = 1
    /**
     * Index into classList of the chosen tab. When tabs are rebuilt, the tab at this index is
     * created already selected.
     */
    var tabIndex = 0
    /**
     * Category sent with each product request. It is taken from classList at the selected tab's
     * position.
     */
    var categoryNo: String? = null
    /**
     * Stays null until the store-details response arrives. Product search is refused while it is
     * empty.
     */
    var storeLevel: String? = null
    /**
     * List row whose share button opened the ShareDialog. onDialogListener reads it to pick the
     * product to share.
     */
    var choosePosition: Int = 0
    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_home_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    //获取接口数据
    override fun requestData(isShow: Boolean) {
        // Both requests use the one shared MyParms.maps, so it is cleared right after each post;
        // otherwise the category request would also carry this request's storeNo.
        MyParms.maps.put("storeNo", SPUtils.getSpUtils().get(this, MyParms.SHOP_NO, ""))
        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(this.applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_INQUIRY, MyParms.maps, this)
        MyParms.maps.clear()

        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(this.applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CATEGORY_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * Asks for one page of the current category's products, sorted by sales count descending. The
     * answer is handled in the STORE_PRODUCT branch of requestSuccess.
     */
    private fun requestList() {
        MyParms.maps.put("storeNo", SPUtils.getSpUtils().get(this, MyParms.SHOP_NO, ""))
        MyParms.maps.put("categoryNo", categoryNo)
        val page = PublicTools.getTools().getPageMap()
        page["pageNum"] = pageNum
        page["orderBy"] = "attr.num_sales desc"
        MyParms.maps["page"] = page
        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(this.applicationContext))

        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_PRODUCT, MyParms.maps, this)

        MyParms.maps.clear()
    }

    //初始化一些列表的数据和布局
    override fun initData() {
        // tabs holds the tab titles and classList the category beans, kept in the same order so a
        // tab's position indexes its category.
        tabs = ArrayList()
        classList = ArrayList()
        skuList = ArrayList()

        // The adapter holds this same skuList instance, so requestSuccess changes the list in
        // place and then calls notifyDataSetChanged instead of making a new list.
        storeProudctAdapter = StoreProudctAdapter(this, skuList)
        storeProudctAdapter?.setAdapterClickListener(this)
        val manager = androidx.recyclerview.widget.LinearLayoutManager(this)
        manager.orientation = androidx.recyclerview.widget.RecyclerView.VERTICAL
        val rvList: androidx.recyclerview.widget.RecyclerView = findViewById(R.id.rvList)
        rvList.layoutManager = manager
        rvList.adapter = storeProudctAdapter

    }

    //设置监听器
    override fun initListener() {
        // The search and tip controls are TextViews while the back control is a FrameLayout, so
        // each findViewById must keep its matching type.
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        val tabLay: TabLayout = findViewById(R.id.tabLay)
        tabLay.addOnTabSelectedListener(this)
        findViewById<RelativeLayout>(R.id.rlOrderLay).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tvProSearch).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTipFlag).setOnClickListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    //顶部分类切换
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A new category begins at the top of the page and at page 1, so the following request
        // replaces the list instead of adding to it.
        findViewById<NestedScrollView>(R.id.scroView).scrollTo(0, 0)
        pageNum = 1
        tabIndex = tab?.position ?: 0
        categoryNo = classList?.get(tabIndex)?.categoryNo ?: ""
        requestList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    //滑动时判断tab栏是否顶部停靠
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // An offset of 0 means the app bar is fully expanded, so the tab strip gets the grey
        // background; any scroll gives it the white background.
        if (verticalOffset == 0) {
            findViewById<TabLayout>(R.id.tabLay).setBackgroundColor(resources.getColor(R.color.hui_f9))
        } else {
            findViewById<TabLayout>(R.id.tabLay).setBackgroundColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Resetting tabIndex to 0 means the rebuilt tabs select the first category again, and the
     * selection then loads page 1 of its products.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        tabIndex = 0
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no categories there is nothing to page through, so only the load-more indicator is
        // stopped.
        if (classList == null || classList?.size == 0) {
            this@ShopHomeActivity.finishLoad()
        } else {
            pageNum++
            requestList()
        }
    }

    //点击了列表
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // data1 tells what was tapped: 1 for the share button, 2 for the row itself. A value that
        // is not an Int fails the cast and is only printed by the catch.
        try {
            when (data1 as Int) {
                1 -> {
                    choosePosition = postion
                    ShareDialog(this, this).show()
                }
                2 -> {
                    val shopNo = SPUtils.getSpUtils().get(this, MyParms.SHOP_NO, "") as String
                    // A haveStatus of 1 opens the self-owned goods detail page; any other value,
                    // including a missing row, opens the standard product detail page.
                    if (skuList?.get(postion)?.haveStatus != 1) {
                        startActivity(Intent(this, ProductsDetailsActivity::class.java).apply {
                            putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                            putExtra(MyParms.PARAMS_OTHER, shopNo)
                        })
                    } else {
                        startActivity(Intent(this, SelfOwnedGoodsDetailsActivity::class.java).apply {
                            putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                            putExtra(MyParms.PARAMS_OTHER, shopNo)
                        })
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 0) {
            // Only dialog position 0 shares. The product comes from choosePosition, set when the
            // share button was tapped.
            val bean = skuList?.get(choosePosition)
            val userId = SPUtils.getSpUtils().get(this, "userId", "") as String
            val state = bean?.haveStatus
            val invite = SPUtils.getSpUtils().get(this, "invite", "") as String
            val beforNum = SPUtils.getSpUtils().get(this, "level_sum", -1) as Int
            // The shared path points to one of two detail pages, chosen by haveStatus as in
            // onAdapterViewClick, and carries the product number, the saved invite code, user id
            // and level sum; level sum is -1 when nothing is saved.
            val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s", if (state == 1) "packageA/autotrophy/details/details" else "pages/shop/shopDetail/shopDetail", bean?.spuNo, invite, userId, beforNum)
            val imgPath = if (TextUtils.isEmpty(bean?.mainImageUrl)) "" else bean?.mainImageUrl ?: ""
            if (!TextUtils.isEmpty(imgPath)) {
                // The product image is fetched in the background, and onPostExecute runs back on
                // the main thread, where the share starts only when a bitmap came back.
                object : AsyncTask<Void, Void, Bitmap>() {
                    override fun doInBackground(vararg params: Void?): Bitmap {
                        return ImageLoadUtils.getBitmap(this@ShopHomeActivity, imgPath)
                    }

                    override fun onPostExecute(result: Bitmap?) {
                        super.onPostExecute(result)
                        if (result != null) {
                            PublicTools.getTools().shareToWxProudct(this@ShopHomeActivity, path, result)
                        }
                    }
                }.execute()
            } else {
                // With no image URL the bundled placeholder image is used, so a share still
                // happens.
                PublicTools.getTools().shareToWxProudct(this@ShopHomeActivity, path, BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvTipFlag -> {
                val dialog = ExplainDialog(this)
                dialog.showAsDropDown(findViewById<LinearLayout>(R.id.llNumLay), 0, 0)
                // Dims the window to half opacity while the explain popup is open; the dismiss
                // listener sets it back to fully opaque.
                backgroundAlpha(0.5f)
                dialog.setOnDismissListener {
                    backgroundAlpha(1.0f)
                }
            }
            R.id.rlOrderLay -> {
                startActivity(Intent(this, ShopOrderActivity::class.java))
            }
            R.id.tvProSearch -> {
                // storeLevel is filled only by the STORE_INQUIRY response, so tapping search
                // before it arrives only shows a retry toast.
                if (TextUtils.isEmpty(storeLevel)) {
                    Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show()
                } else {
                    val shopNo = SPUtils.getSpUtils().get(this, MyParms.SHOP_NO, "") as String
                    startActivity(Intent(this, ProductSearchActivity::class.java).apply {
                        putExtra(MyParms.PARAMS, storeLevel)
                        putExtra(MyParms.PARAMS_VALUE, shopNo)
                    })
                }
            }
        }
    }

    /**
     * 透明度
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        // Window attributes are applied only when assigned back to window.attributes, so changing
        // lp alone has no effect.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Runs on the UI thread because each branch updates views, toasts or the adapter.
        runOnUiThread {
            try {
                // Called before any pageNum change, so it ends the refresh or load-more that
                // started this request.
                finishLoad()
                when (action) {
                    MyParms.CATEGORY_LIST -> {
                        val data = JSON.parseArray(body?.getJSONArray("dataList")?.toString(), ClassBean::class.java)
                        // An empty or missing category list leaves the current tabs as they are.
                        if (data != null && data.size > 0) {
                            classList?.clear()
                            classList?.addAll(data)
                            tabs?.clear()
                            for (bean: ClassBean in data) {
                                tabs?.add(bean.categoryName ?: "")
                            }
                            // Tabs are rebuilt from scratch. Adding the tab at tabIndex as
                            // selected makes the TabLayout fire onTabSelected, which requests that
                            // category's products.
                            findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
                            tabs?.forEachIndexed { index, it ->
                                val tab = findViewById<TabLayout>(R.id.tabLay).newTab()
                                tab.text = it
                                findViewById<TabLayout>(R.id.tabLay).addTab(tab, index, tabIndex == index)
                            }
                        }
                    }
                    MyParms.STORE_PRODUCT -> {
                        val data = JSON.parseArray(body?.getJSONArray("dataList")?.toString(), SkuBean::class.java)
                        if (data != null && data.size > 0) {
                            // Page 1 replaces the list and later pages append. For example, after
                            // page 2 of 10 rows, page 3 with 5 rows gives 25 rows.
                            if (pageNum == 1) {
                                skuList?.clear()
                            }
                            skuList?.addAll(data)
                        } else {
                            if (pageNum == 1) {
                                skuList?.clear()
                                Toast.makeText(this@ShopHomeActivity, "暂无数据", Toast.LENGTH_SHORT).show()
                            } else {
                                // An empty later page is undone, so with pageNum 3 it goes back to
                                // 2 and the next load-more asks for page 3 again.
                                pageNum--
                                Toast.makeText(this@ShopHomeActivity, "没有更多数据", Toast.LENGTH_SHORT).show()
                            }

                        }
                        storeProudctAdapter?.notifyDataSetChanged()
                    }
                    MyParms.STORE_INQUIRY -> {
                        // Fills the header from the store details. Profit figures are shown after
                        // a yuan sign, and the order count after a pending-count label.
                        val storeInfo = JSON.parseObject(body?.getJSONObject("data")?.toString(), ShopProfitBean::class.java)
                        if (storeInfo != null) {
                            Glide.with(this@ShopHomeActivity).load(storeInfo.storeUrl)
                                    .placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivStore))
                            findViewById<TextView>(R.id.tvStore).text = storeInfo.storeName ?: "无"
                            storeLevel = storeInfo.storeLevel
                            findViewById<TextView>(R.id.tvLevel).text = storeInfo.storeLevel.toString()
                            findViewById<TextView>(R.id.tvTotalProfit).text = String.format("¥%s", storeInfo.allProfit)
                            findViewById<TextView>(R.id.tvRecordProfit).text = String.format("¥%s", storeInfo.profitEarned)
                            findViewById<TextView>(R.id.tvToBeProfit).text = String.format("¥%s", storeInfo.profitUnearned)
                            findViewById<TextView>(R.id.tvPending).text = String.format("待处理%s", storeInfo.waitOrderCount)
                        }
                    }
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
            // As with an empty page, a failed later page lowers pageNum so that page is asked for
            // again; page 1 is never lowered below 1. finishLoad runs first so a failed load-more
            // ends load-more, not refresh.
            if (action == MyParms.STORE_PRODUCT && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(this@ShopHomeActivity, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same handling as requestFailureData for the other failure callback.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.STORE_PRODUCT && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(this@ShopHomeActivity, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * pageNum decides which indicator to stop: 1 ends pull-to-refresh and anything higher ends
     * load-more. The loading dialog is closed in both cases.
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
        // The app-bar offset listener is added here and removed in onDestroy.
        findViewById<AppBarLayout>(R.id.abLay).addOnOffsetChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<AppBarLayout>(R.id.abLay).removeOnOffsetChangedListener(this)
        // The category and tab lists are cleared and released when the activity is destroyed.
        classList?.clear()
        classList = null
        tabs?.clear()
        tabs = null
    }
}
