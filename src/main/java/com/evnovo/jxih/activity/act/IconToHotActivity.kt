/*
 * Shows the goods of one activity, chosen by the spu string from the launching intent, with a
 * banner header, an optional keyword search and paged loading. The banner request and the first
 * product page both go out from onCreate, and their answers can arrive in either order. Both
 * answers come back to this activity's requestSuccess, requestFailureData or requestFault, which
 * switch on the action string. The banner answer sets showType, the colours and the search bar,
 * and can open FinishDialog. Product answers fill the skuList that every adapter shares, and
 * pageIndex is the page counter used by both the plain and the search paths.
 */
package com.evnovo.jxih.activity.act

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.adapter.HotBigPicAdapter
import com.evnovo.jxih.adapter.HotSmallPicAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.ContainsEmojiEditText
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import kotlin.math.abs

/** 页面功能：活动商品页
 *
 */
class IconToHotActivity : BaseActivity(), OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnLoadMoreListener,
    OnDialogListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Created lazily by finishShow and reused on later calls; onDialogListener dismisses it and
     * drops the reference.
     */
    var finishDialog: FinishDialog? = null
    /**
     * Sent as activityNo in every request this page makes; it is set once in initView.
     */
    var spu: String? = null
    /**
     * Page count taken from the last search answer; only onLoadMore reads it, and only when the
     * search box has text.
     */
    var pageNum: Int = 0
    /**
     * 1-based page to ask for; onLoadMore raises it before sending, and failure or empty-page
     * paths step it back so the next pull asks for the same page again.
     */
    var pageIndex: Int = 1
    /**
     * One list instance shared by all three adapters, so it is cleared and refilled in place and
     * never replaced; notifyAdapter then redraws the attached adapter.
     */
    var skuList: ArrayList<SkuBean>? = null
    var goodsAdapter: GoodsAdapter? = null  //模式1
    var smallPicAdapter: HotSmallPicAdapter? = null  //模式2
    var bigPicAdapter: HotBigPicAdapter? = null   //模式3
    /**
     * Set from the banner answer; it picks which adapter initAdapter builds and which one
     * notifyAdapter refreshes.
     */
    var showType: Int = 1//1-商品模式  2-小图模式   3-大图模式

    /**
     * 页面创建
     */
    override fun onCreate(savedInstanceState : Bundle?)  {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init steps, since they all look views up by id.
        setContentView(R.layout.activity_icon_to_hot_view)  //设置布局
        initView() //初始化控件
        // skuList and the default grid adapter are created here, before requestData sends the
        // first product page.
        initData() //初始化数据
        initListener() //初始化点击事件
        requestData() //请求网络数据
    }

    /**
     * 页面创建Adapter
     */
    private fun initAdapter(){
        // Each branch builds its adapter and layout manager only once. initData has already made
        // goodsAdapter, so style 1 keeps the grid set up there, while styles 2 and 3 swap in a
        // vertical list. A showType outside 1 to 3 leaves the current adapter attached.
        when(showType){
            1->{
                if (goodsAdapter==null) {
                    goodsAdapter =
                        GoodsAdapter(this, skuList).apply { setAdapterClickListener(this@IconToHotActivity) }
                    val gridLayoutManager = GridLayoutManager(this, 2)//创建布局管理
                    val rvList = findViewById<RecyclerView>(R.id.rvList)
                    rvList.layoutManager = gridLayoutManager
                    rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
                    rvList.adapter = goodsAdapter
                }
            }
            2->{
                if (smallPicAdapter==null) {
                    smallPicAdapter =
                        HotSmallPicAdapter(this, skuList).apply { setAdapterClickListener(this@IconToHotActivity) }
                    val linearLayoutManager = LinearLayoutManager(this)//创建布局管理
                    linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                    val rvList = findViewById<RecyclerView>(R.id.rvList)
                    rvList.layoutManager = linearLayoutManager
                    // The new adapter wraps the same skuList, so products that arrived before the
                    // banner answer appear at once in the new style.
                    rvList.adapter = smallPicAdapter
                }
            }
            3->{
                if (bigPicAdapter==null) {
                    bigPicAdapter =
                        HotBigPicAdapter(this, skuList).apply { setAdapterClickListener(this@IconToHotActivity) }
                    val linearLayoutManager = LinearLayoutManager(this)//创建布局管理
                    linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                    val rvList = findViewById<RecyclerView>(R.id.rvList)
                    rvList.layoutManager = linearLayoutManager
                    rvList.adapter = bigPicAdapter
                }
            }
        }
    }

    /**
     * 更新Adapter
     */
    private fun notifyAdapter(){
        // Only the adapter matching showType is refreshed, since it is the one attached to rvList.
        when(showType){
            1->{
                val rvList = findViewById<RecyclerView>(R.id.rvList)
                // Grid spacing is added only when rvList has no decoration, so repeated refreshes
                // don't stack spacing.
                if (rvList.itemDecorationCount==0) {
                    findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                        GridSpaceItemDecoration(2, 10, 10)
                    )
                }
                goodsAdapter?.notifyDataSetChanged()
            }
            2->{
                smallPicAdapter?.notifyDataSetChanged()
            }
            3->{
                bigPicAdapter?.notifyDataSetChanged()

            }
        }
    }

    /**
     * 初始化控件
     */
    override fun initView(){
        // Falls back to a fixed activity number when the intent carries none; the banner request
        // goes out right after.
        spu = intent.getStringExtra(MyParms.PARAMS) ?: "1202012041011094867684"
        reqeustBackground()
    }

    /**
     * 请求活动背景信息
     */
    private fun reqeustBackground(){
        // MyParms.maps is one shared map (map is the same object); it is filled for this request
        // and cleared right after the post, so the next request starts from an empty map.
        val map = MyParms.maps
        map["activityNo"] = spu ?: ""
        map["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.ACTIVITY_BANNER, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * 请求商品数据
     */
    override fun requestData(isShow : Boolean){
        // Same body as the search request but without keyWords; answers reach this activity's
        // requestSuccess with action ACTIVITY_PRODUCT.
        val map = MyParms.maps
        map["activityNo"] =spu?:""
        //页码信息
        val pageMap = PublicTools.tools.getPageMap()
        // The current pageIndex goes out as pageNum inside the page map returned by getPageMap.
        pageMap["pageNum"] = pageIndex
        map["page"] = pageMap
        map["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.ACTIVITY_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog opens after the request is sent; finishLoad closes it in every
        // callback.
        if (isShow) {
            showLoadDialog() //提示加载弹窗
        }
    }

    /**
     * 请求搜索商品数据
     */
    fun requestSearchData(isShow : Boolean){
        // Same endpoint as requestData plus the trimmed keyWords, but answers go to the inline
        // listener below, so an empty search result never opens the finish dialog.
        val map = MyParms.maps
        map["activityNo"] =spu?:""
        //搜索关键字
        val etName = findViewById<ContainsEmojiEditText>(R.id.etName)
        map["keyWords"] = etName.text.toString().trim()
        //页码信息
        val pageMap = PublicTools.tools.getPageMap()
        pageMap["pageNum"] = pageIndex
        map["page"] = pageMap
        map["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest()
            .postJsonRequest(this, MyParms.ACTIVITY_PRODUCT, MyParms.maps,
                object : onRequestResultListener {
                    override fun requestSuccess(action : String, body : JSONObject?) {
                        runOnUiThread {
                            finishLoad()
                            when (action) {
                                MyParms.ACTIVITY_PRODUCT -> {
                                    // A searchResult of 1 hides the no-match text; any other
                                    // value, or a missing body, shows it. This is decided apart
                                    // from dataList.
                                    val result = body?.getIntValue("searchResult")
                                    // A missing array becomes an empty string before parsing, so
                                    // dataList may be null; the check below handles that.
                                    val dataArray = body?.getJSONArray("dataList") ?: ""
                                    val page = body?.getJSONObject("page")
                                    // Feeds the end check in onLoadMore. For example, with pageNum
                                    // 3 and pageIndex 3, the next pull raises pageIndex to 4, and
                                    // onLoadMore stops without sending a request.
                                    pageNum = page?.getIntValue("pageNum") ?: 0//总页数
                                    val dataList =
                                        JSON.parseArray(dataArray.toString(), SkuBean::class.java)
                                    val tvSearchEmpty = findViewById<TextView>(R.id.tvSearchEmpty)
                                    tvSearchEmpty.visibility = if (result!=null&&result==1){
                                        View.GONE
                                    }else{
                                        View.VISIBLE
                                    }
                                    // An empty first page only scrolls to the top and leaves the
                                    // current list as it is; an empty later page shows a toast.
                                    if (dataList==null||dataList.size<=0) {
                                        if (pageIndex==1){
                                            val scView = findViewById<NestedScrollView>(R.id.scView)
                                            scView.smoothScrollTo(0,0)
                                        }else{
                                            val toast = Toast.makeText(applicationContext, "没有更多数据了", Toast.LENGTH_SHORT)
                                            toast.show()
                                        }
                                        // The labelled return leaves only this lambda, so neither
                                        // the list nor the adapter is touched.
                                        return@runOnUiThread
                                    }
                                    // A first page replaces the list and scrolls to the top; later
                                    // pages are appended.
                                    if (pageIndex == 1) {
                                        skuList?.clear()
                                        val scView = findViewById<NestedScrollView>(R.id.scView)
                                        scView.smoothScrollTo(0,0)
                                    }
                                    skuList?.addAll(dataList)
                                    notifyAdapter()
                                }
                            }
                        }

                    }

                    override fun requestFailureData(action : String, error : String?) {
                        runOnUiThread {
                            finishLoad()
                            // A failed later page steps pageIndex back so the next pull retries
                            // it; page 1 never drops below 1.
                            if (pageIndex > 1) pageIndex--
                            val toast = Toast.makeText(applicationContext, error ?: "服务繁忙",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()

                        }
                    }

                    override fun requestFault(action : String, mistake : String) {
                        runOnUiThread {
                            finishLoad()
                            if (pageIndex > 1) pageIndex--
                            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                })
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog() //提示加载弹窗
        }
    }

    /**
     * 初始化数据
     */
    override fun initData(){
        // Sets up the goods grid as the default style until the banner answer picks another one.
        skuList = ArrayList()
        goodsAdapter = GoodsAdapter(this, skuList).apply { setAdapterClickListener(this@IconToHotActivity) }
        val gridLayoutManager = GridLayoutManager(this, 2)//创建布局管理
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = gridLayoutManager
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter = goodsAdapter
    }

    /**
     * 头布局滑动监听
     */
    override fun onOffsetChanged(appBarLayout : AppBarLayout?, verticalOffset : Int) {
        // The offset is 0 when the header is fully open and minus totalScrollRange when it is
        // collapsed. For example, with a range of 300, an offset of -300 gives the fixed light
        // colour; any smaller shift uses the colour stored in llLay's tag.
        val totalScrollRange = appBarLayout?.totalScrollRange ?: 0
        if (abs(verticalOffset)>=totalScrollRange){
            val barLay = findViewById<AppBarLayout>(R.id.barLay)
            barLay.setBackgroundColor(
                PublicTools.tools.strToHextColor(
                "#fcfcfc",
                "#fcfcfc")
            )
        }else{
            val llLay = findViewById<LinearLayout>(R.id.llLay)
            // The tag holds the bgCls string that requestSuccess stores after the banner answer.
            val color = llLay.tag.toString()
            val barLay = findViewById<AppBarLayout>(R.id.barLay)
            barLay.setBackgroundColor(
                PublicTools.tools.strToHextColor(
                    color,
                    "#fcfcfc")
            )
        }
    }

    /**
     * 列表点击事件
     */
    override fun onAdapterViewClick(postion : Int, data1 : Any?, data2 : Any?, data3 : Any?){
        // The try block catches a position outside skuList and any error thrown by navigation, and
        // logs it.
        try {
            var spu = ""
            // A missing item leaves spu empty, which is passed on to listClickToTarget as it is.
            if (skuList?.get(postion) != null) {
                spu = skuList?.get(postion)?.spuNo ?: ""
            }
            ClickToTarget.tools.listClickToTarget(this@IconToHotActivity,spu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化点击事件
     */
    override fun initListener(){
        val ivBack = findViewById<FrameLayout>(R.id.ivBack)
        ivBack.setOnClickListener(this)
        //SmartRefreshLayout 滑动加载更多监听
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        // Only load-more is wired here; onLoadMore decides whether the plain list or the search is
        // paged.
        sRefresh.setOnLoadMoreListener(this)
        //头部滑动监听
        val barLay = findViewById<AppBarLayout>(R.id.barLay)
        barLay.addOnOffsetChangedListener(this)
        //搜索输入框
        val ivClear = findViewById<ImageView>(R.id.ivClear)
        ivClear.setOnClickListener(this)
        val tvSearch = findViewById<TextView>(R.id.tvSearch)
        tvSearch.setOnClickListener(this)
        val etName = findViewById<ContainsEmojiEditText>(R.id.etName)
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
            // The clear button shows only while the text is not blank; INVISIBLE keeps its space
            // in the layout.
            override fun afterTextChanged(et : Editable?) {
                val editStart = et?.toString()
                if (!editStart.isNullOrBlank()&&editStart.isNotEmpty()) {
                    val ivClear = findViewById<ImageView>(R.id.ivClear)
                    ivClear.visibility = View.VISIBLE
                } else {
                    val ivClear = findViewById<ImageView>(R.id.ivClear)
                    ivClear.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * 列表滑动加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout){
        // The page number is raised before any request; the callbacks step it back on failure or
        // an empty page.
        pageIndex++
        if (isSearchEmpty()){
            requestData(false)
        } else {
            if (pageIndex>pageNum){
                // No request goes out on this path, so the load-more spinner must be stopped here.
                val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
                sRefresh.finishLoadMore()
                val toast = Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT)
                toast.show()
            }else{
                requestSearchData(false)
            }
        }
    }

    /**
     * 判断输入框是否有数据
     */
    private fun isSearchEmpty(): Boolean {
        val etName = findViewById<ContainsEmojiEditText>(R.id.etName)
        val keyWord = etName.text.toString().trim()
        // isBlank already covers isEmpty, and the text is trimmed first, so only whitespace-free
        // text counts as a keyword.
        return keyWord.isEmpty()||keyWord.isBlank()
    }

    /**
     * 点击事件
     */
    override fun onClick(v : View?){
        when(v?.id){
            R.id.ivBack-> //返回
                finish()
            R.id.ivClear-> //清空搜索框
                findViewById<ContainsEmojiEditText>(R.id.etName).setText("")
            R.id.tvSearch->{
                //搜索点击
                if (isSearchEmpty()){
                    // An empty box reloads the full list from page 1 and hides a no-match text
                    // left over from an earlier search.
                    val tvSearchEmpty = findViewById<TextView>(R.id.tvSearchEmpty)
                    tvSearchEmpty.visibility = View.GONE
                    pageIndex = 1
                    requestData(true)
                }else{
                    pageIndex = 1
                    requestSearchData(true)
                }
            }
        }
    }

    /**
     * 活动失效弹窗点击回调
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // The dialog is dismissed only while it is showing, and its reference is dropped; the page
        // then closes for any position passed in.
        if (finishDialog != null && finishDialog!!.isShowing) {
            finishDialog!!.dismiss()
            finishDialog = null
        }
        //结束当前页面
        finish()
    }

    /**
     * 接口处理结果（成功）
     * @param action 业务
     * @param body 返回体
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        // Views are touched, so the work runs on the UI thread. The catch still closes the loaders
        // if parsing or a view lookup throws.
        runOnUiThread{
            try {
                finishLoad()
                when (action) {
                    MyParms.ACTIVITY_BANNER->{
                        // String fields fall back to their defaults when they are absent. The int
                        // fallbacks apply only when body or data is missing, so a missing data
                        // object gives status 2, which opens the finish dialog below.
                        val activityName = body?.getJSONObject("data")?.getString("activityDname") ?: "惊喜汇" //活动名称
                        val activityImg = body?.getJSONObject("data")?.getString("activityImg") ?: "" //活动图片
                        val bgColor = body?.getJSONObject("data")?.getString("bgCls") ?: "#fcfcfc"//活动背景颜色
                        val activityStatus = body?.getJSONObject("data")?.getIntValue("status") ?: 2//活动状态
                        val searchFlag = body?.getJSONObject("data")?.getIntValue("displayStyle") ?: 1
                        val searchType = body?.getJSONObject("data")?.getIntValue("searchFlag") ?: 2
                        //搜索开关： 1：开启 其他：关闭
                        val flSearchLay = findViewById<FrameLayout>(R.id.flSearchLay)
                        flSearchLay.visibility = if (searchType==1){
                            View.VISIBLE
                        }else{
                            View.GONE
                        }
                        // A displayStyle of 0 is treated as the goods grid; for example, 2 selects
                        // the small-picture list and 3 the big-picture list.
                        showType = if (searchFlag==0){
                            1
                        }else{
                            searchFlag
                        }
                        initAdapter()
                        //活动名称
                        val tvTitle = findViewById<TextView>(R.id.tvTitle)
                        tvTitle.text = activityName
                        //活动图片
                        if (!isFinishing){
                            // Skipped while the activity is finishing, so no image load starts for
                            // a page that is closing.
                            Glide.with(this)
                                .load(activityImg)
                                .placeholder(R.mipmap.ic_image_3)
                                .error(R.mipmap.ic_image_3)
                                .into(findViewById<ImageView>(R.id.ivBanner))
                        }
                        //活动背景颜色
                        val llLay = findViewById<LinearLayout>(R.id.llLay)
                        llLay.setBackgroundColor(PublicTools.tools.strToHextColor(bgColor,"#fcfcfc"))
                        val appBarLayout = findViewById<AppBarLayout>(R.id.barLay)
                        appBarLayout.setBackgroundColor(PublicTools.tools.strToHextColor(bgColor,"#fcfcfc"))
                        val footer = findViewById<ClassicsFooter>(R.id.footer)
                        footer.setBackgroundColor(PublicTools.tools.strToHextColor(bgColor,"#fcfcfc"))
                        val lay = findViewById<LinearLayout>(R.id.llLay)
                        // Stores the raw colour string for onOffsetChanged to reuse while the
                        // header is not fully collapsed.
                        lay.tag = bgColor
                        //判断活动是否结束
                        if (activityStatus != 1){
                            finishShow()
                        }
                    }
                    MyParms.ACTIVITY_PRODUCT->{
                        // Only answers from requestData reach this branch; search answers use
                        // their own listener.
                        val dataArray = body?.getJSONArray("dataList") ?: ""
                        val dataList = JSON.parseArray(dataArray.toString(), SkuBean::class.java)
                        // An empty first page clears the list and shows the finish dialog; an
                        // empty later page steps pageIndex back and shows a toast.
                        if (dataList==null||dataList.size<=0) {
                            if (pageIndex==1){
                                skuList?.clear()
                                //首页无商品，显示活动结束弹窗
                                finishShow()
                            }else{
                                pageIndex--
                                val toast = Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }else{
                            if (pageIndex == 1) {
                                skuList?.clear()
                            }
                            skuList?.addAll(dataList)
                        }
                        // Runs in every case, so a list that was just cleared is redrawn empty
                        // too.
                        notifyAdapter()
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * 接口处理结果（失败）
     * @param action 业务
     * @param error 错误提示
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread{
            finishLoad()
            // Only product failures touch pageIndex; a banner failure leaves paging alone.
            if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) pageIndex--
            // Only a banner failure changes the page: the product area is hidden and the activity
            // is shown as finished. Other failures just end the loading state and step a
            // load-more page back.
            when (action) {
                MyParms.ACTIVITY_BANNER->{
                    //活动条幅接口失败-直接显示活动结束
                    findViewById<View>(R.id.productLay).visibility = View.GONE
                    findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
                    finishShow()

                }
            }
        }
    }

    /**
     * 展示活动结束弹窗
     */
    private fun finishShow(){
        // The dialog is built once and shown again on later calls, so repeated triggers reuse the
        // same instance.
        if (finishDialog == null) {
            finishDialog = FinishDialog(this,this@IconToHotActivity)
        }
        finishDialog?.show()
    }

    /**
     * 接口处理结果（异常）
     * @param action 业务
     * @param mistake 错误原因
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread{
            finishLoad()
            // Like the other failure paths, a failed later product page is stepped back so the
            // next pull retries it.
            if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) pageIndex--
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 结束加载
     */
    private fun finishLoad() {
        // Both the pull-up spinner and the loading dialog are closed, since a request may have
        // started either one.
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.finishLoadMore() //结束上拉加载
        disLoadDialog() //关闭加载弹窗
    }

    /**
     * 页面销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the offset listener added in initListener and empties the shared list.
        findViewById<AppBarLayout>(R.id.barLay).removeOnOffsetChangedListener(this)
        skuList?.clear()
    }

}
