/*
 * Shows a brand zone screen with an auto-playing banner, a row of category tabs and a two-column
 * goods grid, all filled by two POST requests whose results come back through requestSuccess.
 * onCreate builds the views and seeds the banner with one placeholder page, wires the listeners,
 * then asks for the brand detail. That response fills the title, the banner pages and classList,
 * and rebuilds the tabs. Selecting a tab or loading more asks for the goods of classList[tabIndex]
 * at page pageIndex. pageIndex also tells finishLoad whether to end a refresh or a load-more, so
 * it is stepped back when a later page is empty or fails. Every request fills the shared
 * MyParms.maps, sends it, then clears it.
 */
package com.evnovo.jxih.activity.act

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductClassifyActivity
import com.evnovo.jxih.activity.deatils.ProductsDetailsActivity
import com.evnovo.jxih.activity.deatils.SelfOwnedGoodsDetailsActivity
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.SelfTitleBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.evnovo.jxih.view.banner.MZBannerAnimView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class SelfOwnedGoodsActivity : BaseImmerseActivity(), MZBannerAnimView.BannerPageClickListener,
    View.OnClickListener, onRequestResultListener,
    TabLayout.OnTabSelectedListener, onAdapterAnyListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Title and subtitle per banner page, rebuilt in the same order as bannerList so index i of
     * both lists describes the same page.
     */
    var titleList = ArrayList<SelfTitleBean>()

    /**
     * Index into classList of the selected tab; requestList reads classList[tabIndex], so it must
     * stay below classList's size.
     */
    var tabIndex = 0
    /**
     * 1-based page of the goods list: 1 means the list is replaced and a refresh is ended, above 1
     * means items are appended and a load-more is ended.
     */
    var pageIndex = 1
    var bannerList : ArrayList<IndexPublicBean> ?= null
    /**
     * bannerview 工具类对象
     */
    var bannerView: MZBannerAnimView<IndexPublicBean>?=null
    var goodsAdapter : GoodsAdapter?=null
    var skuList : ArrayList<SkuBean>? = null
    /**
     * Brand key read from the launching intent and sent as "homeNo" with every brand detail
     * request.
     */
    var homeNo:String?=null
    /**
     * Categories behind the tabs, in tab order; only replaced when the brand detail returns a
     * non-empty list.
     */
    var classList : ArrayList<TitleBean>?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_owned_main_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        homeNo = intent.getStringExtra(MyParms.PARAMS)
        bannerView = findViewById(R.id.mzBanner)
        // Banner auto-scroll delay in milliseconds; playback itself is started in onResume and
        // paused in onPause.
        bannerView?.setDelayedTime(5000)
        bannerView?.setIndicatorRes(R.drawable.zy_rb_normal_shape, R.drawable.zy_rb_checked_shape)
    }

    override fun initData() {
        classList = ArrayList()
        skuList = ArrayList()
        // One empty title and one empty IndexPublicBean give the banner a page to show until the
        // brand detail arrives; requestSuccess replaces both once real slides come back.
        titleList.add(SelfTitleBean().apply {
            titleStr = ""
            contentStr = ""
        })
        bannerList = ArrayList()
        bannerList!!.add(IndexPublicBean())
        bannerView?.setListStr(titleList)
        bannerView?.setPages(bannerList) { BannerViewHolder() }
        bannerView?.setBannerPageClickListener(this)

        // The adapter is given skuList itself, so later clear and addAll calls on skuList followed
        // by notifyDataSetChanged are what update the grid.
        goodsAdapter = GoodsAdapter(this, skuList)
        goodsAdapter?.setAdapterClickListener(this)
        val layoutManager = GridLayoutManager(this, 2)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = layoutManager
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter = goodsAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.backLay).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)

        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * 下拉刷新：重新请求品牌详情，回到第一个分类
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-down restarts at page 1 of the first category; tabIndex is reset so initTabButton
        // selects tab 0 when the reply rebuilds the tabs.
        pageIndex = 1
        tabIndex = 0
        requestData(false)
    }

    /**
     * 上拉加载：有分类时请求下一页
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no categories there is nothing to page through, so the load-more spinner is stopped
        // at once instead of sending a request.
        if (classList != null && classList!!.size!=0) {
            // Advanced before the request; requestSuccess or requestFault step it back if that
            // page turns out empty or fails.
            pageIndex++
            requestList()
        }else{
            finishLoad()
        }
    }

    /**
     * 请求品牌详情（标题、轮播图、分类）
     */
    override fun requestData(isShow:Boolean) {
        // Only homeNo and the session map go in; clearing right after sending keeps these keys out
        // of the next request built on the same shared map.
        MyParms.maps["homeNo"] = homeNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.BRAND_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * 按分类列表重建 Tab
     */
    @SuppressLint("SetTextI18n")
    fun initTabButton(){
        // Tabs are removed and re-added from classList each time; adding the tab at tabIndex with
        // selected set to true selects it, which dispatches onTabSelected and thus the goods
        // request for that category.
        findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
        classList?.forEachIndexed { index, bean ->
            val tab = findViewById<TabLayout>(R.id.tabLay).newTab()
            tab.text = bean.codName
            findViewById<TabLayout>(R.id.tabLay).addTab(tab,index,tabIndex == index)
        }
    }

    /**
     * 请求当前分类的商品列表
     * @param isShow Boolean
     */
    private fun requestList(isShow:Boolean=false) {

        // Both guards stop classList[tabIndex] from being read when no categories are loaded yet.
        if (classList == null){
            return
        }
        if (classList!!.size == 0){
            return
        }

        MyParms.maps.apply {
            // Each filter field of the selected category is sent as its own key; a null field is
            // sent as an empty string, not left out.
            put("titlebarNo", classList?.get(tabIndex)?.titlebarNo ?:"" )
            put("productType", classList?.get(tabIndex)?.productType ?:"" )
            put("productTypeCategory", classList?.get(tabIndex)?.productTypeCategory ?:"" )
            put("productTypeBrand", classList?.get(tabIndex)?.productTypeBrand ?:"" )
            put("productTypeLabel", classList?.get(tabIndex)?.productTypeLabel ?:"" )
            val temp = PublicTools.tools.pageMap
            // Example: third tab, after two load-mores, gives classList[2]'s fields with pageNum
            // 3.
            temp["pageNum"] = pageIndex
            put("page", temp)
            put("sessionContext", PublicTools.tools.getMap(applicationContext))
        }
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.HOME_LIST, MyParms.maps, this)
        MyParms.maps.clear()

        if (isShow) showLoadDialog()
    }

    /**
     * postion indexes skipList; an index past its end throws inside the try and is only printed,
     * so the tap does nothing.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            ClickToTarget.tools.listClickToTarget(this, skuList?.get(postion)?.spuNo ?: "")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     * A newly selected category always starts again at page 1; a null tab falls back to index 0.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pageIndex = 1
        tabIndex = tab?.position ?: 0
        requestList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onPageClick(view: View, position: Int) {
        // Guards against a position outside bannerList before handing the bean's skip type and
        // value to ClickToTarget.
        if (bannerList != null && position < bannerList!!.size){
            val bean = bannerList?.get(position)
            ClickToTarget.tools.clickToActivity(this, bean?.skipType ?: 0, bean?.skipValue ?:"")
        }
    }

    /**
     * 返回按钮关闭页面
     * @param v View
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack, R.id.flBack, R.id.backLay -> finish()
        }
    }

    /**
     * 按跳转类型打开对应页面
     * @param type Int
     * @param params String?
     */
    private fun clickToActivity(type:Int, params:String?, selfType:Int = 1) {
        // Type codes: 1 opens IconToHotActivity with PARAMS_VALUE, 2 opens a new instance of this
        // screen without a homeNo extra, 3 opens a details screen chosen by selfType (1, the
        // default, picks the self-owned one), 4 the classify screen, 5 the web screen; any other
        // type opens nothing.
        when(type){
            1-> startActivity(Intent(this,IconToHotActivity::class.java).apply {
                putExtra(MyParms.PARAMS_VALUE,params) })
            2-> startActivity(Intent(this,SelfOwnedGoodsActivity::class.java))
            3-> {
                if (selfType == 1){
                    startActivity(Intent(this, SelfOwnedGoodsDetailsActivity::class.java).apply {
                        putExtra(MyParms.PARAMS,params)
                    })
                }else{
                    startActivity(Intent(this, ProductsDetailsActivity::class.java).apply {
                        putExtra(MyParms.PARAMS,params)
                    })
                }
            }
            4-> startActivity(Intent(this,ProductClassifyActivity::class.java).apply {
                putExtra(MyParms.PARAMS,params)
            })
            5-> startActivity(Intent(this,MyWebActivity::class.java).apply {
                putExtra(MyParms.PARAMS,params)
            })
        }
    }

    override fun onResume() {
        super.onResume()
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Results are handled on the UI thread because they change views and the adapter's list.
        runOnUiThread {
            try {
                // Runs before any pageIndex rollback below, so it still sees the page that was
                // asked for and ends the matching refresh or load-more.
                finishLoad()
                if (action == MyParms.HOME_LIST){
                    val pageTemp = JSON.parseArray((body?.getJSONArray("data") ?: "").toString(),
                        SkuBean::class.java)
                    // A non-empty page 1 scrolls back to the top and replaces the list; later
                    // pages append.
                    if (pageTemp != null && pageTemp.size > 0) {
                        if (pageIndex == 1) {
                            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
                            skuList?.clear()
                        }
                        skuList?.addAll(pageTemp)
                    }
                    else {
                        // An empty page 1 clears the grid; an empty later page undoes the
                        // increment, e.g. page 3 empty sets pageIndex back to 2 so the next
                        // load-more asks for 3 again.
                        if (pageIndex == 1){
                            skuList?.clear()
                            val toast = Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT)
                            toast.show()
                        }else{
                            pageIndex--
                            val toast = Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                    goodsAdapter?.notifyDataSetChanged()
                }else if (action == MyParms.BRAND_DETAIL){
                    // The title falls back to a fixed string when the reply has no data or no
                    // title.
                    findViewById<TextView>(R.id.tvTitle).text = body?.getJSONObject("data")?.getString("title") ?:"惊喜汇自营品牌专区"
                    // 轮播图及其标题
                    val bannerJson = JSON.parseArray((body?.getJSONObject("data")?.getJSONArray("slideImgList") ?: "").toString(), IndexPublicBean::class.java)
                    // An empty or missing slide list keeps the current banner pages, including the
                    // initial placeholder.
                    if (bannerJson != null && bannerJson.size > 0) {
                        titleList.clear()
                        bannerJson.forEach { v->
                            titleList.add(SelfTitleBean().apply {
                                titleStr = v.title
                                contentStr = v.subtitle
                            })
                        }
                        bannerList?.clear()
                        bannerList?.addAll(bannerJson)
                        bannerView?.setListStr(titleList)
                        // Titles are set before the pages so the banner receives both lists for
                        // the same set of slides.
                        bannerView?.setPages(bannerList){BannerViewHolder()}
                        bannerView?.start()
                    }

                    // 分类 Tab 数据
                    val tabTemp = JSON.parseArray((body?.getJSONObject("data")?.getJSONArray("titlebarList") ?: "").toString(), TitleBean::class.java)
                    // An empty category list leaves the old classList in place, yet the tabs are
                    // still rebuilt from it.
                    if (tabTemp != null && tabTemp.size > 0) {
                        classList?.clear()
                        classList?.addAll(tabTemp)
                    }
                    initTabButton()
                }
            }catch (e:Exception){
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A failed request replaces the main layout with the finish layout, and any callback
            // from the dialog closes the screen.
            findViewById<View>(R.id.llMainLay).visibility = View.GONE
            findViewById<View>(R.id.llFinishLay).visibility = View.VISIBLE
            FinishDialog(this, object : OnDialogListener{
                override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
                    finish()
                }
            }).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Only a failed goods page past page 1 is undone. finishLoad runs first, so a failure
            // on page 2 ends the load-more before pageIndex drops to 1.
            if (action == MyParms.HOME_LIST && pageIndex > 1) pageIndex--
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 结束刷新或加载，关闭加载框
     */
    fun finishLoad(){
        // Page 1 means the request came from a refresh, a tab change or the first load, so the
        // refresh indicator is ended; any higher page ends the load-more footer.
        if (pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    /**
     * 轮播图的 ViewHolder
     * @property mImageView ImageView?
     */
    inner class BannerViewHolder : MZViewHolder<IndexPublicBean> {
        /**
         * Set in createView and reused by onBind, so createView must run first for this holder.
         */
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.banner_self_details_item, null)
            mImageView = view?.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        @SuppressLint("CheckResult")
        override fun onBind(context: Context, position: Int, data: IndexPublicBean) {
            mImageView?.let {
                // Pages whose image fails to load or whose img is null both show the same product
                // placeholder.
                Glide.with(context).load(data.img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.product_defautl)
                    .fallback(R.mipmap.product_defautl)
                    .into(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the lists the banner and the adapter were given when the screen is torn down.
        bannerList?.clear()
        classList?.clear()
        skuList?.clear()
        titleList.clear()
    }
}
