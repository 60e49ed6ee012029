/*
 * Drives a shop home screen made of a banner carousel, a horizontal menu, a flash-sale row with a
 * countdown, a group-buy list, promo images and a tabbed two-column product grid with
 * pull-to-refresh and paging. onActivityCreated sets up the adapters and listeners, then posts the
 * home-detail request. Its success handler refills every list in place, rebuilds the tabs,
 * restarts the banner and countdown, and then asks for the launch config. Later product pages come
 * from the list request keyed by tabIndex and pageIndex, and a failed page rolls pageIndex back.
 * Every request shares the global MyParms.maps, which each builder fills, posts and clears in
 * turn, while an AppBarLayout offset listener recolours the status bar and title from the tag of
 * the section scrolled under the header.
 */
package com.evnovo.jxih.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.act.LimitedKillActivity
import com.evnovo.jxih.activity.common.LotteryRecordActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.adapter.MenuIndexAdapter
import com.evnovo.jxih.adapter.PinAdapter
import com.evnovo.jxih.adapter.seckill.IndexSeckillAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.BoxDataBean
import com.evnovo.jxih.bean.BulletinBean
import com.evnovo.jxih.bean.CurtainBean
import com.evnovo.jxih.bean.HomeBannerBean
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.LimitTimeBean
import com.evnovo.jxih.bean.LottoPopBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.bean.skill.HomeSeckillBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.status.StatusBarHeightView
import com.evnovo.jxih.view.DragView
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.evnovo.jxih.view.MyHeaderView
import com.evnovo.jxih.view.banner.GlideRoundTransform
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class MarketSurpriseFragment : BaseImmerseFragment(), onRequestResultListener, View.OnClickListener, OnRefreshListener, OnLoadMoreListener
    , onAdapterAnyListener, MZBannerView.BannerPageClickListener, TabLayout.OnTabSelectedListener, AppBarLayout.OnOffsetChangedListener
    , OnDialogListener, ViewPager.OnPageChangeListener {

    // One-based page of the product grid. Page 1 makes the list handlers replace skuList and makes
    // finishRefreshOrDialo end a refresh; any higher page appends and ends a load-more.
    var pageIndex = 1
    // Found in onCreateView, then configured and started in onActivityCreated and started or
    // paused again in onResume and onPause.
    var indexPublicView: MZBannerView<IndexPublicBean>? = null
    // Menu items owned by MenuIndexAdapter. Like the other lists, it is created once in initData
    // and then cleared and refilled in place by requestSuccess, followed by notifyDataSetChanged.
    var menuList: ArrayList<IndexPublicBean>? = null
    // Tab definitions. The entry at tabIndex supplies the filter fields that requestList sends,
    // and an empty list makes list requests and load-more end at once.
    var classList: ArrayList<TitleBean>? = null
    // Product grid items. They accumulate across pages and are cleared only when a response
    // arrives with pageIndex 1.
    var skuList: ArrayList<SkuBean>? = null
    // Activity images behind ivLeft, ivTop and ivBottom, indexed 0, 1 and 2 by gridClikToActivity.
    var gridList: ArrayList<IndexPublicBean>? = null
    // Banner items. bannerPosition indexes into this list to pick the header background colour.
    var indexPublicList: ArrayList<IndexPublicBean>? = null
    var menuIndexAdapter: MenuIndexAdapter? = null
    var indexSeckillAdapter: IndexSeckillAdapter? = null
    var pinAdapter: PinAdapter? = null
    var goodsAdapter: GoodsAdapter? = null
    // Target of the ivQuality tap. It stays null until the home data parses, and until then a tap
    // only shows a toast.
    var homeBanner: HomeBannerBean? = null
    // Target of the ivActContent tap, with the same null handling as homeBanner.
    var bulletinBean: BulletinBean? = null
    // Treasure-box dialog data read by onDialogListener type 5.
    var boxBean: BoxDataBean? = null
    // Index of the banner page shown last. It is reset to 0 on each home load and read by the
    // offset-0 branch of onOffsetChanged.
    var bannerPosition = 0
    // Index of the selected tab in classList. onRefresh resets it to 0, and onTabSelected sets it
    // from the tab position.
    var tabIndex = 0
    // The single running countdown. timeCountDown cancels it before creating a replacement, and
    // onDestroyView cancels it as well.
    var downTimer: CountDownTimer? = null
    // Lucky-draw dialog data read by onDialogListener type 3.
    var lottoBean: LottoPopBean? = null
    // Flash-sale entries. The first one provides the countdown times and the id stored in the
    // llSikllLay and llKillTimeLay tags.
    var skillList: ArrayList<HomeSeckillBean.Seckill>? = null
    // Group-buy items shown by PinAdapter and looked up by adapter click type 3.
    var limitList: ArrayList<LimitTimeBean>? = null
    // Free-pass dialog data read by onDialogListener type 1.
    var curtainBean: CurtainBean? = null
    var isCurtain = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val v = inflater.inflate(R.layout.fragment_index_view, container, false)
        // The banner view is cached here so that onActivityCreated can configure it before any
        // data arrives.
        initView(v)
        return v
    }

    private fun initView(view: View?) {
        indexPublicView = view?.findViewById(R.id.indexPublicView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The banner advances automatically every 5000 ms.
        indexPublicView?.setDelayedTime(5000)
        indexPublicView?.setIndicatorRes(R.drawable.zy_rb_normal_shape, R.drawable.zy_rb_checked_shape)
        // The order matters: adapters and lists must exist before listeners fire or the home
        // response arrives, so requestHomeData comes last.
        initView()
        initData()
        initListener()
        requestHomeData()
    }

    // Posts the home-detail request with displayType 2. isShow is false on pull-to-refresh,
    // because the refresh header already shows progress there.
    private fun requestHomeData(isShow: Boolean = true) {
        MyParms.maps["displayType"] = 2
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.SHOPHOME_DETAIL, MyParms.maps, this)
        // The shared map is cleared right after posting, so the next request does not inherit
        // these keys.
        MyParms.maps.clear()

        if (isShow) showLoadDialog()
    }

    // Posts one page of products for the tab at tabIndex. If there are no tabs, it only ends the
    // refresh or load-more indicator and returns.
    private fun requestList(isShow: Boolean = false) {
        if (classList == null || classList!!.size == 0) {
            finishRefreshOrDialo()
            return
        }
        // Any missing filter field is sent as an empty string. tabIndex must lie inside classList,
        // otherwise the indexing throws.
        MyParms.maps["titlebarNo"] = classList!![tabIndex]?.titlebarNo?:""
        MyParms.maps["productType"] = classList!!.get(tabIndex)?.productType?:""
        MyParms.maps["productTypeCategory"] = classList!![tabIndex]?.productTypeCategory?:""
        MyParms.maps["productTypeBrand"] = classList!![tabIndex]?.productTypeBrand?:""
        MyParms.maps["productTypeLabel"] = classList!!.get(tabIndex)?.productTypeLabel?:""
        // The page map from getPageMap gets pageNum overwritten with the current pageIndex.
        MyParms.maps["page"] = PublicTools.tools.getPageMap().apply {
            put("pageNum", pageIndex)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.HOME_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    // Asks for the floating free-pass data with terminal 5. It is called only after the first page
    // of the first tab loads.
    internal fun requestCurtain() {
        MyParms.maps["terminal"] = 5
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.SUSPEND_SHOW, MyParms.maps, this)
        MyParms.maps.clear()
    }

    // Asks for the launch advert configuration. It is called at the end of each successful
    // home-detail load.
    internal fun showAd() {
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.LAUNCH_CONFIG, MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun initView() {

    }

    // This fragment is the click listener for every header view, and onClick tells them apart by
    // view id.
    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivTop).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBottom).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivToTop).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivActContent).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
        // Page changes reach onPageSelected, which recolours the header for the new banner.
        indexPublicView?.addPageChangeLisnter(this)
        requireView().findViewById<LinearLayout>(R.id.llGroupWork).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llSikllLay).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivQuality).setOnClickListener(this)
        // Tapping the draggable gift view opens the lottery record screen.
        requireView().findViewById<DragView>(R.id.dragToGift).setOnDragViewListener(object : DragView.onDragClickListener{
            override fun onDragClick() {
               startActivity(Intent(activity,LotteryRecordActivity::class.java))
            }

        })
    }

    // Creates the empty lists before the adapters, so each adapter is built on the same list
    // instance that requestSuccess later refills. It then sets up four recyclers: a horizontal
    // menu, a horizontal flash-sale row, a vertical group-buy list and a two-column product grid.
    override fun initData() {
        classList = ArrayList()
        skuList = ArrayList()
        gridList = ArrayList()
        indexPublicList = ArrayList()
        menuList = ArrayList()
        // Every adapter reports taps to onAdapterViewClick, which uses data1 to tell the sources
        // apart.
        menuIndexAdapter = MenuIndexAdapter(activity!!,menuList).also {
            it.setAdapterClickListener(this)
        }
        val menuManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvMenuList).apply {
            this.layoutManager = menuManager
            addItemDecoration(GridSpaceItemDecoration(5,0,0))
            adapter = menuIndexAdapter
        }

        skillList = ArrayList()
        indexSeckillAdapter = IndexSeckillAdapter(activity!!,skillList).also {
            it.setAdapterClickListener(this)
        }
        val skillManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvSeckillList).apply {
            this.layoutManager = skillManager
            addItemDecoration(GridSpaceItemDecoration(4,0,0))
            adapter = indexSeckillAdapter
        }

        limitList = ArrayList()
        pinAdapter = PinAdapter(activity!!,limitList).also {
            it.setAdapterClickListener(this)
        }
        val pinManager = LinearLayoutManager(activity)
        pinManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rvPinList).apply {
            layoutManager = pinManager
            adapter = pinAdapter
        }
        goodsAdapter = GoodsAdapter(activity!!,skuList).also {
            it.setAdapterClickListener(this)
        }
        val gridManager = GridLayoutManager(activity,2)
        requireView().findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = gridManager
            addItemDecoration(GridSpaceItemDecoration(2,10,10))
            adapter = goodsAdapter
        }
    }

    // A pull-to-refresh goes back to page 1 and the first tab and reloads the whole home payload,
    // not just the product list. finishRefreshOrDialo then sees page 1 and ends the refresh.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        tabIndex = 0
        requestHomeData(false)
    }

    // Without tabs there is nothing to page, so the indicator is closed and pageIndex stays
    // unchanged.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (classList == null || classList!!.size == 0) {
            finishRefreshOrDialo()
            return
        }
        // pageIndex is raised before the request. A failed HOME_LIST lowers it again, so after
        // page 3 fails the next load-more asks for page 3 again.
        pageIndex++
        requestList()
    }

    // Adds up the heights of the header sections, counting hidden ones as 0 so their bands
    // collapse, and colours the status bar and title from the tag of the section that the scroll
    // offset falls in, defaulting to #fcfcfc.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val bound1 = if (requireView().findViewById<View>(R.id.bannerBgView).visibility == View.VISIBLE) requireView().findViewById<View>(R.id.bannerBgView).height else 0
        val bound2 = if (requireView().findViewById<View>(R.id.menuView).visibility == View.VISIBLE) requireView().findViewById<View>(R.id.menuView).height else 0
        val bound5 = if (requireView().findViewById<RecyclerView>(R.id.rvMenuList).visibility == View.VISIBLE) requireView().findViewById<RecyclerView>(R.id.rvMenuList).height else 0
        val bound6 = if (requireView().findViewById<ImageView>(R.id.ivQuality).visibility == View.VISIBLE) requireView().findViewById<ImageView>(R.id.ivQuality).height else 0
        val bound7 = if (requireView().findViewById<ImageView>(R.id.ivActContent).visibility == View.VISIBLE) requireView().findViewById<ImageView>(R.id.ivActContent).height else 0
        val bound8 = if (requireView().findViewById<LinearLayout>(R.id.llSikllLay).visibility == View.VISIBLE) requireView().findViewById<LinearLayout>(R.id.llSikllLay).height else 0
        val bound9 = if (requireView().findViewById<LinearLayout>(R.id.llGridLay).visibility == View.VISIBLE) requireView().findViewById<LinearLayout>(R.id.llGridLay).height else 0
        val bound10 = if (requireView().findViewById<LinearLayout>(R.id.llGroupWork).visibility == View.VISIBLE) requireView().findViewById<LinearLayout>(R.id.llGroupWork).height else 0
        // Cumulative bottoms of the sections, in order: banner, menu and menu list (bound3),
        // quality image (bound4), bulletin image (bound11), flash sale (bound12), grid (bound13)
        // and group-buy (bound14).
        var bound3 = bound1 + bound2 + bound5
        var bound4 = bound3 + bound6
        var bound11 = bound4 + bound7
        var bound12 = bound11 + bound8
        var bound13 = bound12 + bound9
        var bound14 = bound13 + bound10
        // AppBarLayout reports offsets as negative values while collapsing, so the absolute value
        // measures the scroll distance.
        var verticalOffset = Math.abs(verticalOffset)
        // The back-to-top button appears from 500 px down. It is hidden again only in the offset-0
        // branch, so between 1 and 499 px it keeps its current state.
        if (verticalOffset >= 500)
            requireView().findViewById<ImageView>(R.id.ivToTop).visibility = View.VISIBLE
        // The first matching branch wins. Each band stops 3 px short of the next bottom. For
        // example, with bound1 400, bound2 0 and bound5 200, bound3 is 600. An offset of 450 falls
        // in 400..597 and uses the menu-list tag, while offsets 598 and 599 match no branch and
        // leave the colours as they were.
        when{
            verticalOffset in bound1 .. bound3 - 3 ->{
                requireView().findViewById<RecyclerView>(R.id.rvMenuList).let {
                    //轮播图未展示-显示Rv
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }
            verticalOffset in bound3 .. bound4 - 3 ->{
                requireView().findViewById<ImageView>(R.id.ivQuality).let {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }
            verticalOffset in bound4 .. bound11 - 3 -> {
                requireView().findViewById<ImageView>(R.id.ivActContent).let {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }
            // From here on, `until` excludes the band's upper value as well, so each band ends one
            // pixel earlier than the first three do.
            verticalOffset in bound11 until bound12 - 3 -> {//全容秒杀展示
                requireView().findViewById<LinearLayout>(R.id.llSikllLay).let {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }

            verticalOffset in bound12 until bound13 - 3 -> {
                requireView().findViewById<LinearLayout>(R.id.llGridLay).let {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }
            verticalOffset in bound13 until bound14 - 3 -> {
                requireView().findViewById<LinearLayout>(R.id.llGroupWork).let {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("${it.tag}","#fcfcfc"))
                }
            }
            // Past the group-buy block the tab strip is at the top. Without a tab tag, all four
            // header views turn #fcfcfc; with a tag, only the status bar and title take the tag
            // colour.
            verticalOffset >= bound14 - 3 -> {//tablayout显示
                //组销拼团滑动后——白色
                val tag = requireView().findViewById<TabLayout>(R.id.tabLay).tag
                if (tag == null) {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("#fcfcfc","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("#fcfcfc","#fcfcfc"))
                    requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.strToHextColor("#fcfcfc","#fcfcfc"))
                    requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(PublicTools.tools.strToHextColor("#fcfcfc","#fcfcfc"))
                }
                else {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("$tag","#fcfcfc"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("$tag","#fcfcfc"))
                }
            }
            // This branch is reached only when no earlier band contains 0. For example, if the
            // banner background is hidden, bound1 is 0 and the first band matches an offset of 0
            // instead.
            verticalOffset == 0 -> {
                requireView().findViewById<ImageView>(R.id.ivToTop).visibility = View.INVISIBLE
                //与Banner背景颜色一至
                if (indexPublicList == null) {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                    requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                    requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                }
                else if (indexPublicList!!.size > 0) {
                    // The header uses the current banner's colour only if at least one banner has
                    // bgCls. Otherwise it uses the fixed fallback colour.
                    if (indexPublicList!!.filter { !TextUtils.isEmpty(it.bgCls) }.isNotEmpty()) {
                        // Guards bannerPosition against a list that shrank after the last page
                        // change.
                        if (bannerPosition >= 0 && bannerPosition <= indexPublicList!!.size -1) {
                            val bgCls = indexPublicList?.getOrNull(bannerPosition)?.bgCls?:"#DBB0AF"
                            requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                            requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                            requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                            requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                        }
                    } else {
                        requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                        requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                        requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))
                        requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(PublicTools.tools.strToHextColor("#DBB0AF","#DBB0AF"))}
                }
            }
        }

    }

    // Records the page for the offset-0 branch and recolours the header to that banner's bgCls. A
    // banner without bgCls passes an empty string along with the fallback colour.
    override fun onPageSelected(position: Int) {
        indexPublicList?.let {
            if (position <= it.size -1) {
                bannerPosition = position
                val bgCls = it[position]?.bgCls?:""
                requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
                requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(PublicTools.tools.strToHextColor(bgCls,"#DBB0AF"))
            }
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    // Switching tabs scrolls back to the top and restarts paging at page 1 for the new tab,
    // without a loading dialog.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        requireView().findViewById<NestedScrollView>(R.id.scroView).scrollTo(0,0)
        pageIndex = 1
        tabIndex = tab?.position?:0
        requestList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    // data1 selects the source: 1 is a menu item, 2 a product, 3 a group-buy item and 4 the
    // flash-sale timer. A non-Int data1 or an index outside the list throws and is caught and
    // printed.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when(data1 as Int){
                1 -> {
                    val bean = menuList?.get(postion)
                    if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,bean?.skipType?:0,bean?.skipValue?:"")
                }
                3 -> {
                    val bean = limitList?.get(postion)
                    // A group-buy tap always navigates with skip type 3 and the item's spuNo.
                    if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,3,bean?.spuNo?:"")
                }
                2 -> {
                    val spuNo = skuList?.get(postion)?.spuNo?:""
                    if (activity != null) ClickToTarget.tools.listClickToTarget(activity!!,spuNo)
                }

                4 -> {
                    // The tag holds the first flash-sale seckillNo, or an empty string. The
                    // template turns a null tag into the text "null".
                    val info = requireView().findViewById<LinearLayout>(R.id.llKillTimeLay).tag
                    startActivity(Intent(activity!!,LimitedKillActivity::class.java).apply {
                        putExtra(MyParms.PARAMS,"$info")
                    })
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // data1 names the dialog: 1 is free pass, 2 is a suspended prompt, 3 is the lucky draw and 5
    // is the treasure box. position 1 means the user accepted and navigates; any other position
    // posts a close report.
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when(data1 as Int){
                1->{
                    // With no free-pass data, both buttons do nothing.
                    if (curtainBean != null) {
                        if (position == 1) {
                            if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,curtainBean?.skipType?:0,curtainBean?.skipValue?:"")
                        }
                        else {
                            MyParms.maps["terminal"] = 5
                            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
                            HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.MAINTENANCE,MyParms.maps,this)
                            MyParms.maps.clear()
                        }
                    }
                }
                // This type always reports to SUSPEND_MAINTENANCE with closePromptType 1, whatever
                // the position.
                2->{
                    MyParms.maps["terminal"] = 5
                    MyParms.maps["closePromptType"] = 1
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.SUSPEND_MAINTENANCE,MyParms.maps,this)
                    MyParms.maps.clear()
                }
                3->{//幸运弹窗
                    if (position == 1) {
                        if (lottoBean == null) {
                            activity?.applicationContext?.let {
                                Toast.makeText(it,"请稍后再试",Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,lottoBean?.skipType?:0,lottoBean?.skipValue?:"")
                        }
                    }else {
                        MyParms.maps["terminal"] = 5
                        MyParms.maps["closePromptType"] = 2
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.MAINTENANCE,MyParms.maps,this)
                        MyParms.maps.clear()
                    }
                }
                5 ->{
                    if (position == 1) {
                        if (boxBean == null) {
                            activity?.applicationContext?.let {
                                Toast.makeText(it,"请稍后再试",Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,boxBean?.skipType?:0,boxBean?.skipValue?:"")
                        }
                    } else {
                        MyParms.maps["terminal"] = 5
                        MyParms.maps["closePromptType"] = 3
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(activity!!, MyParms.MAINTENANCE,MyParms.maps,this)
                        MyParms.maps.clear()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Ignores positions outside the banner list. A missing skip type defaults to 0 and a missing
    // value to an empty string.
    override fun onPageClick(view: View?, position: Int) {
           if (indexPublicList == null || position >= indexPublicList!!.size) return
           val item = indexPublicList?.getOrNull(position)
           if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,item?.skipType?:0,item?.skipValue?:"")
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvSearch -> startActivity(Intent(activity,SearchActivity::class.java))
            R.id.ivLeft -> gridClikToActivity(0)
            R.id.ivTop -> gridClikToActivity(1)
            R.id.ivBottom -> gridClikToActivity(2)
            // The app bar is expanded and the inner scroll view reset, because both must move for
            // the page to return fully to the top.
            R.id.ivToTop -> {
                requireView().findViewById<AppBarLayout>(R.id.abLay).setExpanded(true)
                requireView().findViewById<NestedScrollView>(R.id.scroView).scrollTo(0,0)
            }
            // This tap and the bulletin tap below show a retry toast until the home data has
            // parsed the matching bean.
            R.id.ivQuality -> {
                if (homeBanner == null) {
                    Toast.makeText(activity?.applicationContext,"稍后重试",Toast.LENGTH_SHORT).show()
                }
                else {
                    if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,homeBanner?.skipType?:0,homeBanner?.skipValue?:"")
                }
            }
            R.id.ivActContent -> {
                if (bulletinBean == null) {
                    Toast.makeText(activity?.applicationContext,"稍后重试",Toast.LENGTH_SHORT).show()
                }
                else {
                    if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,bulletinBean?.skipType?:0,bulletinBean?.skipValue?:"")
                }
            }
            // Opens the flash-sale screen with the same seckillNo tag used by adapter click type
            // 4.
            R.id.llSikllLay -> {
                val spuNo = requireView().findViewById<LinearLayout>(R.id.llKillTimeLay).tag
                startActivity(Intent(activity!!,LimitedKillActivity::class.java).apply {
                    putExtra(MyParms.PARAMS,"$spuNo")
                })
            }
        }
    }

    // The three grid images use indexes 0, 1 and 2, so taps are ignored until at least three
    // activity items have loaded.
    private fun gridClikToActivity(pos:Int){
        if (gridList == null || gridList!!.size < 3) return
        val item = gridList!!.getOrNull(pos)
        if (activity != null) ClickToTarget.tools.clickToActivity(activity!!,item?.skipType?:0,item?.skipValue?:"")
    }

    // Rebuilds the tab strip from classList, selecting the tab at tabIndex. Old tabs are removed
    // first so repeated loads do not stack duplicates.
    internal fun initTabButton() {
        requireView().findViewById<TabLayout>(R.id.tabLay).removeAllTabs()
        classList?.let {
            for ((i,item) in it.withIndex()) {
                val tab = requireView().findViewById<TabLayout>(R.id.tabLay).newTab()
                tab.text = item.codName
                requireView().findViewById<TabLayout>(R.id.tabLay).addTab(tab,i,tabIndex == i)
            }
        }
    }

    // Replaces any running timer with one that ticks every second and shows the remaining time as
    // hours, minutes and seconds, dropping whole days. For example, 90061000 ms leaves 3661000
    // after the day modulo, which shows as 01:01:01.
    internal fun timeCountDown(differValue: Long) {
        downTimer?.cancel()
        downTimer = object :CountDownTimer(differValue,1000){
            override fun onTick(millisUntilFinished: Long) {
                val ms = millisUntilFinished % (24 * 60 * 60 * 1000)
                val h = ms / (60 * 60 * 1000)
                val mss = ms - h * (60 * 60 * 1000)
                val m = mss / (60 * 1000)
                val s = (mss - m * (60 * 1000)) / 1000
                // Values below 10 get a leading zero. onTick uses requireView, so the timer must
                // be cancelled before the view is gone.
                requireView().findViewById<TextView>(R.id.tvHour).text = String.format("%s",if (h < 10) "0$h" else h)
                requireView().findViewById<TextView>(R.id.tvMinute).text = String.format("%s",if (m < 10) "0$m" else m)
                requireView().findViewById<TextView>(R.id.tvSecond).text = String.format("%s",if (s < 10) "0$s" else s)
            }

            override fun onFinish() {

            }
        }
        downTimer?.start()
    }

    //广告Banner控制
    inner class BannerViewHolder : MZViewHolder<IndexPublicBean> {
        /**
         * Set by createView for each page and filled by onBind. If createView has not run, onBind
         * does nothing.
         */
        private var mImageView: ImageView? = null

        override fun createView(context: Context): View {
            // 返回页面布局
            val view = LayoutInflater.from(context).inflate(R.layout.banner_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: IndexPublicBean) {
            // 数据绑定
            mImageView?.let {
                // Loads the banner image with rounded corners and caches it on disk. The
                // placeholder is shown when loading fails or the image URL is null.
                Glide.with(context)
                    .load(data.img)
                    .transform(GlideRoundTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_image_3)
                    .fallback(R.mipmap.ic_image_3)
                    .into(it)
            }
        }
    }


    // Stops autoplay and detaches the offset listener. onResume attaches it again, so pause and
    // resume never register it twice.
    override fun onPause() {
        super.onPause()
        indexPublicView?.pause()
        requireView().findViewById<AppBarLayout>(R.id.abLay).removeOnOffsetChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        // A single banner does not autoplay. In both branches the offset listener is attached
        // again.
        if (indexPublicList != null && indexPublicList!!.size == 1) {
            indexPublicView?.pause()
            requireView().findViewById<AppBarLayout>(R.id.abLay).addOnOffsetChangedListener(this)
        } else {
            indexPublicView?.start()
            requireView().findViewById<AppBarLayout>(R.id.abLay).addOnOffsetChangedListener(this)
        }
    }

    // Clears the banner list and cancels the countdown so ticks stop writing to a view that no
    // longer exists.
    override fun onDestroyView() {
        super.onDestroyView()
        indexPublicList?.clear()
        downTimer?.cancel()
        if (lottoBean != null) {
        }
        if (menuList != null) {
        }
        if (classList != null) {
        }
        if (skuList != null) {
        }
        if (gridList != null) {
        }
        if (limitList != null) {
        }
        if (skillList != null) {
        }

    }

    // Handles each response on the UI thread, because every branch touches views or adapters. In
    // the home branch, each section parses on its own, and a parse failure gives null, which
    // leaves that list empty after its clear.
    override fun requestSuccess(action: String, body: JSONObject?) {
        activity?.runOnUiThread {
            when(action){
                MyParms.SHOPHOME_DETAIL -> {
                    val bdObject = body?.getJSONObject("body")
                    // carouselList is parsed as a single object here, which feeds the ivQuality
                    // tap.
                    homeBanner = try {
                        PublicTools.tools.parsObject(bdObject?.getString("carouselList"),HomeBannerBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    bulletinBean = try {
                        PublicTools.tools.parsObject(bdObject?.getString("bulletinResponse"),BulletinBean::class.java)
                    } catch (e: Exception) {
                        null
                    }

                    //秒杀商品
                    val seckillList = try {
                        PublicTools.tools.parsArray(bdObject?.getString("seckillList"), HomeSeckillBean.Seckill::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    skillList?.clear()
                    seckillList?.forEach { if (it != null) skillList?.add(it) }
                    indexSeckillAdapter?.notifyDataSetChanged()

                    val titelList = try {
                        PublicTools.tools.parsArray(bdObject?.getString("titelList"),TitleBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    classList?.clear()
                    titelList?.forEach { if (it != null) classList?.add(it) }
                    // The tabs are rebuilt right after classList is refilled, so the tab positions
                    // match classList indexes.
                    initTabButton()

                    //一级菜单
                    val menus = try {
                        PublicTools.tools.parsArray(bdObject?.getString("menuList"),IndexPublicBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    menuList?.clear()
                    menus?.forEach { if (it != null) menuList?.add(it) }
                    menuIndexAdapter?.notifyDataSetChanged()

                    //商品列表
                    val products = try {
                        PublicTools.tools.parsArray(bdObject?.getString("productList"),SkuBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Products replace the grid only on page 1, which refresh guarantees, and are
                    // appended otherwise.
                    if (pageIndex == 1) skuList?.clear()
                    products?.forEach { if (it != null) skuList?.add(it) }
                    goodsAdapter?.notifyDataSetChanged()

                    //九宫格
                    val grids = try {
                        PublicTools.tools.parsArray(
                            bdObject?.getString("activityInfoList"),
                            IndexPublicBean::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                    gridList?.clear()
                    grids?.forEach { if (it != null) gridList?.add(it) }

                    //首页轮播
                    val banners = try {
                        PublicTools.tools.parsArray(bdObject?.getString("focusList"),IndexPublicBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    indexPublicList?.clear()
                    banners?.forEach { if (it != null) indexPublicList?.add(it) }
                    // The position is reset together with the new list so that bannerPosition
                    // never points past it.
                    bannerPosition = 0
                    indexPublicView?.setDatas(indexPublicList,object : MZHolderCreator<BannerViewHolder> {
                        override fun createViewHolder(): BannerViewHolder {
                            return BannerViewHolder()
                        }
                    })
                    indexPublicView?.setBannerPageClickListener(this)
                    indexPublicView?.start()

                    //拼团
                    val groups = try {
                        PublicTools.tools.parsArray(bdObject?.getString("groupList"),LimitTimeBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    limitList?.clear()
                    groups?.forEach { if (it != null) limitList?.add(it) }
                    pinAdapter?.notifyDataSetChanged()

                    //弹窗
                    val dialogObject = bdObject?.getJSONObject("boboboDialogVos")
                    curtainBean = try {
                        PublicTools.tools.parsObject(dialogObject?.getString("FreePassDlg"),CurtainBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    lottoBean = try {
                        PublicTools.tools.parsObject(dialogObject?.getString("luckDrawDlg"),LottoPopBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    boxBean = try {
                        PublicTools.tools.parsObject(dialogObject?.getString("treasureBoxDlg"),BoxDataBean::class.java)
                    } catch (e: Exception) {
                        null
                    }

                    // The first flash-sale entry sets the tags used by taps. If it is absent, the
                    // timer tag becomes an empty string.
                    val seckillBean = skillList?.getOrNull(0)
                    if (seckillBean != null) {
                        requireView().findViewById<LinearLayout>(R.id.llSikllLay).tag = seckillBean.seckillNo
                        requireView().findViewById<LinearLayout>(R.id.llKillTimeLay).tag = seckillBean.seckillNo
                        try {
                            //倒计时：未开始时到开始，进行中时到结束
                            val waitTime = seckillBean.startTime!!.toLong() - System.currentTimeMillis()
                            val endTime = seckillBean.endTime!!.toLong() - System.currentTimeMillis()
                            if (waitTime > 0) {
                                timeCountDown(waitTime)
                            } else if (endTime > 0){
                                timeCountDown(endTime)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else requireView().findViewById<LinearLayout>(R.id.llKillTimeLay).tag = ""

                    // The indicator is closed before the launch config request goes out.
                    finishRefreshOrDialo()
                    showAd()
                }

                // A product page for the current tab. A page-1 response replaces the grid, and the
                // free-pass request follows only for the first tab's first page.
                MyParms.HOME_LIST -> {
                    val bd = body?.getJSONObject("body")
                    val products = try {
                        PublicTools.tools.parsArray(bd?.getString("productList"), SkuBean::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (pageIndex == 1) skuList?.clear()
                    products?.forEach { if (it != null) skuList?.add(it) }
                    goodsAdapter?.notifyDataSetChanged()
                    finishRefreshOrDialo()
                    if (tabIndex == 0 && pageIndex == 1) requestCurtain()
                }

                MyParms.LAUNCH_CONFIG -> {
                    val jsbd  = body?.getJSONObject("body")
                    val conBean = try {
                        // The launch config carries date fields in the given pattern, and its
                        // advert screen opens only when parsing succeeds and an activity exists.
                        PublicTools.tools.parsObject(jsbd?.getString("launchConfig"),CurtainBean::class.java,"yyyy-MM-dd HH:mm:ss")
                    } catch (e: Exception) {
                        null
                    }
                    if (conBean != null && activity != null) PublicTools.tools.showADActivity(activity!!,conBean)
                }

                // Free-pass display data is handed to RequestSuccessTask together with this
                // fragment.
                MyParms.SUSPEND_SHOW -> RequestSuccessTask(this, action, body).run()
            }
        }
    }

    // Closes the indicator and undoes the load-more page increment for list requests, so the same
    // page is asked for again. The server's error text is shown as a toast.
    override fun requestFailureData(action: String, error: String?) {
        activity?.runOnUiThread {
            finishRefreshOrDialo()
            if (action == MyParms.HOME_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(activity?.applicationContext, error, Toast.LENGTH_SHORT).show()
        }
    }

    // Network faults are handled the same way as failures.
    override fun requestFault(action: String, mistake: String) {
        activity?.runOnUiThread {
            finishRefreshOrDialo()
            if (action == MyParms.HOME_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(activity?.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    // Ends whichever indicator belongs to the current page and dismisses the loading dialog. It
    // reads the nullable view, so it does nothing on the layout when no view exists.
    internal fun finishRefreshOrDialo() {
        if (pageIndex == 1) {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        }
        disLoadDialog()
    }

}
