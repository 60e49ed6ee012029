/*
 * A home screen that loads a home payload and a paged product list, shows two image carousels, a
 * pinned group, several series blocks and a product list, and sends every tap to ClickToTarget
 * with a skip type and value. The view is inflated in onCreateView, then onActivityCreated runs
 * initData, initListener and requestData in that order, since the first two look views up through
 * requireView. Each request fills the shared MyParms.maps, posts it with this fragment as the
 * callback, and clears it. Results come back to requestSuccess, requestFailureData or
 * requestFault, which switch to the UI thread. Scrolling and tab taps share one set of section
 * offsets, so the highlighted tab follows the scroll position.
 */
package com.evnovo.jxih.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.SearchActivity
import com.evnovo.jxih.adapter.surprised.SurprisedAdapter
import com.evnovo.jxih.adapter.surprised.SurprisedMoreAdapter
import com.evnovo.jxih.adapter.surprised.SurprisedProudctAdapter
import com.evnovo.jxih.adapter.surprised.SurprisedThreeAdapter
import com.evnovo.jxih.adapter.surprised.TabAdapter
import com.evnovo.jxih.base.BaseImmerseFragment
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.surprised.BannerLeftBean
import com.evnovo.jxih.bean.surprised.SeriesBean
import com.evnovo.jxih.bean.surprised.SeriesProductBean
import com.evnovo.jxih.bean.surprised.SurprisedBannerBean
import com.evnovo.jxih.bean.surprised.SurprisedPinBean
import com.evnovo.jxih.bean.surprised.TabSelectBean
import com.evnovo.jxih.dialog.UpdateDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.OnDownloadListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.evnovo.jxih.view.banner.GlideRoundTransform
import com.evnovo.jxih.view.banner.MZBannerView
import com.evnovo.jxih.view.banner.MZHolderCreator
import com.evnovo.jxih.view.banner.MZViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.utils.HttpUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.io.File

import org.jetbrains.anko.runOnUiThread

/**
 * 惊喜等待页面
 */
