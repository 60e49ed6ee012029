/*
 * Shows a storefront screen with a row of category tabs over a two-column grid of goods that pages
 * by pull-to-refresh and load-more. Tab 0 posts to SELF_SUSTAINMENT, whose response carries the
 * store, the category list and the first goods. Every other tab posts to STORE_PRODUCT with
 * storeNo and that tab's categoryNo. All responses reach the UI thread, where refreshData either
 * replaces or appends skuList. tabIndex, pageIndex and storeNo are shared by every request and
 * callback, and storeNo is only known after the first SELF_SUSTAINMENT answer.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.SelfUneGoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ClassBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.StoreBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 * 自购公社
 */
class SelfCommuneActivity : BaseActivity() ,View.OnClickListener,onAdapterAnyListener , OnRefreshListener , OnLoadMoreListener , onRequestResultListener ,
TabLayout.OnTabSelectedListener{
    /**
     * Index 0 is always a synthetic "热门" entry with no categoryNo, so list positions line up with
     * tab positions.
     */
    var classList : ArrayList<ClassBean> = ArrayList()
    var skuList : ArrayList<SkuBean> = ArrayList()
    var goodsAdapter : SelfUneGoodsAdapter? = null
    var tabIndex : Int = 0 //0 表示是首页
    /**
     * One-based page sent as pageNum. It also tells finishLoad which spinner to stop, and tells
     * refreshData whether to replace or append.
     */
    var pageIndex : Int = 1
    /**
     * Stays null until a SELF_SUSTAINMENT response yields a StoreBean. Category requests, detail
     * pages and search all pass whatever value it holds at that moment.
     */
    var storeNo : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_commune_view)
        initView()
        initData()
        initTabButton()
        initListener()
        requestData()
    }

    /**
     * Builds the body in the shared MyParms.maps and clears it once posted, so the next request
     * starts empty. isShow only decides whether the loading dialog appears, and it appears after
     * the post is sent.
     */
    override fun requestData(isShow : Boolean) {
        MyParms.maps.put("productSource", 2)
        MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
        if(tabIndex == 0){
            val page = PublicTools.tools.pageMap
            page.put("pageNum",pageIndex)
            MyParms.maps.put("page", page)
            HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.SELF_SUSTAINMENT,MyParms.maps,this)
        }else {
            MyParms.maps.put("storeNo",storeNo)
            // This branch only runs for tabIndex of 1 or more, because tab 0 takes the home
            // request.
            MyParms.maps["categoryNo"]=  classList[tabIndex]?.categoryNo
            val page = PublicTools.tools.pageMap
            page.put("pageNum",pageIndex)
            // Only category pages send a sort order, by sales in descending order. The home page
            // relies on the server default.
            page.put("orderBy","attr.num_sales desc")
            MyParms.maps.put("page", page)
            MyParms.maps.put("sessionContext",PublicTools.tools.getMap(applicationContext))
            HttpRequest.getHttpRequest().postJsonRequest(this,MyParms.STORE_PRODUCT,MyParms.maps,this)
            MyParms.maps.clear()
        }
        MyParms.maps.clear()
        if(isShow){
            showLoadDialog()
        }
    }

    override fun initView() {
        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "示例自购公社"
    }

    /**
     * With an empty classList this only clears the tabs. The tab at tabIndex is added as selected.
     */
    private fun initTabButton(){
        findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
        for ((index1, item) in classList.withIndex()){
            var textNew = findViewById<TabLayout>(R.id.tabLay).newTab()
            textNew.text = item?.categoryName
            findViewById<TabLayout>(R.id.tabLay).addTab(textNew, index1, tabIndex == index1)
        }
    }

    override fun initData() {
        // Two columns, laid out vertically, with 10-unit spacing from the decoration.
        val mLayoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        goodsAdapter = SelfUneGoodsAdapter(this,skuList)
        goodsAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(GridSpaceItemDecoration(2, 10,10))
        findViewById<RecyclerView>(R.id.rvList).adapter = goodsAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * Resets to page 1 so the response replaces the grid. For example, on page 3 of the home tab,
     * picking tab 2 sets tabIndex 2 and pageIndex 1, then sends a STORE_PRODUCT request.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pageIndex = 1
        tabIndex = tab?.position ?: 0
        requestData(false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    /**
     * Increments before the request is sent. refreshData rolls it back on an empty page, and the
     * failure callbacks roll it back on error. For example, 2 becomes 3, and an empty reply
     * returns it to 2.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        requestData(false)
    }

    /**
     * postion indexes skuList, the same list the adapter shows. Any exception, such as a stale
     * index, is caught and printed.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try{
            val intent = Intent(this , CommuneProductsDetailsActivity::class.java)
            intent.putExtra(MyParms.PARAMS,skuList[postion]?.spuNo)
            intent.putExtra(MyParms.PARAMS_OTHER,storeNo)
            startActivity(intent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.rlSearch ->{
                val intent = Intent(this, SearchCommuneActivity::class.java)
                intent.putExtra(MyParms.PARAMS,storeNo)
                startActivity(intent)
            }
            R.id.ivBack ->{
                finish()
            }
        }
    }

    /**
     * Views are touched here, so the work runs on the UI thread. finishLoad runs first, while
     * pageIndex still holds the requested page, so the right spinner stops. The catch block stops
     * it too.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.STORE_PRODUCT->{
                        refreshData(body)
                    }
                    MyParms.SELF_SUSTAINMENT ->{
                       var store = body?.getJSONObject("store") ?: ""
                        var bean = JSONObject.parseObject(store.toString(),StoreBean::class.java)
                        if(null != bean){
                            storeNo = bean.storeNo
                            //加载顶部图片
                            Glide.with(this)
                                .load(bean.bgImg)
                                .placeholder(R.mipmap.ic_image_7)
                                .error(R.mipmap.ic_image_7)
                                .into(findViewById<ImageView>(R.id.ivSelfCommune))
                        }
                        // Categories load only once, on the home tab while classList is empty.
                        // Later refreshes of the home tab skip this block.
                        if(tabIndex == 0 && (classList?.size ?: 0) == 0){
                            var categoryList = body?.getJSONArray("categoryList")
                            var list = JSON.parseArray(categoryList.toString(),ClassBean::class.java)
                            classList.clear()
                            var bean = ClassBean()
                            bean.categoryName = "热门"
                            classList.add(bean)
                            // Tabs are rebuilt only when the server returns at least one category.
                            if(null != list && list.size > 0){
                                classList.addAll(list)
                                initTabButton()
                                // The listener is attached after the tabs exist, so selecting tab
                                // 0 in addTab does not fire onTabSelected and send a second
                                // request.
                                findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
                            }
                        }
                        refreshData(body)
                    }
                }
            }catch (e : Exception){
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Works only on dataList. With items, page 1 scrolls to the top and replaces the list, and
     * later pages append. With no items, page 1 shows a toast, and later pages step pageIndex back
     * so the next load-more asks for the same page again.
     */
    private fun refreshData(body: JSONObject?){
        var data = body?.getJSONArray("dataList") ?: ""
        var list = JSON.parseArray(data.toString(),SkuBean::class.java)
        if(null != list && list.size > 0){
            if(pageIndex == 1){
                // Stops any fling in progress so the smooth scroll to the top is not overridden.
                findViewById<NestedScrollView>(R.id.scroView).fling(0)
                findViewById<NestedScrollView>(R.id.scroView).smoothScrollTo(0,0)
                skuList.clear()
            }
            skuList.addAll(list)
        }else{
            if(pageIndex == 1){
                var toast = Toast.makeText(this,"暂无商品", Toast.LENGTH_SHORT)
                toast.show()
            }else{
                pageIndex -= 1
                var toast = Toast.makeText(this,"没有更多商品了", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
        goodsAdapter?.notifyDataSetChanged()
    }

    /**
     * Rolls back only pages above 1. For example, a failed page 4 leaves pageIndex at 3, so the
     * next load-more retries page 4.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if(pageIndex > 1){
                pageIndex -= 1
            }
            var toast = Toast.makeText(this,error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Behaves like requestFailureData, but here the message is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if(pageIndex > 1){
                pageIndex -= 1
            }
            var toast = Toast.makeText(this,mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun finishLoad(){
        if(pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        }else{
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        classList.clear()
        skuList.clear()
    }
}
