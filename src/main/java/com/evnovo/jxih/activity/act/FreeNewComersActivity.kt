/*
 * Loads a newcomer promotion's banner settings and a paged product list over HTTP, keyed by the
 * activity number passed in the launching intent. onCreate builds the views and sends the banner
 * request through initView, then calls requestData; requestSuccess routes each reply by its action
 * key. The banner reply sets the title, background, share image and display style, and creates the
 * adapter for that style. Product replies replace or extend the shared skuList. Pull-to-refresh
 * resets pageIndex to 1 and repeats both requests, while load-more advances the page and steps it
 * back when a page is empty or fails.
 */
package com.evnovo.jxih.activity.act

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

//免费新人
class FreeNewComersActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener, OnDialogListener {
    /**
     * Activity number from the intent extra. It is sent as activityNo in both requests, as "" when
     * null, and is also put into the share path.
     */
    var spu: String? = null
    /**
     * The page number starts at 1. finishLoad also reads it to decide whether the refresh
     * indicator or the load-more indicator is stopped.
     */
    var pageIndex = 1
    /**
     * The same list instance is handed to whichever adapter is built, so clearing or adding to it
     * in place and then notifying is enough to redraw.
     */
    var skuList: ArrayList<SkuBean>? = null
    var goodsAdapter: GoodsAdapter? = null
    var smallPicAdapter: HotSmallPicAdapter? = null
    var bigPicAdapter: HotBigPicAdapter? = null
    /**
     * Selects the layout: 1 is a two-column grid, 2 a small-picture list and 3 a big-picture list.
     * It is set from displayStyle, with 0 mapped to 1.
     */
    var showType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_new_comers_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun initView() {
        spu = intent.getStringExtra(MyParms.PARAMS)
        Glide.with(this).load(R.mipmap.free_comter).into(findViewById(R.id.ivShare))
        reqeustBackground()
    }

