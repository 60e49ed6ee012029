/*
 * Runs the store owner's goods page: a header with stock, sales-reward progress and a monthly
 * reward, above a paged, sortable product list. onCreate builds the views and adapter, then
 * requestData fetches the owner detail. Its success branch fills the header, sets shopNo and
 * issues the first list request. Every request fills the shared MyParms.maps, posts it and clears
 * it. Replies come back by action name to requestSuccess, requestFailureData or requestFault, each
 * running on the UI thread. Sort order comes from clickType and per-column click counters, whose
 * parity picks descending or ascending; pageIndex goes up on load-more and is rolled back when a
 * page is empty or fails.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.ProductSearchActivity
import com.evnovo.jxih.activity.order.shop.ShopOrderActivity
import com.evnovo.jxih.adapter.StoreProudctAdapter
import com.evnovo.jxih.adapter.team.GoodsProgressAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SelfProfitBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.bean.store.MonthPrizeListBean
import com.evnovo.jxih.bean.store.PersonalAwardBean
import com.evnovo.jxih.bean.store.PersonalMonthAwardBean
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.dialog.common.TipCommonBtnDialog
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.dialog.store.MonthlyRewardDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.imageview.ShapeableImageView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

class MyStoreGoodsActivity : BaseActivity(), View.OnClickListener, OnLoadMoreListener, AppBarLayout.OnOffsetChangedListener, onRequestResultListener, onAdapterAnyListener, OnDialogListener {
    /**
     * One-based page number sent as pageNum. It is reset to 1 on each sort change and on return
     * from the reward page, which makes the list handler replace skuList instead of appending to
     * it.
     */
    var pageIndex = 1
    /**
     * Selects the orderBy branch in requestListData: 1 is cod_pos, 2 is sales, 3 is min_sale and 4
     * is commission.
     */
    var clickType = 1
    /**
     * Counts taps on the price tab; odd means descending and even means ascending. The counters
     * are never reset when another tab is chosen, so returning to a column continues its own
     * parity.
     */
    var clickCount = 0
    var saleCount = 0
    var screenCount = 0
    /**
     * Index into skuList of the row whose share button was tapped; ShareDialogListener reads it
     * when the share dialog reports position 0.
     */
    var choosePosition = 0
    var shopNo: String? = null//店铺编号
    var skuList: ArrayList<SkuBean> = ArrayList()
    /**
     * Range thresholds taken from sellRangeList. The same list instance is given to
     * GoodsProgressAdapter and is also used to place the flYuan marker.
     */
    var paragraphList: ArrayList<Int> = ArrayList()
    /**
     * Prize entries from personalMonthAwardData. The same list is passed to MonthlyRewardDialog,
     * so the index it reports through data2 points into this list.
     */
    var monthPrizeList: ArrayList<MonthPrizeListBean> = ArrayList()
    private val shareListener = ShareDialogListener(this)
    var storeProudctAdapter: StoreProudctAdapter? = null
    var goodsProgressAdapter: GoodsProgressAdapter? = null
    var monthlyRewardDialog: MonthlyRewardDialog? = null
    /**
     * Index of the monthly prize being claimed. It also decides which success tip PERSONAL_AWARD
     * shows.
     */
    var rewardPosition = 0
    var levelVal: String? = null
    /**
     * The views and adapters are set up before the first request so that the success handler finds
     * them ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_store_goods_view)
        initView()
        initData()
        initListener()
        requestData(true)
    }

    /**
     * Posts the owner-detail request. The shared map is cleared after the post so its keys are not
     * carried into the next request built in it. isShow only controls the loading dialog, which
     * finishRefresh hides.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.OWNER_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * 请求列表数据
     */
    private fun requestListData(isShow: Boolean = true) {
        // Default isShow is true; load-more passes false because the refresh footer already shows
        // progress.
        MyParms.maps["shopNo"] = shopNo
        MyParms.maps["queryProductType"] = 1
        val pageMap = PublicTools.getTools().pageMap
        pageMap["pageNum"] = pageIndex
        // Example: the first tap on the sales tab makes saleCount 1 and sends "attr.num_sales
        // desc"; a second tap makes it 2 and sends "attr.num_sales asc".
        when (clickType) {
            1 -> {//综合查询
                pageMap["orderBy"] = "spu.cod_pos desc"
            }
            2 -> {//销量
                if (saleCount % 2 == 1) {
                    pageMap["orderBy"] = "attr.num_sales desc"
                } else {
                    pageMap["orderBy"] = "attr.num_sales asc"
                }
            }
            3 -> {
                if (clickCount % 2 == 1) {
                    pageMap["orderBy"] = "sku.min_sale desc"
                } else {
                    pageMap["orderBy"] = "sku.min_sale asc"
                }
            }
            4 -> {
                if (screenCount % 2 == 1) {
                    pageMap["orderBy"] = "commission desc"
                } else {
                    pageMap["orderBy"] = "commission asc"
                }
            }
        }
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.STORE_HOMEPRODUCT, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "我的货品"
    }

    /**
     * The adapter holds the same skuList instance that requestSuccess mutates, so
     * notifyDataSetChanged shows those changes. Row clicks come back through onAdapterViewClick.
     */
    override fun initData() {


        storeProudctAdapter = StoreProudctAdapter(this, skuList)
        storeProudctAdapter!!.setAdapterClickListener(this)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = manager
        rvList.adapter = storeProudctAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<AppBarLayout>(R.id.appLay).addOnOffsetChangedListener(this)
        findViewById<LinearLayout>(R.id.llSeeDetail).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSearchLay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvZongHe).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSales).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPrice).setOnClickListener(this)
        findViewById<TextView>(R.id.tvScreen).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.bottomRefresh).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.invitationBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRewards).setOnClickListener(this)
        findViewById<ShapeableImageView>(R.id.ivSuperBuyer).setOnClickListener(this)
    }

    /**
     * The page is advanced before the request. If that page comes back empty or fails, the
     * response handlers decrement pageIndex again, so the next load-more retries the same page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        requestListData(false)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The bar counts as collapsed once the absolute offset reaches totalScrollRange; a null
        // layout gives a range of 0, so any offset counts. Collapsed gives a white bar with a grey
        // search box, and expanded gives the reverse.
        if (Math.abs(verticalOffset) >= (appBarLayout?.totalScrollRange ?: 0)) {
            findViewById<AppBarLayout>(R.id.appLay).setBackgroundColor(resources.getColor(R.color.white))
            findViewById<RelativeLayout>(R.id.rlSearchLay).background = resources.getDrawable(R.drawable.hui_f9_10_cricle_shape_bg)
        } else {
            findViewById<AppBarLayout>(R.id.appLay).setBackgroundColor(resources.getColor(R.color.hui_f9))
            findViewById<RelativeLayout>(R.id.rlSearchLay).background = resources.getDrawable(R.drawable.white_10_cricle_shape_bg)

        }
    }

    /**
     * data1 carries the adapter's action code. Code 1 stores the row and opens the share dialog;
     * code 2 opens the product with its spuNo and shopNo, using empty strings for nulls. A failed
     * cast or an out-of-range index is caught and printed.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    choosePosition = postion
                    ShareDialog(this, shareListener).show()
                }
                2 -> {
                    ClickToTarget.getTools().listClickToTarget(this, skuList[postion]?.spuNo
                            ?: "", shopNo ?: "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The argument is sent under the key spuNo; ShareDialogListener passes the product's spuNo
     * here.
     */
    fun shareStatistics(shopNo: String?) {
        MyParms.maps["spuNo"] = shopNo
        MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.CUSTOMER_SHARE, MyParms.maps, this)
        MyParms.maps.clear()

    }

    /**
     * data1 is the dialog's code. 30 is the monthly reward dialog, 31 shows a toast for either
     * button, 32 is the confirm-claim tip and 33 is the tip shown after a claim succeeds. position
     * 1 is the confirming button.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                30 -> {//月奖励
                    when (position) {
                        1 -> {
                            rewardPosition = data2 as Int
                            // Index 2 is claimed at once. Any other index opens a tip with code
                            // 32, and confirming it claims the stored rewardPosition. Example:
                            // choosing index 0 and then confirming posts PERSONAL_AWARD with
                            // monthPrizeList[0].recordId.
                            if (rewardPosition == 2) {
                                MyParms.maps["recordId"] = monthPrizeList[rewardPosition].recordId
                                MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                                HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PERSONAL_AWARD, MyParms.maps, this)
                                MyParms.maps.clear()
                                showLoadDialog()
                            } else {
                                TipCommonBtnDialog(this, this, "温馨提示", "月度奖励每月只可领取一次，确认放弃更高级别的奖项嘛~", "领取奖励", false, "我再想想", false, 32).show()
                            }
                        }
                    }

                }

                31 -> {
                    when (position) {
                        1 -> {
                            Toast.makeText(applicationContext, "前往使用", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            Toast.makeText(applicationContext, "稍后前往", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                32 -> {
                    when (position) {
                        1 -> {
                            MyParms.maps["recordId"] = monthPrizeList[rewardPosition].recordId
                            MyParms.maps["sessionContext"] = PublicTools.getTools().getMap(applicationContext)
                            HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.PERSONAL_AWARD, MyParms.maps, this)
                            MyParms.maps.clear()
                            showLoadDialog()
                        }
                    }
                }
                33 -> {//奖励领取后前往页面
                    when (position) {
                        1 -> {
                            // Starts MainActivity, posts "0" on the "current" event channel, then
                            // closes this page.
                            var intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                            LiveEventBus.get("current", String::class.java).post("0")
                            finish()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvZongHe -> {
                setChooseView(1)
            }

            R.id.tvSales -> {
                setChooseView(2)
            }

            R.id.tvPrice -> {
                setChooseView(3)
            }

            R.id.tvScreen -> {
                setChooseView(4)
            }
            // Passes levelVal and shopNo, which the owner-detail reply sets, plus two flags of 1.
            R.id.rlSearchLay -> {
                var intent = Intent(this, ProductSearchActivity::class.java)
                intent.putExtra(MyParms.PARAMS_OTHER, levelVal)
                intent.putExtra(MyParms.PARAMS, shopNo)
                intent.putExtra(MyParms.PARAMS_VALUE, 1)
                intent.putExtra(MyParms.PARAMS_FOUR, 1)
                startActivity(intent)
            }
            R.id.llSeeDetail -> {//查看详情
                var intent = Intent(this, ShopOrderActivity::class.java)
                intent.putExtra(MyParms.PARAMS_VALUE, 2)
                startActivity(intent)
            }
            R.id.invitationBtn -> {
                var intent = Intent(this, MyMissionActivity::class.java)
                startActivity(intent)
            }
            R.id.ivRewards -> {
                var intent = Intent(this, MyWebActivity::class.java)
                // The URL comes from the tag set in the OWNER_DETAIL handler; if the tag was never
                // set, the template produces the text "null". Request code 666 makes
                // onActivityResult reload the list.
                intent.putExtra(MyParms.PARAMS, "${findViewById<ImageView>(R.id.ivRewards).tag}")
                startActivityForResult(intent, 666)
            }
            R.id.ivSuperBuyer -> {
                var intent = Intent(this, MyWebActivity::class.java)
                intent.putExtra(MyParms.PARAMS, "${findViewById<ShapeableImageView>(R.id.ivSuperBuyer).tag}")
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return with code 666 reloads page 1, whatever resultCode is.
        if (requestCode == 666) {
            pageIndex = 1
            requestListData(true)
        }
    }

    /**
     * 排序选中显示
     */
    private fun setChooseView(type: Int) {
        // Resets to page 1 and scrolls to the top before the new order is requested, so the
        // response replaces the list. Only tabs 2 to 4 bump their counter; tab 1 has no direction.
        // The tapped tab turns red and shows an up icon on odd counts and a down icon on even
        // ones. The other tabs are greyed with the neutral icon.
        pageIndex = 1
        val nestsc = findViewById<NestedScrollView>(R.id.scroView)
        nestsc.smoothScrollTo(0, 0)
        when (type) {
            1 -> {
                clickType = type
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.red_ffe))
                findViewById<TextView>(R.id.tvSales).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)
                findViewById<TextView>(R.id.tvPrice).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)
                findViewById<TextView>(R.id.tvScreen).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)

            }
            2 -> {
                clickType = type
                saleCount++
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(resources.getColor(R.color.red_ffe))
                if (saleCount % 2 == 1) {
                    findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_up_samll), null)
                } else {
                    findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_down_samll), null)
                }
                findViewById<TextView>(R.id.tvPrice).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)
                findViewById<TextView>(R.id.tvScreen).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)

            }
            3 -> {
                clickType = type
                clickCount++
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)

                findViewById<TextView>(R.id.tvPrice).setTextColor(resources.getColor(R.color.red_ffe))

                if (clickCount % 2 == 1) {
                    findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_up_samll), null)
                } else {
                    findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_down_samll), null)
                }
                findViewById<TextView>(R.id.tvScreen).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)


            }
            4 -> {
                clickType = type
                screenCount++
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)

                findViewById<TextView>(R.id.tvPrice).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.up_down_nor_samll), null)
                if (screenCount % 2 == 1) {
                    findViewById<TextView>(R.id.tvScreen).setTextColor(resources.getColor(R.color.red_ffe))
                    findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_up_samll), null)
                    findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_up_samll), null)
                } else {
                    findViewById<TextView>(R.id.tvScreen).setTextColor(resources.getColor(R.color.red_ffe))
                    findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.is_down_samll), null)
                }

            }
        }
        // Always requests page 1 with the loading dialog, for every tab including a repeat tap on
        // the current one.
        requestListData()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        try {

            // finishRefresh runs first for every action, so the loading dialog and the load-more
            // footer are cleared whatever the reply holds.
            runOnUiThread {
                finishRefresh()
                when (action) {
                    MyParms.OWNER_DETAIL -> {
                        // A missing data object falls back to an empty string before parsing; the
                        // bean null check below guards what follows.
                        val `object` = body?.getJSONObject("data") ?: ""
                        val bean = JSON.parseObject(`object`.toString(), SelfProfitBean::class.java)

                        val otherObject = body?.getJSONObject("personalAwardData") ?: ""
                        var otherBean = JSON.parseObject(otherObject.toString(), PersonalAwardBean::class.java)
                        if (bean != null) {
                            // Identity 1 shows the range progress header, whose adapter is created
                            // only once. Any other value hides it and shows the super-buyer image,
                            // with its detail URL kept in the view tag for onClick.
                            if (bean.storeSuperIdentity == 1) {
                                findViewById<LinearLayout>(R.id.llTopLay).visibility = View.VISIBLE
                                findViewById<ShapeableImageView>(R.id.ivSuperBuyer).visibility = View.GONE
                                if (goodsProgressAdapter == null) {
                                    goodsProgressAdapter = GoodsProgressAdapter(this, paragraphList)
                                    var linearManager = LinearLayoutManager(this)
                                    linearManager.orientation = LinearLayoutManager.HORIZONTAL
                                    val rlProList = findViewById<RecyclerView>(R.id.rlProList)
                                    rlProList.adapter = goodsProgressAdapter
                                    rlProList.layoutManager = linearManager
                                }
                                otherBean?.sellRangeList?.let { paragraphList.addAll(it) }
                                otherBean?.let { goodsProgressAdapter?.setCurrentValue(it.currentSettleAmount) }
                                goodsProgressAdapter?.notifyDataSetChanged()


                            } else {//超级买手
                                findViewById<LinearLayout>(R.id.llTopLay).visibility = View.GONE
                                findViewById<ShapeableImageView>(R.id.ivSuperBuyer).visibility = View.VISIBLE
                                var superUrl = body?.getJSONObject("superStoreAwardData")?.getString("superStoreAwardDetailUrl")
                                        ?: ""
                                findViewById<ShapeableImageView>(R.id.ivSuperBuyer)?.tag = superUrl
                            }

                            if (bean.completionStatus == 1) {
                                findViewById<TextView>(R.id.invitationBtn).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.invitationBtn).visibility = View.GONE
                            }

                            // shopNo is set and saved under SHOP_NO before requestListData, which
                            // sends it.
                            shopNo = bean.shopNo ?: ""
                            levelVal = bean.storeLevel.toString()

                            SPUtils.getSpUtils().put(this, MyParms.SHOP_NO, bean.shopNo ?: "")




                            // The surplus stock is shown with two decimals, rounded HALF_UP, for
                            // example 7.5 becomes "7.50". The progress bar uses the integer parts
                            // of both values, so 7.9 out of 20 shows as 7 of 20.
                            val bigDecimal = BigDecimal(bean.surplusStock)
                            findViewById<TextView>(R.id.tvSurStock).text = bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString()
                            findViewById<TextView>(R.id.tvTotalStock).text = "${bean.totalStock}"

                            findViewById<ProgressBar>(R.id.pbStock).max = bean.totalStock.toInt()
                            findViewById<ProgressBar>(R.id.pbStock).progress = bean.surplusStock.toInt()

                            requestListData()
                        }

                        if (otherBean != null) {
                            findViewById<ImageView>(R.id.ivRewards).tag = otherBean.personSellDetailUrl

                            // Status 1 shows the next award, the amount still needed and the
                            // amount gathered so far, and positions the marker. Otherwise the
                            // finished layout is shown.
                            if (otherBean.completeStatus == 1) {
                                findViewById<LinearLayout>(R.id.llRewardLay).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.llFinshLay).visibility = View.GONE
                                Glide.with(this).load(otherBean.awardImage).placeholder(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivGoods))
                                findViewById<TextView>(R.id.tvGoodsName).text = otherBean.awardSimpleName

                                var bigDecimal = BigDecimal(otherBean.needCompleteAmount)

                                findViewById<TextView>(R.id.tvNeedMoney).text = String.format("还需达成%s元可获得", bigDecimal.setScale(2, RoundingMode.HALF_UP).toString())

                                findViewById<TextView>(R.id.tvCumulativeMoney).text = String.format("已累计%s元", BigDecimal(otherBean.currentSettleAmount).setScale(2, RoundingMode.HALF_UP).toString())

                                // Width of the cumulative-amount label plus 26dp. Half of it is
                                // subtracted to centre the label over the marker, and the whole of
                                // it is the distance a marker must pass before the strip is
                                // scrolled.
                                var oneTxtWidth = findViewById<TextView>(R.id.tvCumulativeMoney).paint.measureText(String.format("已累计%s元", BigDecimal(otherBean.currentSettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())) + PublicTools.getTools().dp2px(this, 26f)
                                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                // Measures the scroll view with no constraints, so measuredWidth
                                // is its full content width even before layout.
                                findViewById<HorizontalScrollView>(R.id.hscrollView).measure(widthMeasureSpec, heightMeasureSpec)
                                val progreeBarWidth = findViewById<HorizontalScrollView>(R.id.hscrollView).measuredWidth

                                val layoutParams = findViewById<FrameLayout>(R.id.flYuan).layoutParams as RelativeLayout.LayoutParams
                                val currentSettleAmount = otherBean.currentSettleAmount
                                // Each threshold gets an equal share of the width. The marker goes
                                // into the segment of the first threshold above the current
                                // amount, placed in proportion to how far the amount has come from
                                // the previous threshold. If no threshold is above it, the marker
                                // keeps its earlier margin.
                                for ((index, item) in paragraphList.withIndex()) {
                                    if (item > currentSettleAmount) {//区间内当前的节点


                                        Log.e("tag", "${index}")
                                        if (index == 0) {
                                            // In the first segment the lower bound is zero; for
                                            // example, an amount of 0 gives a margin of 0.
                                            var invitation = (progreeBarWidth / paragraphList.size) * (currentSettleAmount / paragraphList[index])

                                            Handler().postDelayed({
                                                findViewById<HorizontalScrollView>(R.id.hscrollView).scrollBy(if (invitation > oneTxtWidth) {
                                                    (invitation - PublicTools.getTools().dp2px(this, 80f)).toInt()
                                                } else {
                                                    0
                                                }, 0)
                                            }, 200)

                                            invitation -= oneTxtWidth / 2
                                            layoutParams.leftMargin = if (invitation > 0) {
                                                invitation.toInt()
                                            } else {
                                                0
                                            }
                                            findViewById<FrameLayout>(R.id.flYuan).layoutParams = layoutParams
                                        } else {
                                            // Example: width 600, thresholds [1000, 3000, 6000]
                                            // and current amount 1000 select index 1. Each segment
                                            // is 200 wide, so the marker is at 200 + 0. With a
                                            // label width of 120 the margin is 140, and because
                                            // 200 is more than 120 the strip scrolls by 200 minus
                                            // 80dp.
                                            var invitation = (progreeBarWidth / paragraphList.size * index) + ((currentSettleAmount - paragraphList[index - 1]) / (paragraphList[index] - paragraphList[index - 1]) * (progreeBarWidth / paragraphList.size))

                                            // The scroll is posted 200 ms later rather than
                                            // applied now. It moves by the marker position minus
                                            // 80dp when the marker lies past one label width, and
                                            // otherwise not at all.
                                            Handler().postDelayed({
                                                findViewById<HorizontalScrollView>(R.id.hscrollView).scrollBy(if (invitation > oneTxtWidth) {
                                                    (invitation - PublicTools.getTools().dp2px(this, 80f)).toInt()
                                                } else {
                                                    0
                                                }, 0)
                                            }, 200)

                                            invitation -= oneTxtWidth / 2

                                            layoutParams.leftMargin = if (invitation > 0) {
                                                invitation.toInt()
                                            } else {
                                                0
                                            }
                                            findViewById<FrameLayout>(R.id.flYuan).layoutParams = layoutParams
                                        }
                                        break
                                    }

                                }
                            } else {

                                findViewById<LinearLayout>(R.id.llRewardLay).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llFinshLay).visibility = View.VISIBLE
                            }

                            // Status 1 selects one reward icon and any other value the other.
                            var resImage = if (otherBean.waitReceiveStatus == 1) {
                                R.mipmap.lqjl
                            } else {
                                R.mipmap.yjjl
                            }

                            Glide.with(this).load(resImage).into(findViewById<ImageView>(R.id.ivRewards))
                        }

                        var otherMonthBean = JSON.parseObject(body?.getJSONObject("personalMonthAwardData")?.toString()
                                ?: "", PersonalMonthAwardBean::class.java)
                        if (otherMonthBean != null) {
                            // popupToReceive 1 opens the monthly dialog on the same monthPrizeList
                            // instance, so claims made from it index into this list.
                            val isShow = otherMonthBean.popupToReceive
                            otherMonthBean.monthPrizeList?.let { monthPrizeList.addAll(it) }
                            if (isShow == 1) {
                                monthlyRewardDialog = MonthlyRewardDialog(this, this, monthPrizeList, otherMonthBean.currentMonth)
                                monthlyRewardDialog?.show()
                            }

                        }

                    }
                    // Page 1 replaces the list and later pages append to it. An empty page 1
                    // clears the list and shows a toast; an empty later page rolls pageIndex back
                    // so the next load-more asks for it again.
                    MyParms.STORE_HOMEPRODUCT -> {
                        val `object` = body?.getJSONArray("dataList") ?: ""
                        val bean = JSON.parseArray(`object`.toString(), SkuBean::class.java)
                        if (bean != null && bean.size > 0) {
                            if (pageIndex == 1) {
                                skuList.clear()
                            }
                            skuList.addAll(bean)
                        } else {
                            if (pageIndex == 1) {
                                skuList.clear()
                                Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                            } else {
                                pageIndex--
                                Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT).show()
                            }
                        }
                        storeProudctAdapter?.notifyDataSetChanged()
                    }
                    MyParms.PERSONAL_AWARD -> {
                        // The monthly dialog is dismissed and dropped only if it is still showing.
                        monthlyRewardDialog?.let {
                            if (it.isShowing) {
                                monthlyRewardDialog?.dismiss()
                                monthlyRewardDialog = null
                            }
                        }
                        // Index 1 or 2 and above get the coupon tip, coded 33 so that confirming
                        // it goes to the main page; index 0 gets a plain tip coded -1. The claimed
                        // entry is then marked with awardStatus 2.
                        if (rewardPosition >= 2 || rewardPosition == 1) {

                            TipCommonDialog(this, this, "领取成功", "惊喜分与优惠券已到账，优惠券请前往 【我的>我的卡券】里查看", "前往使用", false, "稍后前往", false, 33).show()
                        } else {
                            TipCommonDialog(this, this, "领取成功", "惊喜分已到账", "知道啦~", false, "", false, -1).show()
                        }
                        monthPrizeList.get(rewardPosition).awardStatus = 2
                    }
                }
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishRefresh()
            // Only a failed list page beyond the first is rolled back, so load-more retries it;
            // page 1 and other actions leave pageIndex unchanged.
            if (action == MyParms.STORE_HOMEPRODUCT && pageIndex > 1) {
                pageIndex--
            }
            Toast.makeText(applicationContext, error ?: "服务繁忙", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handled the same way as requestFailureData, except that the message is never null here.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishRefresh()
            if (action == MyParms.STORE_HOMEPRODUCT && pageIndex > 1) {
                pageIndex--
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the offset listener added in initListener.
        findViewById<AppBarLayout>(R.id.appLay).removeOnOffsetChangedListener(this)
        skuList.clear()
    }

    /**
     * Called by every response path; it hides the loading dialog and ends the load-more footer.
     */
    private fun finishRefresh() {
        disLoadDialog()
        findViewById<SmartRefreshLayout>(R.id.bottomRefresh).finishLoadMore()
    }

}
