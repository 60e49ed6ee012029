/*
 * Shows one promotion's banner and a paged two-column product grid for the identifier passed in
 * the launching intent. Two requests go out through the shared MyParms.maps: a banner request that
 * sets the title, image and background colour, and a product request keyed by pageIndex. Both
 * answers come back to requestSuccess, which branches on the action. Pull-to-refresh resets to
 * page one and reissues both requests, while load-more moves to the next page. pageIndex also
 * decides whether finishLoad ends a refresh or a load-more, and it is rolled back when a later
 * page errors or comes back empty.
 */
package com.evnovo.jxih.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class IconToHotActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnRefreshListener, OnLoadMoreListener, OnDialogListener {

    /**
     * Sent as activityNo in both requests, with an empty string used when the intent carries no
     * value.
     */
    var spu: String? = null
    /**
     * The same list instance is handed to goodsAdapter, so changing it and calling
     * notifyDataSetChanged updates the grid; replacing it after initData would detach it from the
     * adapter.
     */
    var skuList: ArrayList<SkuBean>? = null
    var goodsAdapter: GoodsAdapter? = null
    /**
     * One-based page number; refresh sets it back to 1 and load-more raises it.
     */
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_to_hot_view)
        initView()
        initData()
        initListener()

        // The product request is sent after initData because its response writes into skuList and
        // goodsAdapter, which initData creates.
        requestData()
    }

    override fun initView() {
        spu = intent.getStringExtra(MyParms.PARAMS)
        reqeustBackground()
    }

    private fun reqeustBackground() {
        // The shared map is filled, posted and cleared in one go so keys from one request do not
        // carry into the next.
        MyParms.maps["activityNo"] = spu ?: ""
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ACTIVITY_BANNER, MyParms.maps, this)
        MyParms.maps.clear()
    }

    //请求数据
    override fun requestData(isShow: Boolean) {
        MyParms.maps["activityNo"] = spu ?: ""
        // The pageMap from PublicTools is updated in place with the current page, e.g. after two
        // load-mores pageNum is 3.
        MyParms.maps.put("page", PublicTools.tools.pageMap.also { it["pageNum"] = pageIndex })
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ACTIVITY_PRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
        // Refresh and load-more pass false, so only the caller that asks for it gets the loading
        // dialog.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initData() {

        skuList = ArrayList()
        goodsAdapter = GoodsAdapter(this, skuList)
        goodsAdapter!!.setAdapterClickListener(this)

        val gridLayoutManager = GridLayoutManager(this, 2)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = gridLayoutManager
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter = goodsAdapter
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // data1 carries a click type and only 2 opens the product details; a non-Int value
            // throws and is caught below.
            val v = data1 as Int
            if (v == 2) {
                //商品项点击
                val intent2 = Intent(this, ProductsDetailsActivity::class.java)
                intent2.putExtra(MyParms.PARAMS, skuList?.get(postion)?.spuNo)
                startActivity(intent2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    //刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the response replace the list instead of appending, and makes
        // finishLoad end the refresh.
        pageIndex = 1
        reqeustBackground()
        requestData(false)
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request and lowered again if that page comes back empty or errors.
        pageIndex++
        requestData(false)
    }

    //事件处理
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack ->  //返回项
            {
                finish()
            }
        }
    }

    //弹窗
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Any callback from FinishDialog closes this screen.
        finish()
    }

    //请求成功
    override fun requestSuccess(action: String, body: JSONObject?) {
        // View updates for both actions run inside runOnUiThread.
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.ACTIVITY_BANNER) {
                    //-----------banner数据请求返回
                    val title = body?.getJSONObject("data")?.getString("activityName") ?: "惊喜汇"
                    val url = body?.getJSONObject("data")?.getString("activityImg") ?: ""
                    var pageColor = body?.getJSONObject("data")?.getString("bgCls") ?: ""
                    val tvTitle = findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = title

                    Glide.with(this)
                        .load(url)
                        .placeholder(R.mipmap.ic_image_3)
                        .error(R.mipmap.ic_image_3)
                        .into(findViewById<ImageView>(R.id.ivBanner))
                    // bgCls is accepted with or without a leading '#', e.g. "FF8800" becomes
                    // "#FF8800"; a value Color.parseColor rejects throws and is caught below,
                    // leaving the background unchanged.
                    if (!TextUtils.isEmpty(pageColor)) {
                        if (pageColor.startsWith("#")) {
                            findViewById<LinearLayout>(R.id.llLay).setBackgroundColor(
                                Color.parseColor(
                                    pageColor
                                )
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.llLay).setBackgroundColor(
                                Color.parseColor("#$pageColor")
                            )
                        }
                    }
                } else if (action == MyParms.ACTIVITY_PRODUCT) {
                    //------------请求商品数据返回
                    val data = body?.getJSONArray("dataList") ?: ""
                    val tempList = JSON.parseArray(data.toString(), SkuBean::class.java)
                    // A null tempList is handled like an empty page.
                    if (tempList != null && tempList.size > 0) {
                        findViewById<View>(R.id.productLay).visibility = View.VISIBLE
                        findViewById<View>(R.id.finishLay).visibility = View.GONE
                        // Page 1 replaces the list and later pages append to it.
                        if (pageIndex == 1) {
                            skuList?.clear()
                        }
                        skuList?.addAll(tempList)
                    } else {
                        // An empty first page is treated as the activity having ended, while an
                        // empty later page only undoes the increment so the next load-more asks
                        // for the same page again.
                        if (pageIndex == 1) {
                            //没有商品数据，活动结束
                            skuList?.clear()
                            findViewById<TextView>(R.id.tvTitle).text = "活动结束"
                            findViewById<View>(R.id.productLay).visibility = View.GONE
                            findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
                            //弹出提示
                            FinishDialog(this, this).show()
                        } else {
                            //没有更多商品数据
                            pageIndex--
                            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show()
                        }
                    }
                    //通知更新数据
                    goodsAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
                // Undoes the increment for a failed later product page, so a retry requests the
                // same page.
                if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) {
                    pageIndex--
                }
            }
        }
    }

    //请求失败
    override fun requestFailureData(action: String, error: String?) {
        // A failure of either request shows the ended layout and FinishDialog; pageIndex is not
        // rolled back here.
        runOnUiThread {
            finishLoad()
            findViewById<TextView>(R.id.tvTitle).text = "活动结束"
            findViewById<View>(R.id.productLay).visibility = View.GONE
            findViewById<View>(R.id.finishLay).visibility = View.VISIBLE
            //弹出提示
            FinishDialog(this, this).show()
        }
    }

    //请求错误
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Rolled back after finishLoad, so a failing page 2 still ends the load-more indicator
            // and not the refresh one.
            if (action == MyParms.ACTIVITY_PRODUCT && pageIndex > 1) {
                pageIndex--
            }
            Toast.makeText(this, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {

        // Page 1 means a refresh is pending and anything higher means a load-more; callers call
        // this before lowering pageIndex, e.g. an empty page 2 ends load-more and only then drops
        // back to 1.
        if (pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }
}
