/*
 * Runs a store home screen: a header with the store name, logo, level and an ad strip, a banner
 * carousel, a row of menu icons, a horizontal strip of store activities, category tabs and a
 * paged, sortable product list. onActivityCreated sets up the views and adapters, registers the
 * listeners, then posts the STORE_HOMEPAGE request. Its reply is handled on the UI thread in
 * requestSuccess, which fills the lists and rebuilds the tabs, and selecting a tab then posts
 * STORE_HOMEPRODUCT for that tab. Sort buttons, pull-to-refresh, load-more, tab changes and the
 * store picker each reset or advance pageIndex before asking for products, and finishLoad reads
 * pageIndex to decide whether the header or the footer closes. Every request method shares the
 * static MyParms.maps, filling it, posting it and clearing it within the same call.
 */
package com.evnovo.jxih.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.act.ActivePageStyleActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductSearchActivity
import com.evnovo.jxih.activity.other.SystemActivity
import com.evnovo.jxih.activity.store.MyStoreGoodsActivity
import com.evnovo.jxih.activity.store.StoreCodeShareActivity
import com.evnovo.jxih.activity.store.StoreInfoActivity
import com.evnovo.jxih.activity.team.MyTeamActivity
import com.evnovo.jxih.activity.team.RankingListActivity
import com.evnovo.jxih.adapter.MenuShopAdapter
import com.evnovo.jxih.adapter.ShopHotAdapter
import com.evnovo.jxih.adapter.StorePopupwindow
import com.evnovo.jxih.adapter.StoreProudctAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.AdBean
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.StoreInfoBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.dialog.ExplainDialog
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.ImgUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.banner.GlideRoundTransform
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.fragment_shop_view.view.*

