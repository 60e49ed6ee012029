/*
 * Runs the shop home screen: it loads the home payload (banner slides, navigation menu, a
 * three-image grid, tab titles and curtain data), builds tabs from it, and then loads a paged
 * goods list for the selected tab. Every request fills the shared MyParms.maps, posts it with this
 * fragment as listener, and clears it, and every reply comes back through requestSuccess,
 * requestFailureData or requestFault, which switch on the action name on the UI thread. pageIndex
 * and tabIndex hold the paging position used by requestList and finishRefreshOrDialo. Taps on the
 * menu, goods, banner, grid and curtain dialog all end in clickToActivity, which picks a screen by
 * skip type. The selected banner page sets bgColor, and the app bar offset fades the header by it.
 */
package com.evnovo.jxih.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.act.IconToHotActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductClassifyActivity
import com.evnovo.jxih.activity.deatils.ProductsDetailsActivity
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.activity.act.SelfOwnedGoodsActivity
import com.evnovo.jxih.activity.deatils.SelfOwnedGoodsDetailsActivity
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.adapter.MenuIndexAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.CurtainBean
import com.evnovo.jxih.bean.IndexPublicBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.TitleBean
import com.evnovo.jxih.dialog.ActivityDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.tools.status.StatusBarHeightView
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.evnovo.jxih.view.MyHeaderView
import com.evnovo.jxih.view.banner.GlideRoundTransform
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlin.math.abs

