/*
 * Builds a brand showcase screen with a slide banner, a row of category tabs and a two-column grid
 * of goods that pages in on pull-up. onCreate sets up the views and a one-slide placeholder
 * banner, registers listeners and requests the brand detail (BRAND_DETAIL). That response fills
 * the title, the banner slides and classList, then rebuilds the tabs. The goods list (HOME_LIST)
 * is requested for classList[tabIndex] at page pageIndex on tab selection, refresh and load-more.
 * Each request fills the shared MyParms.maps, posts it and clears it. Every response comes back
 * through requestSuccess, requestFailureData or requestFault, which end the refresh state with
 * finishLoad.
 */
package com.evnovo.jxih.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseImmerseActivity
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.SelfTitleBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.evnovo.jxih.view.banner.MZBannerAnimView
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.evnovo.jxih.dialog.FinishDialog

/**
 * 自营商品
 */
class SelfOwnedGoodsActivity : BaseImmerseActivity(),MZBannerAnimView.BannerPageClickListener,
    View.OnClickListener, onRequestResultListener,TabLayout.OnTabSelectedListener,
    onAdapterAnyListener, OnRefreshListener,OnLoadMoreListener{

    /**
     * Index into classList of the current tab; requestList reads that tab's filter fields.
     */
    var tabIndex=0
    /**
     * One-based page of the goods list: 1 replaces skuList, higher pages append, and a page that
     * returns nothing or fails is rolled back.
     */
    var pageIndex=1
    /**
     * Slides shown by the banner; onPageClick picks from it by the clicked position.
     */
    var bannerList: ArrayList<IndexPublicBean>?=null
    /**
     * Title and subtitle per slide, kept in the same order as bannerList and given to the banner
     * with setListStr.
     */
    var titleList:ArrayList<SelfTitleBean> =ArrayList()
    var bannerView: MZBannerAnimView<IndexPublicBean>?=null
    var goodsAdapter: GoodsAdapter?=null
    var classList:ArrayList<TitleBean>?=null
    /**
     * Brand key read from the launching intent and sent as homeNo in the brand detail request.
     */
    var homeNo:String?=null
    /**
     * The same list object is handed to GoodsAdapter, so responses change it in place and then
     * call notifyDataSetChanged.
     */
    var skuList:ArrayList<SkuBean>?=null

    /**
     * initView must run before initData, which uses bannerView, and before requestData, which
     * sends homeNo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_owned_main_view)
        initView()
        initData()
        initListener()
        requestData()

    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is one shared map: it is filled, posted and then cleared so its keys do not
        // carry into the next request.
        MyParms.maps["homeNo"]=homeNo
        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,MyParms.BRAND_DETAIL,MyParms.maps,this)
        MyParms.maps.clear()
        // The loading dialog is shown only when the caller asks for it; finishLoad dismisses it.
        if (isShow){
            showLoadDialog()
        }
    }

    private fun requestList(isShow: Boolean=false){
        // With no tabs loaded there are no filter values to send, so no request is made.
        if (classList!=null&& (classList?.size?:0)!=0){
            MyParms.maps["titlebarNo"]=classList?.get(tabIndex)?.titlebarNo?:""
            MyParms.maps["productType"]=classList?.get(tabIndex)?.productType?:""
            MyParms.maps["productTypeCategory"]=classList?.get(tabIndex)?.productTypeCategory?:""
            MyParms.maps["productTypeBrand"]=classList?.get(tabIndex)?.productTypeBrand?:""
            MyParms.maps["productTypeLabel"]=classList?.get(tabIndex)?.productTypeLabel?:""
            // pageMap is updated in place with the current page, e.g. pageNum 3 on the third
            // load-more.
            MyParms.maps["page"]= PublicTools.tools.pageMap.apply { put("pageNum", pageIndex) }
            MyParms.maps["sessionContext"]=PublicTools.tools.getMap(applicationContext)
            HttpRequest.httpRequest.postJsonRequest(this,MyParms.HOME_LIST,MyParms.maps,this)
            MyParms.maps.clear()
            if (isShow){
                showLoadDialog()
            }
        }
    }

    override fun initView() {
        // Stays null when the intent has no such extra.
        homeNo=intent?.getStringExtra(MyParms.PARAMS)
        bannerView=findViewById(R.id.bannerView)
        // Slides advance after 5000 ms.
        bannerView?.setDelayedTime(5000)
        bannerView?.setIndicatorRes(R.drawable.zy_rb_normal_shape,R.drawable.zy_rb_checked_shape)
    }

    override fun initData() {
        classList= ArrayList()
        skuList= ArrayList()

        // One blank title and one empty slide give the banner a page before the brand detail
        // arrives; they are replaced only if that response has slides.
        titleList.add(SelfTitleBean().apply {
            titleStr=""
            contentStr=""
        })
        bannerList = ArrayList()
        bannerList?.add(IndexPublicBean())
        bannerView?.setListStr(titleList)
        bannerView?.setPages(bannerList, MZHolderCreator { BannerViewHolder() })
        bannerView?.setBannerPageClickListener(this)

        goodsAdapter= GoodsAdapter(this,skuList)
        goodsAdapter?.setAdapterClickListener(this)
        // Two columns with GridSpaceItemDecoration(2, 10, 10) spacing between cells.
        val manager= GridLayoutManager(this,2)
        val rvList:RecyclerView =findViewById(R.id.rvList)
        rvList.layoutManager=manager
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter=goodsAdapter

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.backLay).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * Resetting to page 1 first makes the list response replace skuList and makes finishLoad end
     * the refresh rather than a load-more.
     */
    override fun onRefresh(refreshLayout: RefreshLayout){
        pageIndex=1
        requestData(false)
        requestList(false)
    }

    /**
     * The page is raised before the request; requestSuccess or requestFault lowers it again if
     * that page is empty or fails.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout){
        if (classList!=null&& (classList?.size?:0)!=0){
            pageIndex++
            requestList()
        }else{
            finishLoad()
        }
    }

    /**
     * Rebuilds the tabs from classList and selects the one at tabIndex as it is added.
     */
    fun initTabButton(){
        findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
        classList?.forEachIndexed { index, bean ->
            val tab= findViewById<TabLayout>(R.id.tabLay).newTab()
            tab.text=bean.codName
            findViewById<TabLayout>(R.id.tabLay).addTab(tab,index,tabIndex==index)
        }
    }

    /**
     * haveStatus 1 opens the self-owned detail screen, any other value the general product detail;
     * both get the item's spuNo. A bad position throws and is caught.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
       try {
           if (skuList?.get(postion)?.haveStatus==1){
               val intent=Intent(this,SelfOwnedGoodsDetailsActivity::class.java)
               intent.putExtra(MyParms.PARAMS,skuList?.get(postion)?.spuNo)
               startActivity(intent)
           }else{
               val intent=Intent(this,ProductsDetailsActivity::class.java)
               intent.putExtra(MyParms.PARAMS,skuList?.get(postion)?.spuNo)
               startActivity(intent)
           }
       }catch (e:Exception){
           e.printStackTrace()
       }
    }

    /**
     * Switching tabs restarts paging at 1; any tab past the first also collapses the app bar with
     * animation.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pageIndex=1
        tabIndex=tab?.position?:0
        requestList()
        if (tabIndex>0){
            findViewById<AppBarLayout>(R.id.abLay).setExpanded(false,true)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onPageClick(view: View?, position: Int) {
        bannerList?.let {
            // Positions past the end of bannerList are ignored. Missing fields default to skipType
            // 0, which opens nothing, and haveStatus 2, which sends type 3 to the general product
            // detail.
            if (position<it.size){
                val bean = bannerList?.get(position)
                clickToActivity(bean?.skipType?:0, bean?.skipValue?:"",bean?.haveStatus?:2)
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.flBack,R.id.backLay ->{
                finish()
            }
        }
    }

    /**
     * 跳转页面
     */
    private fun clickToActivity(type:Int,params:String,selfType:Int=1){
        // Type 1 opens an activity page with params as PARAMS_VALUE; types 2 to 5 pass params as
        // PARAMS; any other type does nothing.
        when(type){
            1->{ //活动
                val intent=Intent(this,IconToHotActivity::class.java)
                intent.putExtra(MyParms.PARAMS_VALUE,params)
                startActivity(intent)
            }
            2->{ //自营
                // Starts a new copy of this screen with the slide value as its homeNo.
                val intent=Intent(this,SelfOwnedGoodsActivity::class.java)
                intent.putExtra(MyParms.PARAMS,params)
                startActivity(intent)
            }
            3->{ //商品
                // Only selfType 1 opens the self-owned detail; every other value opens the general
                // product detail.
                if (selfType==1){
                    val intent=Intent(this,SelfOwnedGoodsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,params)
                    startActivity(intent)
                }else{
                    val intent=Intent(this,ProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,params)
                    startActivity(intent)
                }

            }
            4->{ //品类
                val intent=Intent(this,ProductClassifyActivity::class.java)
                intent.putExtra(MyParms.PARAMS,params)
                startActivity(intent)

            }
            5->{ //跳转H5
                val  intent=Intent(this,MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS,params)
                startActivity(intent)

            }
            else->{

            }
        }
    }

    /**
     * 展示Banner
     */
    inner class BannerViewHolder : MZViewHolder<IndexPublicBean> {
        /**
         * Set in createView and read in onBind, so onBind draws nothing until a view has been
         * created.
         */
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.banner_self_details_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: IndexPublicBean) {
            if (mImageView!=null){
                // Loads the slide image with all disk caching; product_defautl is shown on a load
                // error or when img is null.
                Glide.with(context)
                    .load(data.img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.product_defautl)
                    .fallback(R.mipmap.product_defautl)
                    .into(mImageView!!)
            }
        }
    }

    /**
     * The banner only auto-scrolls while the screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        bannerView?.start()
    }

    override fun onPause() {
        super.onPause()
        bannerView?.pause()
    }

    /**
     * Runs its work on the UI thread. finishLoad is called before any page rollback, so a failed
     * load-more still ends the load-more indicator.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.HOME_LIST ->{
                        val skuArray= body?.getJSONArray("data")
                        // A missing array becomes the text "", and a null or empty parse result
                        // falls into the no-data branch.
                        val skuListTemp = JSON.parseArray((skuArray?:"").toString(),SkuBean::class.java)
                        if (skuListTemp!=null&&skuListTemp.size>0){
                            // Page 1 replaces the list; later pages append, e.g. 10 items on page
                            // 2 grow a list of 10 to 20.
                            if (pageIndex==1){
                                skuList?.clear()
                            }
                            skuList?.addAll(skuListTemp)
                        }else{
                            // An empty first page clears the grid and says there is no data; an
                            // empty later page moves pageIndex back, e.g. 3 to 2, so the next
                            // load-more asks for page 3 again.
                            if (pageIndex==1){
                                skuList?.clear()
                                Toast.makeText(this,"暂无数据",Toast.LENGTH_SHORT).show()
                            }else{
                                pageIndex--
                                Toast.makeText(this,"没有更多数据了",Toast.LENGTH_SHORT).show()
                            }

                        }
                        goodsAdapter?.notifyDataSetChanged()
                    }
                    MyParms.BRAND_DETAIL->{
                        // The fixed title is used when the response has no codName.
                        val titleText= body?.getJSONObject("data")?.getString("codName")?:"示例商城自营品牌专区"
                        findViewById<TextView>(R.id.tvTitle).text=titleText

                        val slideArray = body?.getJSONObject("data")?.getJSONArray("slideImgList")
                        val slideListTemp = JSON.parseArray((slideArray ?: "").toString(), IndexPublicBean::class.java)
                        // Slides and titles are rebuilt together so they stay the same length; the
                        // banner is given the pages again and restarted.
                        if (slideListTemp!=null&&slideListTemp.size>0){
                            titleList.clear()
                            slideListTemp.forEach { bean->
                                titleList.add(SelfTitleBean().apply {
                                    titleStr=bean.title
                                    contentStr=bean.subtitle
                                })
                            }
                            bannerList?.clear()
                            bannerList?.addAll(slideListTemp)
                            bannerView?.setListStr(titleList)
                            bannerView?.setPages(bannerList, MZHolderCreator { BannerViewHolder() })
                            bannerView?.start()
                        }

                        val tabArray = body?.getJSONObject("data")?.getJSONArray("titlebarList")
                        val tabListTemp = JSON.parseArray((tabArray ?: "").toString(), TitleBean::class.java)
                        // classList is replaced only by a non-empty list, but the tabs are rebuilt
                        // in every case from whatever classList then holds.
                        if (tabListTemp!=null&&tabListTemp.size>0){
                            classList?.clear()
                            classList?.addAll(tabListTemp)
                        }
                        initTabButton()

                    }
                }
            }catch (e:Exception){
                // Any parse or view error still ends the refresh state and the loading dialog.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * Any failure, on either request, hides the main layout, shows the ended layout and opens a
     * dialog that closes the screen on its callback.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            findViewById<View>(R.id.llMainLay).visibility= View.GONE
            findViewById<View>(R.id.llFinishLay).visibility= View.VISIBLE
            FinishDialog(this, object :OnDialogListener{
                override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
                    finish()
                }
            }).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Only a failed load-more page is rolled back, so the next pull asks for the same
            // page; page 1 stays at 1.
            if (action==MyParms.HOME_LIST&&pageIndex>1){
                pageIndex--
            }
            Toast.makeText(this,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Chooses finishRefresh on page 1 and finishLoadMore otherwise, so callers must read it before
     * lowering pageIndex.
     */
    fun finishLoad(){
        if (pageIndex==1){
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        }else{
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    /**
     * Empties all four lists when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerList?.clear()
        classList?.clear()
        skuList?.clear()
        titleList.clear()
    }
}