class ShopFragment:BaseImmerseFragment(),onAdapterAnyListener,View.OnClickListener,OnLoadMoreListener,OnDialogListener,
    onRequestResultListener,OnRefreshListener,
    MZBannerView.BannerPageClickListener,
    AppBarLayout.OnOffsetChangedListener,TabLayout.OnTabSelectedListener,NestedScrollView.OnScrollChangeListener{
    // Found in onCreateView so that initView and initData can configure it; it is typed to AdBean
    // so that pages bind through BannerViewHolder.
    var bannerView: MZBannerView<AdBean>? = null
    // Pages shown by bannerView. initData seeds it with one blank AdBean so the carousel has a
    // page before the home reply, which replaces it when the reply carries a banner array.
    var bannerList:ArrayList<AdBean>? = null
    // Icons for rvIconList. From the home reply, items at indexes 0–2 get mineType 1 and later
    // items get mineType 0; tapping a '更多' entry at index 3 removes that entry.
    var menuList: ArrayList<IndexPublicBean>? = null
    var menuAdapter: MenuShopAdapter? = null
    // Row of skuList whose share button was tapped last. shareListener reads it when the share
    // dialog answers, so it is set before the dialog opens.
    var choosePosition = 0
    // Tap counters for the sales, price and commission sorts. An odd count sorts descending and
    // shows the up icon, an even count ascending. Nothing resets them, so leaving a sort and
    // coming back continues from the last count.
    var saleCount = 0
    var clickCount = 0
    var screenCount = 0
    // Index of the selected tab. Refresh and store switch reset it to 0, and initTabButton adds
    // the tab at this index as selected.
    var tabIndex = 0
    // Active sort: 1 overall, 2 sales, 3 price, 4 commission. requestListData picks its orderBy
    // from this value.
    var clickType = 1
    // storeIdentity from the home reply. It stays 0 until the first reply, and while it is 0
    // refreshData does nothing; 1 selects the self-operated layout.
    var storeType = 0
    // Set when the store switcher is tapped. onOffsetChanged opens the store popup when the app
    // bar is fully collapsed and clears this flag, so later collapses do not reopen it.
    // refreshData also reads it to decide whether to show the loading dialog.
    var isShow = false
    // Tabs parsed from storeTitleBarList; tab positions match indexes in this list.
    var classList = ArrayList<TitleBean>()
    // 1-based page of the product list. On 1 the next product reply replaces skuList and
    // finishLoad closes the pull-down header; higher values append to the list and close the
    // footer.
    var pageIndex = 1
    // Stores offered by the switch popup; onAdapterViewClick type 4 reads from it by position.
    var storeInfoList = ArrayList<StoreInfoBean>()
    // Activity entries behind rvHotList.
    var storeActList = ArrayList<AdBean>()
    // Products behind rvList. Share, product clicks and the customer-mark refresh all index or
    // search this list.
    var skuList = ArrayList<SkuBean>()
    // Store whose products are listed. It is set from the first tab in the home reply or from the
    // store picked in the popup. It is sent with list requests and passed to the screens opened
    // from here, and while it is empty, search only shows a toast.
    var shopNo = ""
    // Tab key sent with list requests. onTabSelected sets it from classList, with an empty string
    // when the tab has none.
    var titleBarNo:String? = null
    // Set only when a store is picked from the popup, and passed to the search and store goods
    // screens.
    var levelVal:String? = null

    /**
     * 分享
     */
    private val shareListener = object : OnDialogListener {
        // Whatever the share dialog reports, this posts a share count for the product at
        // choosePosition. An index outside skuList throws, and the catch drops it.
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            try {
                //转发点击统计
                shareStatistics(skuList[choosePosition].spuNo ?: "")
            }catch (e:Exception){e.printStackTrace()}
        }
    }
    // Both adapters hold the same list objects that requestSuccess clears and refills, so a reply
    // only needs notifyDataSetChanged.
    var shopHotAdapter: ShopHotAdapter? = null
    var storeProudctAdapter: StoreProudctAdapter? = null


    // Only inflates the layout and keeps the banner view here. The remaining setup waits for
    // onActivityCreated, when requireView() returns this view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val  view=inflater.inflate(R.layout.fragment_shop_view, container, false)
        bannerView =  view.findViewById<MZBannerView<AdBean>>(R.id.banner_list)
        return view
    }

    // The order is needed: initData builds the adapters and banner pages that the replies fill,
    // and initListener registers the tab listener before any reply rebuilds the tabs; otherwise
    // the first tab selection would not load products.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        // Normal and checked indicator drawables for the carousel dots.
        bannerView?.setIndicatorRes(R.drawable.zy_rb_normal_shape, R.drawable.zy_rb_checked_shape)
    }

    /**
     * 请求网络数据
     */
    private fun requestData(isShow:Boolean = true){
        // Posts the store home request with the saved user id (empty string when none),
        // displayType 2 and the common session map. The map is cleared afterwards so the next
        // request starts from an empty map.
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(activity!!,"userId","")
        MyParms.maps["displayType"] = 2
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(activity!!.applicationContext)//获取公共参数
        HttpRequest.getHttpRequest().postJsonRequest(activity!!, MyParms.STORE_HOMEPAGE, MyParms.maps, this)//请求
        MyParms.maps.clear()
        // The parameter shadows the isShow field. Refresh passes false because the pull-down
        // header already shows progress.
        if (isShow){
            showLoadDialog()
        }
    }

    /**
     * 请求网络数据
     */
    private fun requestListData(isShow:Boolean = true){
        // The page map comes from getPageMap, and its pageNum is the current pageIndex.
        MyParms.maps["titleBarNo"] = titleBarNo
        MyParms.maps["shopNo"] = shopNo
        MyParms.maps["page"] = PublicTools.getTools().getPageMap().also {
            it["pageNum"] = pageIndex
            // For 2–4, the parity of the matching tap counter picks the direction. For example,
            // the first sales tap makes saleCount 1, which gives 'attr.num_sales desc', and the
            // second makes it 2, which gives asc. Any other clickType adds no orderBy.
            when(clickType){
                1 -> {
                    it["orderBy"] = "spu.cod_pos desc"
                }
                2 -> {
                    if (saleCount % 2 == 1){
                        it["orderBy"] = "attr.num_sales desc"
                    }else{
                        it["orderBy"] = "attr.num_sales asc"
                    }
                }
                3 -> {
                    if (clickCount % 2 == 1){
                        it["orderBy"] = "sku.min_sale desc"
                    }else{
                        it["orderBy"] = "sku.min_sale asc"
                    }
                }
                4 -> {
                    if (screenCount % 2 == 1){
                        it["orderBy"] = "commission desc"
                    }else{
                        it["orderBy"] = "commission asc"
                    }
                }
            }
        }
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(activity!!.applicationContext)//获取公共参数
        HttpRequest.getHttpRequest().postJsonRequest(activity!!, MyParms.STORE_HOMEPRODUCT, MyParms.maps, this)//请求
        MyParms.maps.clear()
        if (isShow){
            showLoadDialog()
        }
    }

    /**
     * 刷新其他页面操作后数据问题
     */
    private fun refreshData(){
        // Sends storeIdentity to fetch customer marks. The STORE_REFRESH reply only updates marks
        // on products already in skuList.
        if (storeType == 0){return}
        MyParms.maps["customerNo"] = SPUtils.getSpUtils().get(activity!!,"userId","")
        MyParms.maps["storeIdentity"] = storeType
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(activity!!.applicationContext)//获取公共参数
        HttpRequest.getHttpRequest().postJsonRequest(activity!!, MyParms.STORE_REFRESH, MyParms.maps, this)//请求
        MyParms.maps.clear()
        // Reads the isShow field, which is true only between a tap on the store switcher and the
        // popup opening.
        if (isShow){
            showLoadDialog()
        }
    }

    override fun initData() {
        menuList = ArrayList()
        // Built over menuList, so later clear and add calls show after notifyDataSetChanged.
        menuAdapter = MenuShopAdapter(activity!!,menuList!!)
        // Horizontal scrolling is disabled so the first icons stay fixed. Tapping a '更多' entry
        // swaps in a manager that scrolls.
        val layoutManager = object : LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        menuAdapter?.setAdapterClickListener(this)
        requireView().rvIconList.layoutManager = layoutManager
        requireView().rvIconList.adapter = menuAdapter

        bannerList = ArrayList()
        // Pages advance every 5000 ms once the carousel is started.
        bannerView?.setDelayedTime(5000)
        // The blank placeholder gives the carousel one page to lay out before the home reply.
        // onResume starts autoplay only when there is more than one page.
        bannerList?.add(AdBean())
        bannerView?.setPages(bannerList) {BannerViewHolder() }
        bannerView?.setBannerPageClickListener(this)


        // Lists the store's activity entries horizontally; taps come back as type 3.
        shopHotAdapter = ShopHotAdapter(activity!!,storeActList)
        shopHotAdapter?.setAdapterClickListener(this)
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayout.HORIZONTAL
        requireView().rvHotList.layoutManager = manager
        requireView().rvHotList.adapter = shopHotAdapter

        // Lists the products vertically; share taps come back as type 1 and product taps as type
        // 2.
        storeProudctAdapter = StoreProudctAdapter(activity!!,skuList)
        storeProudctAdapter?.setAdapterClickListener(this)
        val manager2 = LinearLayoutManager(activity)
        manager2.orientation = LinearLayout.VERTICAL
        requireView().rvList.layoutManager = manager2
        requireView().rvList.adapter = storeProudctAdapter
    }

    fun initTabButton(){
        // Removing the old tabs first keeps repeated home replies from stacking tabs.
        requireView().tabLay.removeAllTabs()
        classList?.forEachIndexed { index, item ->
            val newTab=requireView().tabLay.newTab()
            newTab.text = item.codName
            // tabIndex is 0 after refresh or a store switch, so in those cases the first tab is
            // added selected.
            requireView().tabLay.addTab(newTab,index,tabIndex == index)
        }
    }

    // Builds each carousel page from banner_item and loads the AdBean's img with rounded corners;
    // ic_image_3 shows when loading fails or the url is null.
    inner class BannerViewHolder:MZViewHolder<AdBean>{
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        /**
         * mImageView is assigned in createView, so a page binds only after its view has been
         * created.
         */
        override fun onBind(context: Context, position: Int, data: AdBean) {
            if(mImageView != null){
                Glide.with(context)
                    .load(data.img)
                    .transform(GlideRoundTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存全尺寸
                    .error(R.mipmap.ic_image_3)
                    .fallback(R.mipmap.ic_image_3)
                    .into(mImageView!!)
            }
        }

    }

    /**
     * banner点击事件监听回调
     * @param view
     * @param position
     */
    override fun onPageClick(view: View?, position: Int) {
        // Positions past the end of the list are ignored. skipType 1 opens the activity page with
        // skipValue and shopNo; any other type, with null read as 0, goes through ClickToTarget.
        bannerList?.let {
            if (position < it.size){
                val mBean = bannerList?.get(position)
                //跳转不同页面
                if (mBean?.skipType == 1){
                    val intent = Intent(activity, ActivePageStyleActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,mBean.skipValue?:"")
                    intent.putExtra(MyParms.PARAMS_VALUE,shopNo)
                    startActivity(intent)
                }else{
                    activity?.apply {
                        ClickToTarget.getTools().clickToActivity(this,mBean?.skipType ?: 0,mBean?.skipValue?:"",shopNo)
                    }
                }
            }
        }
    }

    /**
     * TabLayout类的 重新选择
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     *  选择
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Scrolls back to the top, restarts at page 1 and loads the chosen tab's products without
        // the loading dialog.
        requireView().scroView.scrollTo(0,0)
        //切换后引起请求问题
        pageIndex = 1
        tabIndex = tab?.position ?: 0
        // Tabs are built from classList in order, so the tab position indexes it directly.
        titleBarNo = classList[tabIndex].titlebarNo?:""
        requestListData(false)
    }

    /**
     * TabLayout类的 不选择
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    // All taps go to onClick, pull-down to onRefresh, pull-up to onLoadMore, app bar moves to
    // onOffsetChanged and tab changes to onTabSelected.
    override fun initListener() {
        requireView().llSwitchLay.setOnClickListener(this)
        requireView().ivDown.setOnClickListener(this)
        requireView().tvSearch.setOnClickListener(this)
        requireView().tvZongHe.setOnClickListener(this)
        requireView().tvSales.setOnClickListener(this)
        requireView().tvPrice.setOnClickListener(this)
        requireView().tvScreen.setOnClickListener(this)
        requireView().llHeadLay.setOnClickListener(this)
        requireView().sRefresh.setOnRefreshListener(this)
        requireView().bottomRefresh.setOnLoadMoreListener(this)
        requireView().appLay.addOnOffsetChangedListener(this)
        requireView().tabLay.addOnTabSelectedListener(this)
        requireView().ivAct.setOnClickListener(this)
        requireView().tvShare.setOnClickListener(this)
        requireView().rlPhLay.setOnClickListener(this)
        requireView().ivStoreHome.setOnClickListener(this)
    }

    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int,
                                oldScrollX: Int, oldScrollY: Int) {
        // Load-more is enabled only when scrollY equals the child height minus the view height,
        // which is the bottom of the scroll. For example, with a 3000 px child and an 1800 px view
        // it turns on at scrollY 1200.
        val child = view.getChildAt(0)
        if (scrollY == (child.measuredHeight - view.measuredHeight)) {
            requireView().sRefresh.setEnableLoadMore(true)
        } else {
            requireView().sRefresh.setEnableLoadMore(false)
        }
    }

    /**
     * AppBarLayout 滑动偏移监听，收起后弹出店铺切换列表
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // This runs on every app bar move. The popup opens only at full collapse, when the offset
        // equals totalScrollRange, and only if the switcher set isShow; the switcher also starts
        // that collapse.
        val offset = Math.abs(verticalOffset)
        if (offset == requireView().appLay.totalScrollRange) {
            if (isShow){
                isShow = false
                // The popup is anchored below rlStoreLay and gets this fragment as its listener.
                StorePopupwindow(activity!!,storeInfoList,this).showAsDropDown(requireView().rlStoreLay,0,0)
            }
        }
    }

    /**
     * 商品转发后获取转发链接进行点击统计接口
     * @param shopNo String
     */
    fun shareStatistics(shopNo:String) {
        // The value is sent as spuNo with the session map, and requestSuccess ignores the reply to
        // CUSTOMER_SHARE.
        MyParms.maps["spuNo"] = shopNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(context!!.applicationContext)//获取公共参数
        HttpRequest.getHttpRequest().postJsonRequest(context!!, MyParms.CUSTOMER_SHARE,MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * 列表item点击
     * @param postion Int
     * @param data1 Any?
     * @param data2 Any?
     * @param data3 Any?
     */
    override fun onAdapterViewClick(postion:Int,data1:Any?,data2:Any?,data3:Any?){
        // data1 carries the click type. A data1 that is not an Int, or a position outside the
        // list, throws, and the catch turns the click into a no-op.
        try {
            when(data1 as Int){
                1 -> { //转发各页面
                    // Stored before the dialog opens because shareListener reads it when the
                    // dialog answers.
                    choosePosition = postion
                    ShareDialog(activity!!,shareListener).show()
                }
                2 -> { //点击商品
                    // Opens the product via ClickToTarget with its spuNo and the current store.
                    val spuNo = skuList?.get(postion)?.spuNo?: ""
                    activity?.apply {
                        ClickToTarget.getTools().listClickToTarget(this,spuNo,this@ShopFragment.shopNo)
                    }
                }
                3 -> { //点击自营活动
                    val bean = storeActList?.get(postion)
                    // Same routing as a banner click: skipType 1 opens the activity page, and
                    // other types go through ClickToTarget.
                    if (bean?.skipType == 1){
                        val intent = Intent(activity, ActivePageStyleActivity::class.java)
                        intent.putExtra(MyParms.PARAMS,bean.skipValue?:"")
                        intent.putExtra(MyParms.PARAMS_VALUE,shopNo)
                        startActivity(intent)
                    }else{
                        activity?.apply {
                            ClickToTarget.getTools().clickToActivity(this,bean?.skipType!!,bean.skipValue?:"",shopNo)
                        }
                    }
                }
                4 -> { //切换点击事件
                    // Switching stores restarts at the first tab and page, updates the header and
                    // reloads products with the new shopNo. The request reuses the current
                    // titleBarNo, and the tabs are not rebuilt.
                    tabIndex = 0
                    pageIndex = 1
                    val bean = storeInfoList[postion]
                    shopNo = bean.shopNo?:""
                    levelVal = bean.levelVal
                    requireView().tvStoreName.text = bean.shopName
                    // The level label is shown only for storeIdentity 1.
                    if (storeInfoList[postion].storeIdentity == 1){
                        requireView().tvLevel.visibility = View.VISIBLE
                        requireView().tvLevel.text = storeInfoList[postion].levelName
                    }else{
                        requireView().tvLevel.visibility = View.GONE
                    }
                    requestListData()
                }
                5 -> { //点击头部图标
                    val bean = menuList?.get(postion)
                    val types = bean?.title?:""
                    // When the fourth icon is '更多', the row becomes scrollable, scrolls to index 2
                    // and drops that entry, so the entries after it move into index 3 onward. The
                    // removed bean is still used by the skip checks below.
                    if (postion == 3 && types == "更多"){
                        val menuManager = object : LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
                            override fun canScrollHorizontally(): Boolean {
                                return true
                            }
                        }
                        requireView().rvIconList.layoutManager = menuManager
                       requireView().rvIconList.scrollToPosition(2)
                        menuList?.removeAt(3)
                        menuAdapter?.notifyDataSetChanged()
                    }

                    //跳转不同页面
                    if (bean?.skipType == 1){
                        val intent = Intent(activity, ActivePageStyleActivity::class.java)
                        intent.putExtra(MyParms.PARAMS,bean.skipValue?:"")
                        intent.putExtra(MyParms.PARAMS_VALUE,shopNo)
                        startActivity(intent)
                    } else if (bean?.skipType == 5){ //跳转到h5
                        // Appends the user id when the url has no 'userId' text anywhere. For
                        // example, 'page' becomes 'page?userId=U' and 'page?a=1' becomes
                        // 'page?a=1&userId=U'.
                        var urlAddUserId:String = bean?.skipValue?: ""
                        if (!urlAddUserId.contains("userId")){ //参数中没有userId时追加
                            val uId = SPUtils.getSpUtils().get(activity!!,"userId","")as String
                            val sign = if (urlAddUserId.contains("?")){"&"}else{"?"}
                            urlAddUserId = String.format("%s%s%s%s",urlAddUserId,sign,"userId=",uId)
                        }
                        val intent = Intent(activity, MyWebActivity::class.java)
                        intent.putExtra(MyParms.PARAMS,urlAddUserId)
                        // Request code 666 makes onActivityResult reload the home page when the
                        // web page returns.
                        startActivityForResult(intent,666)
                    } else if (bean?.skipType == 21){
                        // skipType 21 opens the team screen, also with 666 so the home page
                        // reloads on return.
                        startActivityForResult(Intent(activity, MyTeamActivity::class.java),666)
                    } else{
                        activity?.apply {
                            ClickToTarget.getTools().clickToActivity(this,bean?.skipType ?: 0,bean?.skipValue?:"",shopNo)
                        }
                    }
                }
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * 刷新数据,需要重新调用所有数据
     * @param refreshLayout RefreshLayout
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        //加载状态时  刷新动作失败问题
        if (requireView().bottomRefresh.state == RefreshState.Loading){
            requireView().bottomRefresh.closeHeaderOrFooter()
        }
        // Resetting both before the home request means the rebuilt tabs select the first tab and
        // the product reply replaces skuList.
        tabIndex = 0
        pageIndex = 1
        requestData(false)
    }

    /**
     * 添加更多数据到列表
     * @param refreshLayout RefreshLayout
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before posting. A failed STORE_HOMEPRODUCT request steps it back in
        // requestFailureData or requestFault; for example, with page 2 shown, pulling up makes it
        // 3, and a failure returns it to 2.
        pageIndex++
        requestListData(false)
    }

    /**
     * 弹窗
     * @param position Int
     * @param data1 Any?
     * @param data2 Any?
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Handles dialog answers by the code in data1. 22 matches the tip dialog built in onClick:
        // position 1 opens the url stored in rlPhLay.tag, and any other position opens the ranking
        // list. For 23, position 2 opens SystemActivity. A data1 that is not an Int is caught.
        try {
            when(data1 as Int){
                22 -> {
                    if (position == 1){
                        val intent = Intent(context,MyWebActivity::class.java)
                        intent.putExtra(MyParms.PARAMS,"${requireView().rlPhLay.tag}")
                        startActivityForResult(intent,666)
                    }else{
                        val intent = Intent(activity!!, RankingListActivity::class.java)
                        intent.putExtra(MyParms.PARAMS_VALUE,1)
                        startActivity(intent)
                    }
                }
                23 -> {
                    if (position == 2){
                        startActivity(Intent(activity!!,SystemActivity::class.java))
                    }
                }
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * 点击事件
     * @param v View?
     */
    override fun onClick(v: View?) {
        when(v?.id){
            2131297391->{ //说明弹窗
                ExplainDialog(activity!!,2).show()
            }
            R.id.ivStoreHome->{
                startActivity(Intent(activity!!,SystemActivity::class.java))
            }
            R.id.llSwitchLay,R.id.ivDown->{ //切换店铺
                // Collapsing the app bar with animation lets onOffsetChanged open the store popup
                // once the bar is fully collapsed.
                isShow = true
                requireView().appLay.setExpanded(false,true)
            }
            R.id.tvSearch->{ //搜索
                // shopNo stays empty until the home reply or a store pick sets it, so searching
                // before then only shows a toast.
                if (shopNo.isNotEmpty()&&shopNo.isNotBlank()){
                    val intent = Intent(activity, ProductSearchActivity::class.java)
                    intent.putExtra(MyParms.PARAMS_OTHER, levelVal)
                    intent.putExtra(MyParms.PARAMS,shopNo)
                    intent.putExtra(MyParms.PARAMS_VALUE,1)
                    startActivity(intent)
                }else{
                    activity?.apply {
                        Toast.makeText(applicationContext, "请稍后再试！", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.tvZongHe->{//综合排序
                setChooseView(1)
            }
            R.id.tvSales->{//销量排序
                setChooseView(2)
            }
            R.id.tvPrice->{//价格
                setChooseView(3)
            }
            R.id.tvScreen->{ //佣金
                setChooseView(4)
            }
            R.id.llHeadLay->{ //品牌详情
                startActivity(Intent(activity,StoreInfoActivity::class.java))
            }
            R.id.tvShare->{ //店铺码
                startActivity(Intent(activity,StoreCodeShareActivity::class.java).apply {
                    putExtra(MyParms.PARAMS,shopNo)
                })
            }
            R.id.ivAct ->{ //集市列表
                // ivAct.tag is set to 1 or 0 from adType in the home reply. Tag 1 opens the store
                // goods list; anything else, including no tag yet, opens the url in tvTitle.tag in
                // the web page.
                if (requireView().ivAct.tag != null && requireView().ivAct.tag == 1){
                    val intent = Intent(activity, MyStoreGoodsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS_OTHER, levelVal)
                    intent.putExtra(MyParms.PARAMS,shopNo)
                    intent.putExtra(MyParms.PARAMS_VALUE,1)
                    startActivity(intent)
                }else{
                    val intent = Intent(context,MyWebActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,"${requireView().tvTitle.tag}")
                    startActivityForResult(intent,666)
                }
            }
            R.id.rlPhLay ->{ //排行榜
                // Stores with tag 1 go straight to the ranking list; the others see a tip whose
                // buttons are handled in onDialogListener.
                if (requireView().ivAct.tag != null && requireView().ivAct.tag == 1){
                    activity!!.let {
                        val intent = Intent(it, RankingListActivity::class.java)
                        intent.putExtra(MyParms.PARAMS_VALUE,1)
                        startActivity(intent)
                    }
                }else{
                    // The trailing 22 matches the case handled in onDialogListener.
                    TipCommonDialog(activity!!,this,"温馨提示", "您未获取自有品牌商品额度不在排行中，快去获取额度吧","去获取",false,"查看排行榜",false,22).show()
                }
            }
        }
    }

    /**
     * 综合-销量-价格-佣金-切换处理问题
     * @param type Int
     */
    private fun setChooseView(type: Int) {
        // Every sort change restarts at page 1, colours the chosen label red, turns the others
        // grey with the neutral arrow, and reloads with the loading dialog. Tapping the overall
        // sort again only reloads; tapping the active sales, price or commission sort again flips
        // its direction.
        pageIndex = 1
        when(type){
            1 -> { //综合排序
                clickType = type
                requireView().tvZongHe.setTextColor(resources.getColor(R.color.red_ffe))
                requireView().tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvScreen.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
            }
            2 -> {  //销量排序
                clickType = type
                // Starting from 0, the first tap makes 1 (up icon, desc) and the second makes 2
                // (down icon, asc).
                saleCount++
                requireView().tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setTextColor(resources.getColor(R.color.red_ffe))
                if (saleCount % 2 == 1){
                    requireView().tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up_samll),null)
                }else{
                    requireView().tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_down_samll),null)
                }
                requireView().tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvScreen.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
            }
            3 -> { //价格排序
                clickType = type
                // Same parity rule as sales: odd sorts 'sku.min_sale desc' and even sorts asc.
                clickCount++
                requireView().tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvPrice.setTextColor(resources.getColor(R.color.red_ffe))
                if (clickCount % 2 == 1){ //点击奇数次
                    requireView().tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up_samll),null)
                }else{
                    requireView().tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_down_samll),null)
                }
                requireView().tvScreen.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
            }
            4 -> { //佣金排序
                clickType = type
                // Same parity rule for commission.
                screenCount++
                requireView().tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                requireView().tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor_samll),null)
                requireView().tvScreen.setTextColor(resources.getColor(R.color.red_ffe))
                if (screenCount % 2 == 1){ //点击奇数次
                    requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up_samll),null)
                    requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up_samll),null)
                }else{
                    requireView().tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_down_samll),null)
                }
            }
        }
        // Posted after the counters and clickType change, so the request carries the new orderBy.
        requestListData()
    }


    override fun onResume() {
        // Autoplay starts only with more than one page, so the single placeholder page stays
        // still.
        super.onResume()
        //开始轮播
        if(bannerList?.isNotEmpty() == true && (bannerList?.size ?: 0) > 1){
            bannerView?.start()
        }
    }

    override fun onPause() {
        // Stops autoplay while the fragment is paused; onResume restarts it.
        super.onPause()
        //暂停轮播
        bannerView?.pause()
    }

    /**
     * 点击底部当前页面时
     * @param hidden Boolean
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs when the fragment is shown again after being hidden, to refresh the marks on loaded
        // products.
        if (!hidden){
            refreshData()
        }
    }

    // Every reply first closes the loading dialog. The body is reparsed, and obj is read both as a
    // plain value and as an array; when obj cannot be read as an array, the exception is caught
    // and jsonArray stays null.
    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread(object : Runnable { //切换到主线程
            override fun run() {
                this@ShopFragment.apply {
                    disLoadDialog()
                    if (body != null){
                        //用于状态的接口
                        var jsonObject: JSONObject? = null
                        var objectBean: Any? = null
                        //存放商品列表
                        var jsonArray: JSONArray? = null
                        try {
                            jsonObject = JSONObject.parse(body.toString()) as JSONObject
                            objectBean = jsonObject.get("obj")
                            jsonArray  = jsonObject.getJSONArray("obj")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        when (action) {
                            //不计入转发分享点击量
                            MyParms.CUSTOMER_SHARE -> {
                                return
                            }
                            MyParms.STORE_REFRESH->{ //刷新数据
                                // A missing array is treated as empty, so no marks change.
                                val marks = jsonArray ?: JSONArray()
                                for (i in 0 until marks.size) {
                                    val mark = marks.getJSONObject(i)
                                    skuList.forEach {
                                        when(it.spuNo){
                                            // Every entry of the returned array is applied. Each
                                            // loaded SKU whose spuNo equals an entry's spu_no takes
                                            // its customer_mark, so other SKUs keep their old marks.
                                            mark.getString("spu_no") ->{
                                                it.customerMark = mark.getString("customer_mark")
                                                storeProudctAdapter?.notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }
                            }
                            MyParms.STORE_HOMEPRODUCT->{ //商品列表数据
                                // Page 1 replaces the list, and later pages append to it.
                                if (pageIndex == 1){
                                    skuList.clear()
                                }
                                jsonArray?.let { skuList.addAll(JSONArray.parseArray(it.toString(),SkuBean::class.java)) }
                                storeProudctAdapter?.notifyDataSetChanged()
                                // Closes the header or the footer that matches pageIndex.
                                finishLoad()
                            }
                            MyParms.STORE_HOMEPAGE->{//店铺首页
                                // storeIdentity picks the layout: 1 hides the store row and the
                                // scroll view and shows the ad strip, ivTou and the store-home
                                // icon, while other values do the reverse.
                                val obj = jsonObject!!.getJSONObject("obj")
                                storeType = obj.getInteger("storeIdentity")
                                // The page the no-quota tip's "去获取" opens.
                                requireView().rlPhLay.tag = obj.getString("rankingSignUrl")
                                if (storeType == 1){ //自营店铺
                                    requireView().llStoreLay.visibility = View.GONE
                                    requireView().llActShow.visibility = View.VISIBLE
                                    requireView().tvTitle.text = obj.getString("adTitle")
                                    requireView().tvTitle.tag = obj.getString("adSkipUrl")
                                    requireView().ivAct.visibility = View.VISIBLE
                                    // adType sets the ivAct icon and tag. Only type 1 gets tag 1,
                                    // which onClick checks before opening the goods list or the
                                    // ranking list directly. Other values keep the previous icon
                                    // and tag.
                                    when (obj.getInteger("adType")) {
                                        1 -> { //自营店铺排名
                                            requireView().ivAct.setImageResource(R.mipmap.has_tran)
                                            requireView().ivAct.tag = 1
                                        }
                                        2 -> { //自营活动
                                            requireView().ivAct.setImageResource(R.mipmap.go_act)
                                            requireView().ivAct.tag = 0
                                        }
                                        3 -> { //预热活动
                                            requireView().ivAct.setImageResource(R.mipmap.has_start)
                                            requireView().ivAct.tag = 0
                                        }
                                        4 -> { //会员任务
                                            requireView().ivAct.setImageResource(R.mipmap.member_task)
                                            requireView().ivAct.tag = 0
                                        }
                                    }
                                    //隐藏自营，隐藏NestedScrollView
                                    requireView().ivStoreHome.visibility = View.VISIBLE
                                    requireView().ivTou.visibility = View.VISIBLE
                                    requireView().scroView.visibility = View.GONE
                                }else{
                                    requireView().ivStoreHome.visibility = View.GONE
                                    requireView().ivTou.visibility = View.GONE

                                    requireView().scroView.visibility = View.VISIBLE
                                    requireView().llActShow.visibility = View.GONE
                                    requireView().llStoreLay.visibility = View.VISIBLE
                                    // isHave 1 shows ivAct with a title. Type 1 uses fixed text,
                                    // and the other types use adTitle.
                                    val isAct = obj.getInteger("isHave")
                                    if (isAct == 1){ // 自营非店铺
                                        requireView().ivAct.visibility = View.VISIBLE
                                        val types = obj.getInteger("adType")
                                        when(types){
                                            1 -> {//自营店铺排名
                                                requireView().tvTitle.text = "已得示例商城自有品牌商品额度，可查看排行榜进行兑换任意商品"
                                                requireView().tvTitle.tag = obj.getString("adSkipUrl")
                                                requireView().ivAct.setImageResource(R.mipmap.has_tran)
                                                requireView().ivAct.tag = 1
                                            }
                                            2 -> { //自营活动
                                                requireView().tvTitle.text = obj.getString("adTitle")
                                                requireView().tvTitle.tag = obj.getString("adSkipUrl")
                                                requireView().ivAct.setImageResource(R.mipmap.go_act)
                                                requireView().ivAct.tag = 0
                                            }
                                            3 -> { //预热活动
                                                requireView().tvTitle.text = obj.getString("adTitle")
                                                requireView().tvTitle.tag = obj.getString("adSkipUrl")
                                                requireView().ivAct.setImageResource(R.mipmap.has_start)
                                                requireView().ivAct.tag = 0
                                            }
                                            4 -> { //会员任务
                                                requireView().tvTitle.text = obj.getString("adTitle")
                                                requireView().tvTitle.tag = obj.getString("adSkipUrl")
                                                requireView().ivAct.setImageResource(R.mipmap.member_task)
                                                requireView().ivAct.tag = 0
                                            }
                                        }
                                    }else{ //隐藏
                                        // The tag is still set while ivAct is hidden, because the
                                        // ranking tap on rlPhLay reads ivAct.tag.
                                        requireView().ivAct.visibility = View.GONE
                                        val types = obj.getInteger("adType")
                                        when(types){
                                            1 -> {//自营店铺排名
                                                requireView().ivAct.setImageResource(R.mipmap.has_tran)
                                                requireView().ivAct.tag = 1
                                            }
                                            2 -> { //自营活动
                                                requireView().ivAct.setImageResource(R.mipmap.go_act)
                                                requireView().ivAct.tag = 0
                                            }
                                            3 -> { //预热活动
                                                requireView().ivAct.setImageResource(R.mipmap.has_start)
                                                requireView().ivAct.tag = 0
                                            }
                                            4 -> { //会员任务
                                                requireView().ivAct.setImageResource(R.mipmap.member_task)
                                                requireView().ivAct.tag = 0
                                            }
                                        }
                                    }
                                }
                                // When present, the logo loads into both the header image and the
                                // store-home icon.
                                obj.getString("logImgUrl")?.apply {
                                    ImgUtils.loadBannerHeadImgRadius(context,this,requireView().ivStoreImg)
                                    ImgUtils.loadNiceHeadRidus(context,this,requireView().ivStoreHome)
                                }
                                requireView().tvStoreName.text = obj.getString("shopName")
                                //存放菜单列表
                                obj.getJSONArray("menuData")?.toJavaList(IndexPublicBean::class.java)?.let {
                                    menuList?.clear()
                                    it?.forEachIndexed { index, item ->  //更多功能
                                        if (index > 2){ //只显示三个
                                            val sp = obj.getJSONArray("menuData")
                                            menuList?.add(
                                                IndexPublicBean(
                                                    sp[index].toString(),
                                                    JSONObject.parse(sp[index].toString()) as JSONObject
                                                )
                                                    .also { el ->
                                                        el?.mineType = 0
                                                    }
                                            )
                                            // Skips to the next item, as continue would in a loop.
                                            return@forEachIndexed
                                        }
                                        menuList?.add(item.also { ite ->
                                            ite.mineType = 1 //更多功能
                                        })
                                    }
                                    menuAdapter?.notifyDataSetChanged()
                                }
                                //存放banner
                                obj.getJSONArray("banner")?.toJavaList(AdBean::class.java)?.let {
                                    bannerList?.clear()
                                    bannerList?.addAll(it)
                                    bannerView?.setPages(bannerList) { BannerViewHolder() }//刷新banner
                                    //开始轮播
                                    if(bannerList?.size?:0 > 1){
                                        bannerView?.start()
                                    }
                                }
                                //存放店铺活动醒抬头
                                obj.getJSONArray("storeActList")?.toJavaList(AdBean::class.java)?.let {
                                    storeActList.clear()
                                    storeActList.addAll(it)
                                    shopHotAdapter?.notifyDataSetChanged()
                                }
                                //存放店铺商品列表
                                skuList.clear()
                                jsonArray?.let { skuList.addAll(JSONArray.parseArray(it.toString(),SkuBean::class.java)) }
                                storeProudctAdapter?.notifyDataSetChanged()

                                classList.clear()
                                jsonArray = obj.getJSONArray("storeTitleBarList")
                                jsonArray?.let {
                                    classList.addAll(JSONArray.parseArray(it.toString(),TitleBean::class.java))
                                }
                                // The store is taken from the first tab, or left empty when there
                                // are no tabs.
                                shopNo = if (classList.size > 0){
                                    classList[0].shopNo ?: ""
                                }else{
                                    ""
                                }
                                // When no tab will be selected, for example when storeTitleBarList
                                // is empty and index 0 is out of range, initTabButton causes no
                                // onTabSelected, so products are requested here with the shopNo
                                // just set and the current titleBarNo.
                                if (tabIndex !in classList.indices) requestListData()
                                //存放店铺列表
                                storeInfoList.clear()
                                // Feeds the store switch popup.
                                jsonArray = obj.getJSONArray("storeInfoList")
                                jsonArray?.let{ storeInfoList.addAll(JSONArray.parseArray(it.toString(),StoreInfoBean::class.java))}
                                // Tabs are rebuilt here. The tab at tabIndex is added as selected,
                                // so onTabSelected fires and requests that tab's first page.
                                initTabButton()
                            }
                        }
                    }
                }
            }
        })
    }


    // Both failure callbacks close the indicator and the loading dialog the same way, then show
    // the message as a toast, or an empty toast when the error is null.
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread { //切换到主线程
            // A failed list request still closes the refresh header or footer that pageIndex
            // points to, then steps a load-more page back.
            finishLoad()
            if (action == MyParms.STORE_HOMEPRODUCT && pageIndex > 1) pageIndex--
            Toast.makeText(activity?.applicationContext, error?: "", Toast.LENGTH_SHORT).show()
        }
    }

    // Same recovery as requestFailureData; mistake is not nullable, so it is shown as is.
    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread { //切换到主线程
            finishLoad()
            if (action == MyParms.STORE_HOMEPRODUCT && pageIndex > 1) pageIndex--
            Toast.makeText(activity?.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 关闭刷新，关闭弹框
     */
    fun finishLoad() {
        // Picks the indicator by pageIndex: page 1 comes from a refresh, tab, sort or store
        // change, and higher pages come from load-more. view?. makes this a no-op when a reply
        // arrives after the view is gone.
        if (pageIndex == 1){
            view?.sRefresh?.finishRefresh()
        }else {
            view?.bottomRefresh?.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 666 marks screens opened from here whose return should reload the home page with the
        // loading dialog.
        if (requestCode == 666){
            requestData(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the lists the adapters and carousel point at, so a recreated view starts from
        // empty data.
        requireView().appLay.removeOnOffsetChangedListener(this)
        bannerList?.clear()
        classList.clear()
        storeInfoList.clear()
        storeActList.clear()
        skuList.clear()
        menuList?.clear()
    }
}