class SurprisedFragment : BaseImmerseFragment(), onAdapterAnyListener,
    onRequestResultListener, OnDownloadListener, OnDialogListener, OnRefreshListener,
    View.OnClickListener, NestedScrollView.OnScrollChangeListener, OnLoadMoreListener {

    /**
     * Set up in initView; it may stay null, so every use below is null-safe.
     */
    var bannerView: MZBannerView<SurprisedBannerBean>? = null //banner图
    var tabAdapter: TabAdapter? = null
    /**
     * Series entries that XlToMore and XlToDetail index by position; both return early unless at
     * least six entries are present.
     */
    var tabDataList: MutableList<SeriesBean>? = null
    var bannerTwoView: MZBannerView<BannerLeftBean>? = null //左侧banner图
    var oneXlList: ArrayList<SeriesProductBean>? = null
    var twoXlList: ArrayList<SeriesProductBean>? = null
    /**
     * Tab entries behind tabAdapter; onScrollChange rewrites their isSelected flags on each scroll
     * event and does nothing while fewer than six entries are present.
     */
    var tabBeanList = arrayListOf<TabSelectBean>() //栏目分类
    var surprisedAdapter: SurprisedAdapter? = null
    var surprisedMoreAdapter: SurprisedMoreAdapter? = null //横向大图
    var surprisedThreeAdapter: SurprisedThreeAdapter? = null
    var surprisedProudctAdapter: SurprisedProudctAdapter? = null //商品列表
    /**
     * These lists are handed to their adapters in initData, and onDestroyView clears them in place
     * rather than replacing them.
     */
    var fourXkList = arrayListOf<SeriesProductBean>()
    var moreXkList = arrayListOf<SeriesProductBean>()
    var threeXkList = arrayListOf<SeriesProductBean>()
    /**
     * Backs the three pin images; pinClick only acts once all three entries are present.
     */
    var pinList = arrayListOf<SurprisedPinBean>()
    var bannerList: ArrayList<SurprisedBannerBean>? = null
    var bannerTwoList: ArrayList<BannerLeftBean>? = null
    /**
     * Read by rightToDetail, which needs at least two entries.
     */
    var bannerRightList = arrayListOf<BannerLeftBean>() //特惠双拼右侧
    var productList = arrayListOf<SkuBean>()
    /**
     * Page of the product list. 1 means the first page: onRefresh resets it, onLoadMore raises it
     * before requesting, the failure handlers lower it again, and finishDialog reads it to choose
     * which refresh indicator to close.
     */
    var pageNum = 1

    /**
     * onProgress forwards download progress to this dialog, and onDestroyView dismisses it if it
     * is showing.
     */
    var updateDialog: UpdateDialog? = null
    /**
     * Only the two carousels are looked up here. Every other view is found later through
     * requireView, which needs this view to have been returned first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_surprised_view, container, false)
        initView(v)
        return v
    }

    /**
     * requestData runs last, so the adapters and listeners exist before any response callback can
     * reach this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initData()
        initListener()
        requestData()
    }

    /**
     * onRefresh passes false, so pull-to-refresh shows only the refresh header and no loading
     * dialog. The dialog is closed again in finishDialog.
     */
    private fun requestData(isShow: Boolean = true) {
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(requireContext().applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.GETHOME_DATA, MyParms.maps, this)
        // MyParms.maps is shared by every request builder in this class, so it is emptied right
        // after posting. Otherwise leftover keys would go out with the next request.
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    //请求列表数据
    fun requestListData() {
        // Sends the current pageNum inside the page map. onLoadMore has already raised pageNum
        // when this runs, and no loading dialog is shown.
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(requireContext().applicationContext))
        val pageMap = PublicTools.tools.pageMap
        pageMap["pageNum"] = pageNum
        MyParms.maps.put("page", pageMap)
        HttpRequest.getHttpRequest().postJsonRequest(requireActivity(),
            MyParms.GETHOT_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Reports the installed versionName as codVersionNo. If the fragment has no activity, the
     * value is null.
     */
    fun updataApp() {
        MyParms.maps["codApp"] = "android_app"
        MyParms.maps["codVersionNo"] = activity?.packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionName
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.APP_UPDATA, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * customerNo is the stored "userId", or an empty string when none is saved.
     */
    fun getInvite() {
        MyParms.maps.put("customerNo", SPUtils.getSpUtils().get(requireActivity(), "userId", ""))
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(requireActivity().applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.DETAIL_INFO, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * The view parameter is nullable. A null view leaves both carousels null.
     */
    fun initView(view: View?) {
        bannerView = view?.findViewById(R.id.bannerView)
        bannerTwoView = view?.findViewById(R.id.bannerTwoView)
    }

    /**
     * Every clickable view is routed to onClick and picked by id. The scroll listener drives the
     * tab highlighting in onScrollChange.
     */
    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this) //加载更多
        requireView().findViewById<FrameLayout>(R.id.flSearchLay).setOnClickListener(this) //顶部搜索点击
        requireView().findViewById<ShapeableImageView>(R.id.ivPinLeft).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivPinCenter).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivPinRight).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivTop).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivBottom).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlXlLeftLay).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlXlRightLay).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivOneLeftImg).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivOneRightImg).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivTwoLeftImg).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivTwoRightImg).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlFourLay).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlTwoLay).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlThreeLay).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivRightOne).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivRightTwo).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivRightThree).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivXlSix).setOnClickListener(this)
        requireView().findViewById<ShapeableImageView>(R.id.ivRightFour).setOnClickListener(this)
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(this)
    }

    /**
     * The tab strip and the two carousels get their adapters and pages first. Then each
     * RecyclerView is bound to its list, and the same listener is set on every adapter.
     */
    override fun initData() {
        tabAdapter = TabAdapter(requireActivity(), tabBeanList).apply {
            setAdapterClickListener(this@SurprisedFragment)
        }
        requireView().findViewById<RecyclerView>(R.id.rvTabList).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = tabAdapter
        }
        // 设置自定义指示器
        bannerView?.setIndicatorRes(R.drawable.zy_rb_normal_shape, R.drawable.zy_rb_checked_shape)
        //先放一条占位数据
        bannerList = arrayListOf(SurprisedBannerBean())
        // 5000 ms per page.
        bannerView?.setDelayedTime(5000) //banner轮播时间
        bannerView?.setPages(bannerList, object : MZHolderCreator<BannerViewHolder?> {
            override fun createViewHolder(): BannerViewHolder {
                return BannerViewHolder()
            }
        })
        bannerView?.setBannerPageClickListener(bannerClickListener) //点击图片
        // The top carousel hides its indicator, while the left carousel keeps its indicator and
        // starts at once.
        bannerView?.setIndicatorVisible(false)

        // 设置自定义指示器
        bannerTwoView?.setIndicatorRes(R.drawable.zy_rb_normal_shape, R.drawable.zy_rb_checked_shape)
        // Gets the same single-placeholder setup as bannerList. It is a fresh list on each call,
        // so a recreated view starts from the placeholder again.
        bannerTwoList = arrayListOf()
        bannerTwoView?.setDelayedTime(5000)
        bannerTwoList?.add(BannerLeftBean())

        bannerTwoView?.setPages(bannerTwoList, object : MZHolderCreator<BannerLeftViewHolder?> {
            override fun createViewHolder(): BannerLeftViewHolder {
                return BannerLeftViewHolder()
            }
        })
        bannerTwoView?.setBannerPageClickListener(bannerLeftClickListener) //点击图片
        bannerTwoView?.setIndicatorVisible(true)
        bannerTwoView?.start()

        // A two-column grid; GridSpaceItemDecoration adds the spacing between items.
        surprisedAdapter = SurprisedAdapter(requireActivity(), fourXkList).apply { setAdapterClickListener(this@SurprisedFragment) }
        requireView().findViewById<RecyclerView>(R.id.rvFourList).apply {
            layoutManager = GridLayoutManager(activity, 2)
            addItemDecoration(GridSpaceItemDecoration(2, 20, 0)) //item设置间隔
            adapter = surprisedAdapter
        }

        surprisedMoreAdapter =
            SurprisedMoreAdapter(requireActivity(), moreXkList).apply { setAdapterClickListener(this@SurprisedFragment) }
        requireView().findViewById<RecyclerView>(R.id.rvHorList).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = surprisedMoreAdapter
        }
        surprisedThreeAdapter =
            SurprisedThreeAdapter(requireActivity(), threeXkList).apply { setAdapterClickListener(this@SurprisedFragment) }
        requireView().findViewById<RecyclerView>(R.id.rvFiveList).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = surprisedThreeAdapter
        }
        //商品列表
        surprisedProudctAdapter = SurprisedProudctAdapter(requireActivity(), productList).apply {
            setAdapterClickListener(this@SurprisedFragment)
        }
        requireView().findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
            adapter = surprisedProudctAdapter
        }
    }

    /**
     * The page index is checked against the current bannerList size before reading. A missing bean
     * falls back to skip type 0 and an empty skip value.
     */
    private val bannerClickListener = MZBannerView.BannerPageClickListener { _, i ->
        if (bannerList != null && i < bannerList!!.size) {
            val bean = bannerList?.get(i)
            activity?.let { ClickToTarget.tools.clickToActivity(it, bean?.skipType ?: 0, bean?.skipValue ?: "") }
        }
    }

    /**
     * Same bounds check and fallbacks as bannerClickListener, applied to bannerTwoList.
     */
    private val bannerLeftClickListener = MZBannerView.BannerPageClickListener { _, i ->
        if (bannerTwoList != null && i < bannerTwoList!!.size) {
            val bean = bannerTwoList?.get(i)
            activity?.let { ClickToTarget.tools.clickToActivity(it, bean?.skipType ?: 0, bean?.skipValue ?: "") }
        }
    }

    /**
     * The action code arrives in data1. A non-Int value throws ClassCastException, which is caught
     * and printed, and codes with no case are ignored.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                4 -> {
                    // Code 4 reads the download link from data2. An empty link shows a toast and
                    // stops before any download begins.
                    val link = data2.toString()
                    if (TextUtils.isEmpty(link)) {
                        activity?.let {
                            Toast.makeText(it.applicationContext, "更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
                        }
                        return
                    }
                    // Progress and completion come back through onProgress and onSuccess on this
                    // fragment.
                    HttpRequest.getHttpRequest().downFile(requireActivity(), link, this)
                }
                20 -> { //关闭维护中
                    // Code 20 posts "4" on the "current" event channel, then reports
                    // closePromptType 4 with terminal 5 to MAINTENANCE.
                    LiveEventBus.get("current", String::class.java).post("4")
                    MyParms.maps.put("closePromptType", 4)
                    MyParms.maps.put("terminal", 5)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(requireActivity().applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.MAINTENANCE, MyParms.maps, this)
                    MyParms.maps.clear()
                }
                // Code 21 opens the target with skip type 5 and data2 as its value, then reports
                // closePromptType 7.
                21 -> {
                    activity?.let {
                        ClickToTarget.tools.clickToActivity(it, 5, data2.toString())
                    }
                    MyParms.maps.put("closePromptType", 7)
                    MyParms.maps.put("terminal", 5)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(requireActivity().applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.MAINTENANCE, MyParms.maps, this)
                    MyParms.maps.clear()
                }
                // Code 22 only reports closePromptType 7, without navigating.
                22 -> { //关闭维护中
                    MyParms.maps.put("closePromptType", 7)
                    MyParms.maps.put("terminal", 5)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(requireActivity().applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(requireActivity(), MyParms.MAINTENANCE, MyParms.maps, this)
                    MyParms.maps.clear()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onClick with 0, 1 or 2 for the left, center and right pin images. Nothing
     * happens until all three entries are loaded.
     */
    private fun pinClick(position: Int) {
        try {
            if (pinList.size < 3) return
            val bean = pinList[position]
            activity?.let {
                ClickToTarget.tools.clickToActivity(it, bean.skipType, bean.skipValue ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only called with 0, from the ivTop click.
     */
    private fun rightToDetail(position: Int) {
        try {
            if (bannerRightList.size < 2) return
            val bean = bannerRightList[position]
            activity?.let {
                ClickToTarget.tools.clickToActivity(it, bean.skipType, bean.skipValue ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //去更多系列
    private fun XlToMore(xkType: Int) {
        try {
            if (tabDataList == null || tabDataList?.size!! < 6) return
            val skipType = tabDataList?.get(xkType)?.skipType ?: return
            val skipValue = tabDataList?.get(xkType)?.skipValue ?: ""
            activity?.let { ClickToTarget.tools.clickToActivity(it, skipType, skipValue) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * xlType picks the series and position picks a product inside it. For example, ivRightFour
     * calls (6, 4), which needs a product list of at least 5 entries in series 6, or the call
     * returns silently.
     */
    private fun XlToDetail(xlType: Int, position: Int) {
        try {
            if (tabDataList == null || tabDataList?.size!! < 6) return
            val productList = tabDataList?.get(xlType)?.productList ?: return
            if (productList.size <= position) return
            val skipType = productList[position].skipType
            val skipValue = productList[position].skipValue ?: ""
            activity?.let { ClickToTarget.tools.clickToActivity(it, skipType, skipValue) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**下载完成*/
    override fun onSuccess(file: File?) {
        // The download callback is moved onto the main thread before installing. A null file makes
        // the !! throw, which is caught and reported with the toast.
        HttpUtils.runOnUiThread {
            try {
                PublicTools.tools.installApk(requireActivity(), file!!)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.let {
                    Toast.makeText(it.applicationContext, "更新失败，请稍后再试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Also moved to the main thread, because it updates the dialog's progress.
     */
    override fun onProgress(progress: Int) {
        HttpUtils.runOnUiThread {
            updateDialog?.setProgress(progress)
        }
    }

    /**
     * Maps each view id to a fixed series index. The pin images use pinClick, ivTop uses
     * rightToDetail, the layouts and ivXlSix open series with XlToMore, and the product images use
     * XlToDetail with a product position.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivPinLeft -> { //拼团1
                pinClick(0)
            }
            R.id.ivPinCenter -> { //拼团二
                pinClick(1)
            }
            R.id.ivPinRight -> { //拼团3
                pinClick(2)
            }
            R.id.ivTop -> {
                rightToDetail(0)
            }
            R.id.ivBottom -> {
                XlToMore(0)
            }
            R.id.rlFourLay -> {
                XlToMore(3)
            }
            R.id.rlTwoLay -> {
                XlToMore(4)
            }
            R.id.rlThreeLay -> {
                XlToMore(5)
            }
            R.id.rlXlLeftLay -> {
                XlToMore(1)
            }
            R.id.rlXlRightLay -> {
                XlToMore(2)
            }
            R.id.ivOneLeftImg -> {
                XlToDetail(1, 0)
            }
            R.id.ivOneRightImg -> {
                XlToDetail(1, 1)
            }
            R.id.ivRightOne -> {
                XlToDetail(6, 1)
            }
            R.id.ivRightTwo -> {
                XlToDetail(6, 2)
            }
            R.id.ivRightThree -> {
                XlToDetail(6, 3)
            }
            R.id.ivXlSix -> {
                XlToMore(6)
            }
            R.id.ivTwoLeftImg -> {
                XlToDetail(2, 0)
            }
            R.id.ivTwoRightImg -> {
                XlToDetail(2, 1)
            }
            R.id.ivRightFour -> {
                XlToDetail(6, 4)
            }
            R.id.flSearchLay -> {
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
    }

    /**
     * The path is trimmed before loading. Nothing loads while the fragment has no activity.
     */
    fun imgLoad(view: ShapeableImageView, imgPath: String? = "") {
        activity?.let {
            Glide.with(it).load(imgPath?.trim())
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(view)
        }
    }

    //banner布局
    inner class BannerViewHolder : MZViewHolder<SurprisedBannerBean> {
        /**
         * Holds the image view found in createView, so onBind can reach it for the same page.
         */
        private var mImageView: ImageView? = null
        override fun createView(context: Context): View {
            // 返回页面布局文件
            val view: View = LayoutInflater.from(context).inflate(R.layout.banner_item_margin_ten, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        /**
         * Glide shows ic_image_3 when loading fails, and also, through fallback, when adImgUrl is
         * null.
         */
        override fun onBind(context: Context, position: Int, data: SurprisedBannerBean) {
            mImageView?.let {
                Glide.with(context).load(data.adImgUrl?.trim())
                    .transform(GlideRoundTransform(context)) // 设置圆角
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存原图
                    .error(R.mipmap.ic_image_3) //设置错误图片
                    .fallback(R.mipmap.ic_image_3)
                    .into(it)
            }
        }
    }

    /**
     * Works like BannerViewHolder but uses the zero-margin item layout and loads productMainImg.
     */
    inner class BannerLeftViewHolder : MZViewHolder<BannerLeftBean> {
        private var mImageView: ImageView? = null

        override fun createView(context: Context): View {
            // 返回页面布局文件
            val view: View = LayoutInflater.from(context).inflate(R.layout.banner_item_margin_zero, null)
            mImageView = view.findViewById<View>(R.id.banner_image) as ImageView
            return view
        }

        override fun onBind(context: Context, position: Int, data: BannerLeftBean) {
            mImageView?.let {
                Glide.with(context)
                    .load(data.productMainImg?.trim())
                    .transform(GlideRoundTransform(context)) // 设置圆角
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_image_3) //设置错误图片
                    .fallback(R.mipmap.ic_image_3)
                    .into(it)
            }
        }
    }

    /**
     * data1 selects the source: 5 is a tab tap that scrolls the page, 1–3 open products from
     * series 3–5, and 4 opens an item from productList. Errors such as a bad cast or index are
     * caught and printed.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                5 -> { //栏目点击，滚动到对应位置
                    // i is the offset above the series area: the top carousel plus the pin block
                    // plus 10dp. Each later size is a section's measured height plus 10dp. Before
                    // layout these heights are 0.
                    val i = (bannerView?.height ?: 0) + (requireView().findViewById<ConstraintLayout>(R.id.pinLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val topSize = (requireView().findViewById<ConstraintLayout>(R.id.clBannerLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val xlTwoSize = (requireView().findViewById<ConstraintLayout>(R.id.clTwoXlLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val xlThreeSize = (requireView().findViewById<LinearLayout>(R.id.llXlThreeLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val xlFourSize = (requireView().findViewById<LinearLayout>(R.id.llXlFourLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val xlFiveSize = (requireView().findViewById<LinearLayout>(R.id.llXlFiveLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    val xlSixSize = (requireView().findViewById<CardView>(R.id.cvSixLay)?.height
                        ?: 0) + resources.getDimension(R.dimen.dp_10)
                    when (postion) {
                        // Tab 0 targets the middle of the clBannerLay section. For example, with
                        // bannerView 400px, pinLay 300px and dp_10 = 30px, i is 730. If
                        // clBannerLay is 600px, topSize is 630 and the target is 730 + 315 + 30 =
                        // 1075.
                        0 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize / 2 + resources.getDimension(R.dimen.dp_10)).toInt())
                        }
                        1 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + resources.getDimension(R.dimen.dp_5)).toInt())
                        }
                        2 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + resources.getDimension(R.dimen.dp_15)).toInt())
                        }
                        // From tab 3 on, each target adds one more section height, so tab n lands
                        // just past the end of the section before it.
                        3 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + xlTwoSize + resources.getDimension(R.dimen.dp_15)).toInt())
                        }
                        4 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + xlTwoSize + xlThreeSize + resources.getDimension(R.dimen.dp_15)).toInt())
                        }
                        5 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + xlTwoSize + xlThreeSize + xlFourSize
                                                + resources.getDimension(R.dimen.dp_15)).toInt())
                        }
                        6 -> {
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, (i + topSize + xlTwoSize + xlThreeSize + xlFourSize + xlFiveSize
                                                + resources.getDimension(R.dimen.dp_15)).toInt())
                        }
                    }
                }
                1 -> {
                    XlToDetail(3, postion)
                }
                2 -> {
                    XlToDetail(4, postion)
                }
                3 -> {
                    XlToDetail(5, postion)
                }
                4 -> { //商品列表点击
                    // The tapped product is looked up by its adapter position and opened with skip
                    // type 3 and its spuNo.
                    val bean = productList[postion]
                    activity?.let {
                        ClickToTarget.tools.clickToActivity(it, 3, bean.spuNo ?: "")
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFail() {

    }

    /**
     * Uses the same offsets as the tab-click branch of onAdapterViewClick, so a tab tap lands in
     * the scroll range that highlights that tab. For example, the tab 0 target of 1075 falls
     * inside [730 + 315, 730 + 630).
     */
    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        try {
            if (tabBeanList.size < 6) return
            val i = (bannerView?.height ?: 0) + (requireView().findViewById<ConstraintLayout>(R.id.pinLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val topSize = (requireView().findViewById<ConstraintLayout>(R.id.clBannerLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val xlTwoSize = (requireView().findViewById<ConstraintLayout>(R.id.clTwoXlLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val xlThreeSize = (requireView().findViewById<LinearLayout>(R.id.llXlThreeLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val xlFourSize = (requireView().findViewById<LinearLayout>(R.id.llXlFourLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val xlFiveSize = (requireView().findViewById<LinearLayout>(R.id.llXlFiveLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            val xlSixSize = (requireView().findViewById<CardView>(R.id.cvSixLay)?.height
                ?: 0) + resources.getDimension(R.dimen.dp_10)
            // All tabs are cleared first, so at most one is selected. A scrollY inside the 10dp
            // gaps between ranges leaves none selected.
            tabBeanList.forEach { it.isSelected = false }
            val y = scrollY.toFloat()
            when {
                y >= i + topSize / 2 && y < i + topSize -> {
                    tabBeanList[0].isSelected = true
                }
                y >= i + topSize && y < i + topSize + resources.getDimension(R.dimen.dp_10) -> {
                    tabBeanList[1].isSelected = true
                }
                y >= i + topSize + resources.getDimension(R.dimen.dp_10)
                        && y <= i + topSize + xlTwoSize -> {
                    tabBeanList[2].isSelected = true
                    // A larger scrollY than before means the page is moving down. The tab strip is
                    // then scrolled forward to position 4, or back to 0 when moving up, to keep
                    // the active tab in view.
                    if (scrollY > oldScrollY) {
                        requireView().findViewById<RecyclerView>(R.id.rvTabList).smoothScrollToPosition(4)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvTabList).smoothScrollToPosition(0)
                    }
                }
                y >= i + topSize + xlTwoSize + resources.getDimension(R.dimen.dp_10)
                        && y < i + topSize + xlTwoSize + xlThreeSize -> {
                    tabBeanList[3].isSelected = true
                }
                y >= i + topSize + xlTwoSize + xlThreeSize + resources.getDimension(R.dimen.dp_10)
                        && y < i + topSize + xlTwoSize + xlThreeSize + xlFourSize -> {
                    tabBeanList[4].isSelected = true
                    // Same idea for tab 4: the strip is scrolled to position 6 going down and to
                    // position 1 going up.
                    if (scrollY > oldScrollY) {
                        requireView().findViewById<RecyclerView>(R.id.rvTabList).smoothScrollToPosition(6)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvTabList).smoothScrollToPosition(1)
                    }
                }
                y >= i + topSize + xlTwoSize + xlThreeSize + xlFourSize + resources.getDimension(R.dimen.dp_10)
                        && y < i + topSize + xlTwoSize + xlThreeSize + xlFourSize + xlFiveSize -> {
                    tabBeanList[5].isSelected = true
                }
                y >= i + topSize + xlTwoSize + xlThreeSize + xlFourSize + xlFiveSize + resources.getDimension(R.dimen.dp_10)
                        && y < i + topSize + xlTwoSize + xlThreeSize + xlFourSize + xlFiveSize + xlSixSize -> {
                    tabBeanList[6].isSelected = true
                }
            }
            // Refreshed on every scroll event, because the selection is rebuilt each time.
            tabAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reset before requesting, so finishDialog later closes the refresh header instead of the
        // load-more footer.
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request. If the request fails, the failure handlers lower it again, so
        // the next load-more asks for the same page.
        pageNum++
        requestListData()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        try {
            // Response handling is passed to RequestSuccessRunnable on the UI thread. When the
            // fragment has no activity, the response is dropped.
            activity?.runOnUiThread(RequestSuccessRunnable(this, action, body))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun requestFailureData(action: String, error: String?) {
        context?.runOnUiThread {
            // finishDialog runs before the page rollback because it reads pageNum. A failed page 2
            // is closed with finishLoadMore first, and only then does pageNum drop back to 1.
            finishDialog()
            // For example, if loading page 3 fails, pageNum goes back to 2 and the next onLoadMore
            // asks for page 3 again. Update-check failures are not shown to the user.
            if (action == MyParms.GETHOT_PRODUCT && pageNum > 1) pageNum--
            if (action != MyParms.APP_UPDATA)
                Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same handling as requestFailureData, except that every action shows the toast.
     */
    override fun requestFault(action: String, mistake: String) {
        context?.runOnUiThread {
            finishDialog()
            if (action == MyParms.GETHOT_PRODUCT && pageNum > 1) pageNum--
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * pageNum 1 closes the pull-to-refresh header; any other value closes the load-more footer.
     * The loading dialog is dismissed in both cases.
     */
    fun finishDialog() {
        if (pageNum == 1) {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.sRefresh)?.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onResume() {
        super.onResume()
        // A list with exactly one entry, such as the placeholder, leaves the carousel paused. Any
        // other size, including an empty list, starts it.
        if (bannerList?.size == 1) {
            bannerView?.pause()
        } else {
            bannerView?.start()
        }

        if (bannerTwoList?.size == 1) {
            bannerTwoView?.pause()
        } else {
            bannerTwoView?.start()
        }
    }

    /**
     * Both carousels stop auto-scrolling while the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        bannerView?.pause()
        bannerTwoView?.pause()
    }

    /**
     * The fragment object can outlive its view, so the dialog is dismissed and every list is
     * emptied here. On the next view, initData makes new banner lists with a placeholder but
     * reuses the other lists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        updateDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        bannerList?.clear()
        bannerTwoList?.clear()
        tabBeanList.clear()
        fourXkList.clear()
        moreXkList.clear()
        threeXkList.clear()
        pinList.clear()
        bannerRightList.clear()
        productList.clear()
        oneXlList?.clear()
        twoXlList?.clear()
    }
}
