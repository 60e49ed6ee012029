/*
 * Shows a store's goods in a two-column staggered grid, with category tabs above it. On create it
 * posts a store request (SELF_SUSTAINMENT), and its success handler does several things. It saves
 * storeNo and storeLevel, loads the banner image, builds the tabs once with a leading "热门" entry,
 * and then calls requestData for goods. Goods come from HOT_LIST on tab 0 and from STORE_PRODUCT
 * on any other tab, and refreshData merges them into skuList. Each request fills the shared
 * MyParms.maps and clears it right after posting, and pageIndex and tabIndex decide what is
 * requested next.
 */
package com.evnovo.jxih.activity.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.SearchCommuneActivity
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_self_commune_view.*

class SelfCommuneActivity : BaseActivity(),View.OnClickListener,onAdapterAnyListener,OnRefreshListener,OnLoadMoreListener,onRequestResultListener,TabLayout.OnTabSelectedListener {

    // Built in initData over skuList, so changing skuList and calling notifyDataSetChanged is how
    // the grid updates.
    var goodsAdapter:SelfUneGoodsAdapter? = null
    var storeLevel:String? = null
    var storeNo:String? = null
    // Index into classList; 0 is the hot entry added in requestSuccess and also picks the HOT_LIST
    // endpoint.
    var tabIndex = 0
    // Stays empty until the first store response arrives, and onLoadMore uses that emptiness to
    // skip paging.
    var classList = ArrayList<ClassBean>()
    var skuList = ArrayList<SkuBean>()
    // One-based page number, rolled back when a later page is empty or fails; a failed page 3
    // leaves it at 2.
    var pageIndex = 1
    var selfBuyType = 1 //1 公社  2 省钱

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_commune_view)
        initView()
        initData()
        initTabButton()
        initListener()
        // Shows the loading dialog; goods are only requested once this store response succeeds.
        requestTopData(true)
    }

    private fun requestTopData(isShow:Boolean = false){
        // MyParms.maps is shared, so it is cleared straight after posting to keep these keys out
        // of the next request.
        MyParms.maps["selfBuyType"] = selfBuyType  //1 公社  2 省钱
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        // Only pageNum is set here; any other paging keys come as pageMap holds them.
        val page = PublicTools.tools.pageMap
        page["pageNum"] = pageIndex
        MyParms.maps["page"] = page
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.SELF_SUSTAINMENT,MyParms.maps,this)
        MyParms.maps.clear()
        if(isShow) showLoadDialog()
    }

    // Needs classList to hold at least the hot entry, which requestSuccess adds before calling
    // this. For example, with tabIndex 0 and type 1, the hot entry has no categoryNo, so it sends
    // "", productSource 2, and posts to HOT_LIST.
    override fun requestData(isShow:Boolean) {
        MyParms.maps["productSource"] = if(selfBuyType == 1) 2 else 1
        MyParms.maps["selfBuyType"] = selfBuyType
        MyParms.maps["storeNo"] = storeNo
        MyParms.maps["categoryNo"] = classList[tabIndex].categoryNo?:""
        val page = PublicTools.tools.pageMap
        page["pageNum"] = pageIndex
        MyParms.maps["page"] = page
        HttpRequest.getHttpRequest().postJsonRequest(this, if(tabIndex == 0) MyParms.HOT_LIST else MyParms.STORE_PRODUCT,MyParms.maps,this)
        MyParms.maps.clear()
    }

    override fun initView() {
        selfBuyType = intent.getIntExtra(MyParms.PARAMS, 1)
        tvTitle.text = if(selfBuyType == 1) "自购公社" else "自购省钱"
    }

    private fun initTabButton(){
        // classList is still empty during onCreate, so this adds nothing then; requestSuccess
        // calls it again once categories exist.
        tabLay.removeAllTabs()
        // The third argument preselects the tab whose index equals tabIndex.
        classList.forEachIndexed { index, tab ->
            tabLay.addTab(tabLay.newTab().apply { text = tab.categoryName },index, tabIndex == index)
        }
    }

    override fun initData() {
        selfBuyType = intent.getIntExtra(MyParms.PARAMS, 1)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        goodsAdapter = SelfUneGoodsAdapter(this, skuList).apply { setAdapterClickListener(this@SelfCommuneActivity) }
        rvList.run {
            this.layoutManager =layoutManager
            addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
            adapter =  goodsAdapter
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        rlSearch.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    // The listener is attached only after initTabButton runs in requestSuccess, so the initial
    // selection does not fire a second goods request.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pageIndex = 1
        tabIndex = tab?.position?:0
        requestData(false)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    // A refresh restarts from the store request, which then loads goods page 1; tabs are not
    // rebuilt because classList is already filled.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestTopData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no categories there is nothing to page, so it only stops the load-more spinner.
        if(classList.isEmpty()) {
            refreshLayout.finishLoadMore()
            return
        }
        pageIndex++
        requestData(false)
    }

    // postion indexes skuList; an out-of-range index is caught and only printed.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            startActivity(Intent(this, CommuneProductsDetailsActivity::class.java)
                .putExtra(MyParms.PARAMS,skuList[postion].spuNo)
                .putExtra(MyParms.PARAMS_OTHER,storeNo)
                .putExtra(MyParms.PARAMS_VALUE,selfBuyType))
        }catch (e:Exception){ e.printStackTrace() }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            // Search receives the store number and level, the flag 1 and the buy type.
            R.id.rlSearch -> startActivity(Intent(this,SearchCommuneActivity::class.java)
                .putExtra(MyParms.PARAMS,storeNo)
                .putExtra(MyParms.PARAMS_OTHER,storeLevel)
                .putExtra(MyParms.PARAMS_FOUR, 1)
                .putExtra(MyParms.PARAMS_VALUE, selfBuyType))
        }
    }

    private fun refreshData(body: JSONObject?) {
        // A missing dataList becomes "", so the parse result is checked for null or empty below.
        val jsonArray = body?.getJSONArray("dataList")?:""
        val items = JSON.parseArray(jsonArray.toString(), SkuBean::class.java)
        if((items != null && items.size > 0)){
            // Page 1 replaces the list and scrolls back to the top; later pages append.
            if(pageIndex == 1) {
                scroView.fling(0)
                scroView.smoothScrollTo(0, 0)
                skuList.clear()
            }
            skuList.addAll(items)
        }else if(pageIndex == 1) {
            Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
        }else{
            pageIndex--
            Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
        }
        goodsAdapter?.notifyDataSetChanged()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // All handling runs on the main thread because it touches views.
        runOnUiThread{
            try {
                // Called before pageIndex changes, so it closes the spinner that started this
                // request.
                finishLoad()
                when (action) {
                    MyParms.STORE_PRODUCT, MyParms.HOT_LIST -> refreshData(body)
                    MyParms.SELF_SUSTAINMENT ->{
                        val store = JSONObject.parseObject(body?.getJSONObject("store")?.toString()?:"", StoreBean::class.java)
                        if(store != null){
                            storeLevel = store.storeLevel
                            storeNo = store.storeNo
                            // Skipped while finishing, so Glide is not started for a closing
                            // activity.
                            if(!isFinishing) Glide.with(this).load(store.bgImg).placeholder(R.mipmap.ic_image_7).error(R.mipmap.ic_image_7).into(ivSelfCommune)
                        }
                        // categories are only loaded once; "hot" is always the first tab
                        if(tabIndex == 0 && classList.size == 0){
                            // A missing categoryList still leaves the hot entry, but no tabs or
                            // tab listener are set up.
                            val classes = JSON.parseArray(body?.getJSONArray("categoryList").toString(), ClassBean::class.java)
                            classList.clear()
                            classList.add(ClassBean().apply { this.categoryName = "热门" })
                            if ((classes != null && classes.size > 0)) {
                                classList.addAll(classes)
                                initTabButton()
                                tabLay.addOnTabSelectedListener(this)
                            }
                        }
                        // Goods for the current tab are requested after every store response,
                        // whether or not categories loaded.
                        requestData(false)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                // Parse errors still close the spinner and dialog so the screen does not stay
                // loading.
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only goods pages roll back; a failed store request leaves pageIndex unchanged.
            if((action == MyParms.STORE_PRODUCT || action == MyParms.HOT_LIST) && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if((action == MyParms.STORE_PRODUCT || action == MyParms.HOT_LIST) && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad(){
        // pageIndex 1 means the pending spinner belongs to refresh; otherwise it belongs to
        // load-more.
        if(pageIndex == 1) sRefresh.finishRefresh() else sRefresh.finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        classList.clear()
        skuList.clear()
    }
}