    /**
     * Posts the banner query through the shared MyParms.maps. The map is cleared right after the
     * post call so these keys do not carry into the next request.
     */
    private fun reqeustBackground() {
        MyParms.maps["activityNo"] = spu ?: ""
        MyParms.maps["queryType"] = 13
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ACTIVITY_BANNER, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Takes the base page map from getPageMap and overrides pageNum. refresh and load-more pass
     * false because the refresh layout shows its own indicator.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["activityNo"] = spu ?: ""
        MyParms.maps["queryType"] = 13
        val page = PublicTools.tools.getPageMap()
        page.put("pageNum", pageIndex)
        MyParms.maps["page"] = page
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.ACTIVITY_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initData() {
        skuList = ArrayList()
    }

    /**
     * Created once by finishShow and reused, so several close triggers show the same dialog.
     */
    var finishDialog: FinishDialog? = null
    /**
     * Builds an adapter only while the one for the current showType is null, so a repeated banner
     * reply on refresh does not rebuild the list. Products that arrived before the banner reply
     * appear once the new adapter is attached over skuList.
     */
    private fun initAdapter() {
        when (showType) {
            1 -> {//网格
                if (goodsAdapter == null) {
                    goodsAdapter = GoodsAdapter(this, skuList)
                    goodsAdapter?.setAdapterClickListener(this)
                    val layoutm = GridLayoutManager(this, 2)
                    findViewById<RecyclerView>(R.id.rvList).run {
                        layoutManager = layoutm
                        addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
                        adapter = goodsAdapter
                    }
                }
            }
            2 -> {//小图
                if (smallPicAdapter == null) {
                    smallPicAdapter = HotSmallPicAdapter(this, skuList)
                    smallPicAdapter?.setAdapterClickListener(this)
                    val layoutm = LinearLayoutManager(this).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    findViewById<RecyclerView>(R.id.rvList).run {
                        layoutManager = layoutm
                        adapter = smallPicAdapter
                    }
                }
            }
            3 -> {//大图
                if (bigPicAdapter == null) {
                    bigPicAdapter = HotBigPicAdapter(this, skuList)
                    bigPicAdapter?.setAdapterClickListener(this)
                    val layoutm = LinearLayoutManager(this).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    findViewById<RecyclerView>(R.id.rvList).run {
                        layoutManager = layoutm
                        adapter = bigPicAdapter
                    }
                }
            }
        }
    }

    private fun notifyAdapter() {
        when (showType) {
            1 -> {
                findViewById<RecyclerView>(R.id.rvList).apply {
                    // Re-adds the grid spacing only when the RecyclerView has no decoration, so
                    // spacing is never doubled. Only the adapter for the current showType is
                    // notified.
                    if (goodsAdapter != null && itemDecorationCount == 0) {
                        addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
                    }
                }
                goodsAdapter?.notifyDataSetChanged()
            }
            2 -> smallPicAdapter?.notifyDataSetChanged()
            3 -> bigPicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * postion indexes skuList directly. An out-of-range index or a null list throws, and the catch
     * below only prints the exception.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val bean = skuList?.get(postion)
            val spu = bean?.spuNo ?: ""
            ClickToTarget.tools.listClickToTarget(this, spu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
    }

    /**
     * The banner is requested again too, so the title, style and status also refresh.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        reqeustBackground()
        requestData(false)
    }

    /**
     * The page is advanced before the request. It is rolled back on an empty page or a failure, so
     * the next load-more asks for the same page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        requestData(false)
    }

    /**
     * Filled from the banner reply's shareImg, or "" when the data object is missing.
     */
    var shareImg:String? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivShare -> {//分享
                // The tag holds firstOrderFlag from the banner reply. Before that reply it is
                // null, which formats as the text "null".
                val tag = "${findViewById<ImageView>(R.id.ivShare).tag}"
                // With spu "A1" and tag 0, this gives
                // pages/index/recommended/recommended?activityno=A1&firstOrder=0.
                val parms = String.format("pages/index/recommended/recommended?activityno=%s&firstOrder=%s", spu, tag)
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_new_customer)
                // Without a share image the bundled drawable is shared at once. Otherwise the
                // image is fetched in the background and shared on the UI thread, and a null
                // result skips sharing.
                if (shareImg.isNullOrBlank()){
                    PublicTools.tools.shareToWxProudct(this, parms, bitmap, "")
                }else{
                    object : AsyncTask<Void, Void, Bitmap>() {
                        override fun doInBackground(vararg params: Void?): Bitmap {
                            val bitmap1 = ImageLoadUtils.getBitmap(this@FreeNewComersActivity, shareImg)
                            return bitmap1
                        }
                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if(result != null){
                                PublicTools.tools.shareToWxProudct(this@FreeNewComersActivity, parms, result)
                            }
                        }
                    }.execute()
                }
            }
        }
    }

    /**
     * Every dialog callback closes the screen, whatever the position argument is.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        finishDialog?.apply {
            if (isShowing) {
                dismiss()
                finishDialog = null
            }
        }
        finish()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Runs on the UI thread because it touches views and adapters.
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.ACTIVITY_BANNER) {
                    val title = body?.getJSONObject("data")?.getString("activityDname")?:"惊喜汇"
                    val imgUrl = body?.getJSONObject("data")?.getString("activityImg")?:""
                    val bgCls = body?.getJSONObject("data")?.getString("bgCls")?:""
                    // fastjson getIntValue returns 0 for a missing key, so the 2 default applies
                    // only when data itself is absent. A missing status becomes 0, which is not 1,
                    // and so shows the finish dialog.
                    val status = body?.getJSONObject("data")?.getIntValue("status")?:2
                    shareImg = body?.getJSONObject("data")?.getString("shareImg")?:""
                    showType = body?.getJSONObject("data")?.getIntValue("displayStyle")?:1
                    // A missing displayStyle reads as 0 and falls back to the grid.
                    showType = if(showType ==0) 1 else showType
                    val newComputerStatus = body?.getJSONObject("data")?.getIntValue("firstOrderFlag")?:0
                    findViewById<ImageView>(R.id.ivShare).tag = newComputerStatus
                    initAdapter()
                    findViewById<TextView>(R.id.tvTitle).text = title
                    // Skips loading into a view of an activity that is already finishing.
                    if (!isFinishing){
                        Glide.with(this).load(imgUrl).
                                placeholder(R.mipmap.ic_image_3).
                                error(R.mipmap.ic_image_3).
                                into(findViewById(R.id.ivBanner))
                    }
                    findViewById<LinearLayout>(R.id.llLay).setBackgroundColor(
                            PublicTools.tools.strToHextColor(bgCls, "#fcfcfc"))
                    if (status != 1){
                        finishShow()
                    }
                }else if (action == MyParms.ACTIVITY_PRODUCT) {
                    val dataObj = body?.getJSONArray("dataList")?: ""
                    val list = JSON.parseArray(dataObj.toString(), SkuBean::class.java)
                    if (list != null && list.size > 0) {
                        // Page 1 replaces the list and later pages append. For example, pages of
                        // 10 and 10 give 20 items.
                        if (pageIndex == 1) skuList?.clear()
                        skuList?.addAll(list!!)
                    } else {
                        // An empty first page clears the list and offers the finish dialog. An
                        // empty later page steps pageIndex back.
                        if (pageIndex == 1) {
                            skuList?.clear()
                            finishShow()
                        } else {
                            pageIndex--
                            Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
                        }
                    }
                    notifyAdapter()
                }
            } catch (e: Exception) {
                // On a parse error the indicators are still stopped.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread{
            finishLoad()
            // finishLoad runs first because it reads pageIndex. When a page-2 request fails, it
            // still stops load-more before the index drops to 1.
            if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) pageIndex--
            if (action == MyParms.ACTIVITY_BANNER) {
                // Only a failed banner request swaps in the finish layout. A failed product
                // request stops the loading indicators and steps a load-more page back.
                findViewById<View>(R.id.productLay).visibility = View.GONE
                findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
                finishShow()
            }
        }
    }

    /**
     * Creates the dialog lazily with this activity as its listener, then shows it.
     */
    private fun finishShow(){
        if (finishDialog == null){
            finishDialog = FinishDialog(this,this)
        }
        finishDialog?.show()
    }

    /**
     * Same rollback order as the failure path. The server's message is shown as a toast.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread{
            finishLoad()
            if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Picks the indicator by pageIndex: page 1 means a refresh, and any later page means a
     * load-more. It also dismisses the loading dialog opened by requestData.
     */
    private fun finishLoad() {
        if (pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    /**
     * Empties the list shared with the adapters.
     */
    override fun onDestroy() {
        super.onDestroy()
        skuList?.clear()
    }
}