class IndexFragment : BaseImmerseFragment(), onRequestResultListener,
    View.OnClickListener,
    OnRefreshListener,
    OnLoadMoreListener, onAdapterAnyListener, MZBannerView.BannerPageClickListener,
    TabLayout.OnTabSelectedListener, AppBarLayout.OnOffsetChangedListener, OnDialogListener,
    ViewPager.OnPageChangeListener {
    /**
     * Banner whose pages are always indexPublicList; it is never left empty, because one blank
     * IndexPublicBean stands in when no slides arrive.
     */
    var indexPublicView: MZBannerView<IndexPublicBean>? = null
    var indexPublicList: ArrayList<IndexPublicBean>? = null
    var menuIndexAdapter: MenuIndexAdapter? = null
    var goodsAdapter: GoodsAdapter? = null

    /**
     * Page number for HOME_LIST, starting at 1; it is also the test finishRefreshOrDialo uses to
     * choose between ending a refresh and ending a load-more.
     */
    var pageIndex = 1
    /**
     * Index into classList of the tab whose goods are shown; initTabButton uses it to decide which
     * rebuilt tab to select.
     */
    var tabIndex = 0

    var classList: ArrayList<TitleBean>? = null
    var menuList: ArrayList<IndexPublicBean>? = null
    var skuList: ArrayList<SkuBean>? = null
    var gridList: ArrayList<IndexPublicBean>? = null

    /**
     * Colour used by the header views; it starts from a resource in initData and is replaced by
     * the selected banner page's bgCls.
     */
    var bgColor: Int? = null
    /**
     * Stays true until the curtain dialog has been shown once, so later home reloads stop parsing
     * curtainData and asking SUSPEND_SHOW.
     */
    var isCurtain = true
    var curtainBean: CurtainBean? = null

    var load = 0

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View {
        val homeView = inflater.inflate(R.layout.fragment_index_view, container, false)

        initView(homeView)
        return homeView
    }

    private fun initView(homeView: View) {
        // Looked up here, before onActivityCreated, so the banner delay can be set there before
        // any pages are given to it.
        indexPublicView = homeView.findViewById(R.id.bannerView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Sets the banner's delay before initData hands it its first pages.
        indexPublicView?.setDelayedTime(5000)
        initView()
        initData()
        initListener()
        // Runs last, so lists, adapters and listeners exist before any reply reaches
        // requestSuccess.
        requestHomeData()
    }

    override fun initView() {
    }

    private fun requestHomeData(isShow: Boolean = true) {
        // The shared map is cleared after each post below, so only these keys are meant to go with
        // the home request.
        MyParms.maps["displayType"] = 2
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(activity!!,MyParms.SHOPHOME_DETAIL,
            MyParms.maps, this)
        MyParms.maps.clear()

        // Pull-to-refresh passes false here, so the refresh header alone shows progress and no
        // load dialog is opened.
        if (isShow)
            showLoadDialog()
    }

    private fun requestList(isShow: Boolean = false) {
        // With no tabs there is nothing to query, so the refresh or load-more spinner is stopped
        // right away.
        if (classList == null || classList!!.size == 0) {
            finishRefreshOrDialo();
            return
        }

        // Every filter value comes from the tab at tabIndex; a missing value is sent as an empty
        // string.
        MyParms.maps["titlebarNo"] = classList?.get(tabIndex)?.titlebarNo ?: ""
        MyParms.maps["productType"] = classList?.get(tabIndex)?.productType ?: ""
        MyParms.maps["productTypeCategory"] = classList?.get(tabIndex)?.productTypeCategory ?: ""
        MyParms.maps["productTypeBrand"] = classList?.get(tabIndex)?.productTypeBrand ?: ""
        MyParms.maps["productTypeLabel"] = classList?.get(tabIndex)?.productTypeLabel ?: ""

        val pageMap = PublicTools.tools.getPageMap()
        // Only pageNum is set on the map from getPageMap; its other entries are used as they come.
        pageMap["pageNum"] = pageIndex
        MyParms.maps["page"] = pageMap

        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)

        HttpRequest.getHttpRequest().postJsonRequest(activity!!,MyParms.HOME_LIST,
            MyParms.maps, this)
        MyParms.maps.clear()

        // Defaults to false, so tab switches and load-more requests open no load dialog.
        if (isShow)
            showLoadDialog()
    }

    /**
     * Asks the server whether the curtain dialog should show; the reply is handled in the
     * SUSPEND_SHOW branch of requestSuccess.
     */
    internal fun requestCurtain() {
        MyParms.maps["terminal"] = 5
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)

        HttpRequest.getHttpRequest().postJsonRequest(activity!!,MyParms.SUSPEND_SHOW,
                MyParms.maps, this)
        MyParms.maps.clear()
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)

        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivTop).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBottom).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivToTop).setOnClickListener(this)

        indexPublicView?.setBannerPageClickListener(this)
        requireView().findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
        indexPublicView?.addPageChangeLisnter(this)
    }

    override fun initData() {
        // Gives onOffsetChanged a colour to fade before any banner page has been selected.
        bgColor = resources.getColor(R.color.zong_db)

        classList = ArrayList()
        skuList = ArrayList()
        gridList = ArrayList()

        indexPublicList = ArrayList()
        // One blank page keeps the banner non-empty until the home reply brings the real slides.
        indexPublicList!!.add(IndexPublicBean())
        indexPublicView?.setPages(indexPublicList) { BannerViewHolder() }

        menuList = ArrayList()
        // menuList is the list requestSuccess later clears and refills before notifying this
        // adapter.
        menuIndexAdapter = MenuIndexAdapter(activity!!, menuList)
        menuIndexAdapter?.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMenuList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvMenuList).addItemDecoration(
            GridSpaceItemDecoration(
                5,
                0,
                0
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rvMenuList).adapter = menuIndexAdapter

        // skuList is the list the HOME_LIST reply clears or appends to before notifying this
        // adapter; the grid shows two columns.
        goodsAdapter = GoodsAdapter(activity!!, skuList)
        goodsAdapter?.setAdapterClickListener(this)
        val manager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
            GridSpaceItemDecoration(
                2,
                10,
                10
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = goodsAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting tabIndex to 0 makes initTabButton select the first tab once the home reply
        // arrives, which reloads page 1 of its goods.
        pageIndex = 1
        tabIndex = 0

        requestHomeData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (classList == null || classList!!.size == 0) {
            finishRefreshOrDialo();
            return
        }

        // The page is raised before the request; an empty page or a failed request lowers it
        // again, so the next load-more asks for the same page.
        pageIndex++
        requestList()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (bgColor != null) {
            // f is the share of the scroll range used, and abs(f - 1) runs from 1 when expanded to
            // 0 when collapsed. For a range of 300 and an offset of -150, f is 0.5, so 0.5 is
            // passed with bgColor. A null app bar gives a range of 1.
            val f = Math.abs(verticalOffset * 1.0f) / (appBarLayout?.totalScrollRange ?: 1)
            requireView().findViewById<StatusBarHeightView>(R.id.status)
                    .setBackgroundColor(PublicTools.tools.changeAlpha(bgColor!!, abs(f - 1)))
            requireView().findViewById<LinearLayout>(R.id.llTitle).
            setBackgroundColor(PublicTools.tools.changeAlpha(bgColor!!, abs(f - 1)))
            requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(PublicTools.tools.changeAlpha(bgColor!!, abs(f - 1)))
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        try {
            // The bound check skips positions past the list, for example a page event after the
            // list was refilled with fewer slides.
            if (indexPublicList != null && position <= indexPublicList!!.size - 1) {
                var colorStr = indexPublicList?.get(position)?.bgCls ?: ""

                // An empty bgCls falls back to a fixed colour, and a value without a leading hash,
                // such as "FF0000", becomes "#FF0000" before parsing.
                if (TextUtils.isEmpty(colorStr))
                    colorStr = "#DBB0AF"
                else if (!colorStr.startsWith("#"))
                    colorStr = String.format("#%s", colorStr)

                // Color.parseColor throws on a string it cannot read; the catch below leaves the
                // previous colours in place.
                bgColor = Color.parseColor(colorStr)
                if (bgColor != null) {
                    requireView().findViewById<StatusBarHeightView>(R.id.status).setBackgroundColor(bgColor!!)
                    requireView().findViewById<LinearLayout>(R.id.llTitle).setBackgroundColor(bgColor!!)
                    // The refresh header is coloured only here, not in onOffsetChanged, so it
                    // keeps the full page colour while the title bar fades.
                    requireView().findViewById<MyHeaderView>(R.id.refreshHead).setBackgroundColor(bgColor!!)
                    requireView().findViewById<View>(R.id.bannerBgView).setBackgroundColor(bgColor!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Scrolls back to the top so the new tab's list starts from its first row.
        requireView().findViewById<NestedScrollView>(R.id.scroView).scrollTo(0, 0)

        pageIndex = 1
        tabIndex = tab?.position ?: 0
        requestList()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }


    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 tells which adapter sent the click: 1 for the menu list, 2 for the goods grid.
            // A non-Int value throws and is caught below.
            when (data1 as Int) {
                1 -> {
                    // Menu items with no haveStatus pass 2, so a skip type of 3 opens
                    // ProductsDetailsActivity, not the self-owned details screen.
                    clickToActivity(
                        menuList?.get(postion)?.skipType ?: 0,
                        menuList?.get(postion)?.skipValue ?: "",
                        menuList?.get(postion)?.haveStatus ?: 2
                    )
                }
                2 -> {
                    // Only haveStatus 1 opens the self-owned details screen; any other value, null
                    // included, opens ProductsDetailsActivity.
                    if (skuList?.get(postion)?.haveStatus == 1) {
                        val goods = Intent(activity, SelfOwnedGoodsDetailsActivity::class.java)
                        goods.putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                        startActivity(goods)
                    } else {
                        val intent = Intent(activity, ProductsDetailsActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                        startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    if (curtainBean != null)
                        // Position 1 follows the curtain's link; omitting selfType lets it default
                        // to 1, so a skip type of 3 opens the self-owned details screen.
                        if (position == 1) {
                            clickToActivity(curtainBean?.skipType
                                    ?: 0, curtainBean?.skipValue ?: "")
                        } else {
                            MyParms.maps["terminal"] = 5
                            MyParms.maps["sessionContext"] = PublicTools.tools.getMap(activity!!.applicationContext)

                            // requestSuccess has no branch for MAINTENANCE, so its reply only
                            // stops the refresh and the load dialog.
                            HttpRequest.getHttpRequest().postJsonRequest(activity!!,MyParms.MAINTENANCE,
                                    MyParms.maps, this)
                            MyParms.maps.clear()
                        }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageClick(view: View?, position: Int) {
        // Banner taps use the same skip fields as menu items; a missing haveStatus is passed as 2.
        if (indexPublicList != null && position < indexPublicList!!.size) {
            clickToActivity(
                indexPublicList?.get(position)?.skipType ?: 0,
                indexPublicList?.get(position)?.skipValue ?: "",
                indexPublicList?.get(position)?.haveStatus ?: 2
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSearch -> {
                val intent = Intent(activity, SearchActivity::class.java)
                startActivity(intent);
            }

            R.id.ivLeft -> {
                gridClikToActivity(0)
            }

            R.id.ivTop -> {
                gridClikToActivity(1)
            }

            R.id.ivBottom -> {
                gridClikToActivity(2)
            }

            R.id.ivToTop -> {
                // Expanding the app bar brings the banner and header fully back into view.
                requireView().findViewById<AppBarLayout>(R.id.abLay).setExpanded(true)
            }
        }
    }

    private fun gridClikToActivity(postion: Int) {
        // The grid is used only when it holds at least three entries, since the three images map
        // to positions 0, 1 and 2.
        if (gridList != null && gridList!!.size >= 3)
            clickToActivity(gridList?.get(postion)?.skipType
                ?: 0, gridList?.get(postion)?.skipValue
                ?: "", gridList?.get(postion)?.haveStatus ?: 2)
    }

    /**
     * Opens a screen from the skip type and passes params as its MyParms.PARAMS extra: 1
     * IconToHotActivity, 2 SelfOwnedGoodsActivity, 3 a details screen chosen by selfType, 4
     * ProductClassifyActivity, 5 MyWebActivity. Any other type opens nothing.
     */
    private fun clickToActivity(type: Int, params: String, selfType: Int = 1) {
        when (type) {
            1 -> {
                val intent = Intent(activity, IconToHotActivity::class.java)
                intent.putExtra(MyParms.PARAMS, params)
                startActivity(intent)
            }

            2 -> {
                val intent = Intent(activity, SelfOwnedGoodsActivity::class.java)
                intent.putExtra(MyParms.PARAMS, params)
                startActivity(intent)
            }

            3 -> {
                if (selfType == 1) {
                    val goods = Intent(activity, SelfOwnedGoodsDetailsActivity::class.java)
                    goods.putExtra(MyParms.PARAMS, params)
                    startActivity(goods)
                } else {
                    val intent = Intent(activity, ProductsDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, params)
                    startActivity(intent)
                }
            }

            4 -> {
                val products = Intent(activity, ProductClassifyActivity::class.java)
                products.putExtra(MyParms.PARAMS, params)
                startActivity(products)
            }

            5 -> {
                val intent = Intent(activity, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, params)
                startActivity(intent)
            }
        }
    }

    internal fun initTabButton() {
        // Tabs are rebuilt from scratch after every home reply, so titles match the newest
        // classList.
        requireView().findViewById<TabLayout>(R.id.tabLay).removeAllTabs()

        classList?.forEachIndexed { i, titleBean ->
            val tab = requireView().findViewById<TabLayout>(R.id.tabLay).newTab()
            tab.text = titleBean.codName
            // The tab whose index equals tabIndex is added as selected, and TabLayout reports that
            // selection to onTabSelected, which is what loads the goods for it after each home
            // reply.
            requireView().findViewById<TabLayout>(R.id.tabLay).addTab(tab, i, tabIndex == i)
        }
    }

    override fun onPause() {
        super.onPause()

        indexPublicView?.pause()
        // Removed here and added again in onResume, so the fragment is never registered twice on
        // the app bar.
        requireView().findViewById<AppBarLayout>(R.id.abLay).
                removeOnOffsetChangedListener(this@IndexFragment)
    }

    override fun onResume() {
        super.onResume()

        // A single banner page is the placeholder or one slide, so it is kept paused instead of
        // rotating.
        if (indexPublicList != null && indexPublicList!!.size == 1) {
            indexPublicView?.pause()

            requireView().findViewById<AppBarLayout>(R.id.abLay).
            addOnOffsetChangedListener(this@IndexFragment)
        } else {
            indexPublicView?.start()

            requireView().findViewById<AppBarLayout>(R.id.abLay).
            addOnOffsetChangedListener(this@IndexFragment)
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Replies are handled on the UI thread because every branch touches views or adapters.
        activity?.runOnUiThread {
            try {
                // Called first, so the spinner and dialog stop even for actions that no branch
                // below handles.
                finishRefreshOrDialo();

                when (action) {
                    MyParms.SHOPHOME_DETAIL -> {
                        // A missing slideImgList becomes an empty string, and the null and size
                        // check below covers the result.
                        val dataList = JSON.parseArray(
                            (body?.getJSONObject("data")?.getJSONArray("slideImgList") ?: "").toString(),
                            IndexPublicBean::class.java
                        )

                        // The banner is paused before its list is cleared and refilled, then given
                        // the list again.
                        indexPublicView?.pause()
                        indexPublicList?.clear()
                        if (dataList != null && dataList.size > 0)
                            indexPublicList?.addAll(dataList)
                        else
                            indexPublicList?.add(IndexPublicBean())

                        indexPublicView?.setPages(indexPublicList) { BannerViewHolder() }
                        if (indexPublicList != null && indexPublicList!!.size == 1) {
                            indexPublicView?.pause()
                            indexPublicView?.setIndicatorVisible(false)
                        } else {
                            indexPublicView?.start()
                            indexPublicView?.setIndicatorVisible(true)
                        }

                        val menuAllList = JSON.parseArray(
                            (body?.getJSONObject("data")?.getJSONArray("navigationList") ?: "").toString(),
                            IndexPublicBean::class.java
                        )
                        menuList?.clear()
                        if (menuAllList != null && menuAllList.size > 0)
                            menuList?.addAll(menuAllList)
                        menuIndexAdapter?.notifyDataSetChanged()

                        val gdList = JSON.parseArray(
                            (body?.getJSONObject("data")?.getJSONArray("gridRecordList") ?: "").toString(),
                            IndexPublicBean::class.java
                        )
                        // The grid block is shown only when at least three entries arrive;
                        // otherwise it is hidden and gridList keeps its previous content.
                        if (gdList != null && gdList.size >= 3) {
                            requireView().findViewById<LinearLayout>(R.id.llGridLay).visibility =
                                View.VISIBLE
                            gridList?.clear()
                            gridList?.addAll(gdList)

                            Glide.with(activity!!).load(gdList[0].img).placeholder(R.mipmap.ic_image_6)
                                    .error(R.mipmap.ic_image_6)
                                    .into(requireView().findViewById(R.id.ivLeft));
                            Glide.with(activity!!).load(gdList[1].img).placeholder(R.mipmap.ic_image_3)
                                    .error(R.mipmap.ic_image_3)
                                    .into(requireView().findViewById(R.id.ivTop));
                            // The third image is loaded as a bitmap, unlike the first two.
                            Glide.with(activity!!)
                                    .asBitmap()
                                    .load(gdList[2].img).placeholder(R.mipmap.ic_image_3)
                                    .error(R.mipmap.ic_image_3)
                                    .into(requireView().findViewById(R.id.ivBottom));
                        } else
                            requireView().findViewById<LinearLayout>(R.id.llGridLay).visibility =
                                View.GONE

                        val cList = JSON.parseArray(
                            (body?.getJSONObject("data")?.getJSONArray("titlebarList") ?: "").toString(),
                            TitleBean::class.java
                        )
                        classList?.clear()
                        if (cList != null && cList.size > 0)
                            classList?.addAll(cList)
                        // Rebuilding the tabs also starts the goods request, through the selection
                        // made in initTabButton.
                        initTabButton()

                        if (isCurtain) {
                            // The curtain data is kept for the dialog, but the dialog only opens
                            // once SUSPEND_SHOW answers with suspendType 1.
                            curtainBean = JSON.parseObject(
                                    (body?.getJSONObject("data")?.getJSONObject("curtainData") ?: "").toString(),
                                    CurtainBean::class.java
                            )

                            requestCurtain()
                        }
                    }

                    MyParms.HOME_LIST -> {
                        val listDatas = JSON.parseArray(
                            (body?.getJSONArray("data") ?: "").toString(),
                            SkuBean::class.java
                        )
                        if (listDatas != null && listDatas.size > 0) {
                            // Page 1 replaces the list and later pages append to it.
                            if (pageIndex == 1)
                                skuList?.clear()
                            skuList?.addAll(listDatas)
                        } else {
                            if (pageIndex == 1) {
                                skuList?.clear()
                                Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                // An empty later page lowers pageIndex; for example, if page 3 is
                                // empty it drops back to 2, and the next load-more asks for 3
                                // again.
                                pageIndex--
                                Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        goodsAdapter?.notifyDataSetChanged()
                    }

                    MyParms.SUSPEND_SHOW -> {
                        // A missing body counts as suspendType 2, so the dialog shows only on an
                        // explicit 1.
                        if ((body?.getIntValue("suspendType") ?: 2) == 1) {
                            if (curtainBean != null) {
                                // Cleared before showing, so the dialog appears at most once for
                                // this fragment instance.
                                isCurtain = false

                                ActivityDialog(
                                        activity!!,
                                        curtainBean?.codImg ?: "",
                                        this@IndexFragment
                                ).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                finishRefreshOrDialo();
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        activity?.runOnUiThread {
            finishRefreshOrDialo();
            // Only a failed load-more of goods is rolled back; page 1 and other actions keep their
            // page number.
            if (action == MyParms.HOME_LIST && pageIndex > 1)
                pageIndex--
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        }
    }

    override fun requestFault(action: String, mistake: String) {
        activity?.runOnUiThread {
            finishRefreshOrDialo();
            if (action == MyParms.HOME_LIST && pageIndex > 1)
                pageIndex--
            Toast.makeText(activity, mistake, Toast.LENGTH_SHORT).show();
        }
    }

    internal fun finishRefreshOrDialo() {
        // pageIndex tells which gesture is running: page 1 means a refresh, tab load or home load,
        // and later pages mean a load-more.
        if (pageIndex == 1)
            // Uses the nullable view, so after the view is destroyed the layout calls are skipped
            // and only the dialog is dismissed.
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        else
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Once the list is set to null, the null checks in the banner callbacks and in
        // requestSuccess skip their banner work.
        indexPublicList?.let {
            it.clear()
            indexPublicList = null
        }
    }

    inner class BannerViewHolder : MZViewHolder<IndexPublicBean> {
        private var mImageView: ImageView? = null
        /**
         * Keeps the inflated image view so onBind can load into it.
         */
        override fun createView(context: Context): View {
            val view =
                LayoutInflater.from(context).inflate(R.layout.banner_item, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }


        override fun onBind(context: Context, position: Int, data: IndexPublicBean) {
            // 数据绑定
            mImageView?.let {
                // Images get the rounded transform and full disk caching; a failed load or a null
                // img shows the same placeholder.
                Glide.with(context)
                        .load(data.img).transform(GlideRoundTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.mipmap.ic_image_3)
                        .fallback(R.mipmap.ic_image_3)
                        .into(it);
            }
        }
    }
}
