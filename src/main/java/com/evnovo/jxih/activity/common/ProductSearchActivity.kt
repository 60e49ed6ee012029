/*
 * Runs a keyword product search with paging, sort tabs, a price filter and a saved search history.
 * Each search fills the shared MyParms.maps plus a page map from PublicTools, posts it through
 * HttpRequest, and clears the map. Results come back through the onRequestResultListener
 * callbacks, which append to or replace skuList, the list the adapter draws. pageNum goes back to
 * 1 for a new search, goes up on load-more, and goes down again when a later page is empty or
 * fails. The history is one comma-joined string in SPUtils under HISTORY_SEARCH, mirrored in
 * historyList for the flow layout.
 */
package com.evnovo.jxih.activity.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.StoreProudctAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.PriceRangeDialog
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.MyParms.Companion.HISTORY_SEARCH
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_FOUR
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_OTHER
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS_VALUE
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_product_search_view.*

/**
 * 功能：产品搜索
 */
class ProductSearchActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnDialogListener, OnLoadMoreListener,
    TagFlowLayout.OnTagClickListener {

    // The same list instance is handed to StoreProudctAdapter in initData, so the adapter only
    // sees changes made in place, followed by a notifyDataSetChanged call.
    var skuList: ArrayList<SkuBean>? = null
    var storeProudctAdapter: StoreProudctAdapter? = null
    var popupwindow: PriceRangeDialog? = null
    // Counts taps on the sales tab. Its parity picks the direction: odd sends "attr.num_sales
    // desc" and shows is_up, even sends asc and shows is_down. For example, the first tap makes it
    // 1 and sorts descending.
    var saleCount = 0
    // Counts taps on the price tab, with the same parity rule on min_sale as saleCount uses for
    // sales.
    var priceCount = 0
    // Declared before tagAdapter so it is already built when that property initializer passes it
    // to TagAdapter during construction.
    var historyList = arrayListOf<String>()

    /**
     * 1：综合，2销量，3价格，4筛选
     */
    var clickType = 1
    // Both bounds come from the price dialog and are sent as minPrice/maxPrice only while
    // clickType is 4.
    var highestPrice = 0.0
    var minPrice = 0.0
    // Page to request next. It is 1 for any fresh search or sort change, and onLoadMore raises it.
    // Empty or failed later pages lower it again, so the next load-more asks for the same page.
    var pageNum = 1
    // Keyword of the last page-1 search; load-more pages it instead of the current box text.
    private var lastSearch = ""
    var storeLevel: String? = null
    // Index into skuList of the item whose share button was tapped. onDialogListener reads it once
    // the share dialog answers with 0, and sort-tab taps reset it to 0.
    var choosePosition = 0

    // initData needs the views inflated by setContentView, and initListener wires the views that
    // initData has already filled, so this order must hold.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search_view)
        initView()
        initData()
        initListener()
    }

    // Inflates one TextView per history entry. The parent passed to inflate is only used for
    // layout params, since attachToRoot is false.
    private val tagAdapter =
        object : TagAdapter<String>(historyList) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                val tv = LayoutInflater.from(this@ProductSearchActivity)
                    .inflate(
                        R.layout.flowlayout_tv_view,
                        findViewById<View>(R.id.flowlayout) as TagFlowLayout, false
                    ) as TextView
                tv.text = s
                return tv
            }
        }

    override fun initView() {
        tvTitle.text = "搜索"
        // Keeps the PARAMS extra. requestSearchData reads the same extra again as storeNo.
        storeLevel = intent.getStringExtra(PARAMS)

    }

    override fun initData() {
        // The stored history is a single comma-joined string, and an empty string means there is
        // no history, so the section stays hidden.
        val his = SPUtils.getSpUtils()[this@ProductSearchActivity, HISTORY_SEARCH, ""] as String
        if (TextUtils.isEmpty(his)) {
            llHistoryLay.visibility = View.GONE
        } else {
            llHistoryLay.visibility = View.VISIBLE
            // Dropping empty or blank pieces means stray commas in the stored string never show up
            // as empty tags.
            val array = his.split(",").filter { it.isNotEmpty() && it.isNotBlank() }
            historyList.addAll(array)
        }
        flowlayout.adapter = tagAdapter
        skuList = ArrayList()
        // The non-null list is created right before this, so the !! cannot fail here.
        storeProudctAdapter = StoreProudctAdapter(this, skuList!!)
        storeProudctAdapter!!.setAdapterClickListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvList.layoutManager = linearLayoutManager
        rvList.adapter = storeProudctAdapter

    }

    // Tapping a history tag runs a fresh page-1 search for that keyword and keeps the current sort
    // tab and price bounds. Returning true marks the click as consumed.
    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        hideSoftKeyboard(
            this@ProductSearchActivity,
            mutableListOf(tvSearch)
        )
        val data = historyList.get(position)
        etSearch.setText(data)
        val editable = etSearch.text
        if (editable is Spannable) {
            val spanText = editable as Spannable
            // Puts the cursor after the inserted text so further typing appends to the keyword.
            Selection.setSelection(spanText, editable.length)
        }
        pageNum = 1
        requestSearchData(editable.toString())
        return true
    }

    override fun initListener() {
        sRefresh.setOnLoadMoreListener(this)
        tvSearch.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        tvZongHe.setOnClickListener(this)
        tvSales.setOnClickListener(this)
        tvPrice.setOnClickListener(this)
        tvScreen.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        btnDel.setOnClickListener(this)
        flowlayout.setOnTagClickListener(this)
        // Only afterTextChanged acts. An empty box turns the search button into "取消", and onClick
        // reads that label to decide whether to close the screen or search.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(
                        editable.toString()
                    )
                ) tvSearch.text = "取消" else tvSearch.text =
                    "搜索"
            }

        })
    }

    // Adapter click callback, where data1 carries an Int action code. Code 1 opens the share
    // dialog for that row and code 2 opens the product's page. Any other code does nothing.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // A non-Int data1 throws ClassCastException here, which the catch below logs and
            // swallows, so the click is ignored.
            val temp = data1 as Int
            when (temp) {
                1 -> {
                    choosePosition = postion
                    val shareDialog = ShareDialog(this, this)
                    shareDialog.show()
                }
                2 -> {
                    val storeNo = intent.getStringExtra(PARAMS)
                    // A missing list or a null spuNo becomes an empty string before navigation. An
                    // out-of-range index throws and is caught below.
                    val spuNo = skuList?.get(postion)?.spuNo ?: ""
                    ClickToTarget.getTools()!!.listClickToTarget(
                        this, spuNo,
                        if (storeNo == null) "" else storeNo
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // position 0 is the share choice from ShareDialog. Any other position is taken as the price
    // dialog's result, with the bounds in data1 and data2 as Doubles.
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            0 -> {
                // Takes the item saved by choosePosition when the share dialog was opened.
                val sku = if (skuList == null) null else skuList!![choosePosition]
                val shopNo = sku?.spuNo ?: ""
                shareStatistics(shopNo)
                val type = "pages/shop/shopDetail/shopDetail"
                val userId = SPUtils.getSpUtils()[this, "userId", ""] as String
                val status = sku?.haveStatus
                val spUtils = SPUtils.getSpUtils()
                val invite = spUtils[this, "invite", ""] as String
                val level = spUtils[this, "level_sum", -1] as Int
                // Builds the mini-program path, e.g.
                // "pages/shop/shopDetail/shopDetail?spuNo=S1&beInviteCode=AB&shareCustomerNo=u9&shareLevelSum=2&storeNo=st1".
                // level_sum defaults to -1 when nothing is stored.
                val wxPath = java.lang.String.format(
                    "%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s&storeNo=%s",
                    type,
                    sku?.spuNo,
                    invite,
                    userId,
                    level,
                    intent.getStringExtra(PARAMS)
                )
                val imgPath = sku?.mainImageUrl ?: ""
                //如果没有商品图片就用默认的图片
                if (TextUtils.isEmpty(imgPath) || isFinishing) {
                    val bmp1 = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                    PublicTools.getTools()!!.shareToWxProudct(applicationContext, wxPath, bmp1)
                } else {
                    // doInBackground loads the bitmap off the main thread and onPostExecute shares
                    // on the main thread. If the loaded bitmap is null, nothing is shared.
                    object : AsyncTask<Void, Void, Bitmap>() {
                        override fun doInBackground(vararg p0: Void?): Bitmap? {
                            return if (imgPath != null) {
                                ImageLoadUtils.getBitmap(applicationContext, imgPath)
                            } else null
                        }

                        override fun onPostExecute(result: Bitmap?) {
                            super.onPostExecute(result)
                            if (result != null) {
                                PublicTools.getTools()!!.shareToWxProudct(
                                    applicationContext,
                                    wxPath, result
                                )
                            }
                        }
                    }.execute()
                }
            }
            else -> { //筛选价格
                // Sets the price bounds and restarts at page 1. commonMethod still requires a
                // keyword in the box before anything is sent.
                minPrice = data1 as Double
                highestPrice = data2 as Double
                pageNum = 1
                commonMethod()
            }
        }
    }

    // Reports the share to CUSTOMER_SHARE through the same shared map. Its response also reaches
    // requestSuccess, which calls finishLoad but ignores the body because the action differs.
    private fun shareStatistics(shopNo: String) {
        MyParms.maps!!.put("spuNo", shopNo)
        MyParms.maps!!.put(
            "sessionContext",
            PublicTools.getTools()!!.getMap(applicationContext)
        )
        HttpRequest.getHttpRequest()!!
            .postJsonRequest(
                this@ProductSearchActivity, MyParms.CUSTOMER_SHARE,
                MyParms.maps, this@ProductSearchActivity
            )
        // The shared map is emptied right after the post call so the next request starts from
        // empty.
        MyParms.maps!!.clear()
    }

    // Builds one search request from the intent extras, the keyword, pageNum and the active sort.
    // The page map holds pageNum and orderBy and is nested under "page".
    private fun requestSearchData(searchStr: String) {
        val shopNo = intent.getStringExtra(PARAMS)
        val param = intent.getStringExtra(PARAMS_OTHER)
        // Defaults when the extra is absent: productSource 2 and searchOwnBrand 0.
        val searchType = intent.getIntExtra(PARAMS_VALUE, 2)
        val plat = intent.getIntExtra(PARAMS_FOUR, 0)
        MyParms.maps?.put("storeLevel", param)
        MyParms.maps?.put("searchKeywork", searchStr)
        // Only page 1 records the keyword, so later pages keep paging the term that started the
        // result list even if the box has changed.
        if (pageNum == 1) lastSearch = searchStr
        MyParms.maps?.put("storeNo", shopNo)
        MyParms.maps?.put("productSource", searchType)
        MyParms.maps?.put("searchOwnBrand", plat)
        val maps = MyParms.maps
        val pageMapTools = PublicTools.getTools()!!.pageMap
        pageMapTools.put("pageNum", pageNum)
        // Code 1 orders by cod_pos, and codes 2 and 3 use the parity of their tap counters. Code 4
        // adds no orderBy here and sends price bounds instead.
        when (clickType) {
            1 -> {
                pageMapTools.put("orderBy", "spu.cod_pos asc")
            }
            2 -> {
                pageMapTools.put(
                    "orderBy",
                    if (saleCount % 2 == 1) "attr.num_sales desc,spu.cod_pos desc" else "attr.num_sales asc,spu.cod_pos desc"
                )
            }
            3 -> {
                pageMapTools.put(
                    "orderBy",
                    if (priceCount % 2 == 1) "min_sale desc,spu.cod_pos desc" else "min_sale asc,spu.cod_pos desc"
                )
            }
        }

        maps!!.put(
            "page",
            pageMapTools
        )
        // The price bounds go only with filter mode, so switching to another tab drops them from
        // the request.
        if (clickType == 4) {
            MyParms.maps?.put("minPrice", minPrice)
            MyParms.maps?.put("maxPrice", highestPrice)
        }
        MyParms.maps?.put(
            "sessionContext",
            PublicTools.getTools()!!.getMap(applicationContext)
        )
        HttpRequest.getHttpRequest()!!
            .postJsonRequest(
                this@ProductSearchActivity, MyParms.PRODUCT_SEARCH,
                MyParms.maps, this
            )
        // Cleared after posting so keys such as minPrice do not carry into the next request.
        MyParms.maps?.clear()
    }

    // Requests the next page for lastSearch. If no keyword was ever searched, it shows a prompt,
    // stops the spinner and undoes the increment, so pageNum is unchanged.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        //请求下一页商品
        pageNum++
        val edit = lastSearch
        if (TextUtils.isEmpty(edit.trim())) {
            val toast = Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT)
            toast.show()
            sRefresh.finishLoadMore()
            pageNum--
            return
        }
        requestSearchData(edit.trim())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            // The button label, set by the text watcher, decides the action. "取消" closes the
            // screen, and anything else runs a page-1 search.
            R.id.tvSearch -> {
                val editable = tvSearch.text.toString()
                if (editable.trim().equals("取消", ignoreCase = true)) {
                    finish()
                } else {
                    hideSoftKeyboard(
                        this@ProductSearchActivity,
                        arrayListOf(tvSearch)
                    )
                    pageNum = 1
                    val edit = etSearch.editableText.toString()
                    // A blank box is still searched, with an empty keyword, unlike commonMethod,
                    // which refuses to search.
                    requestSearchData(if (TextUtils.isEmpty(edit.trim())) "" else edit.trim())
                }
            }
            R.id.tvZongHe -> { //综合
                // Each sort tab drops the price dialog reference, so the next filter tap builds a
                // new dialog.
                popupwindow = null
                choosePosition = 0
                clickType = 1
                pageNum = 1
                commonMethod()
            }
            R.id.tvSales -> { //销量
                popupwindow = null
                choosePosition = 0
                clickType = 2
                // Each tap flips the sales direction. Going to another tab and back continues from
                // the saved count.
                saleCount++
                pageNum = 1
                commonMethod()
            }
            R.id.tvPrice -> { //价格
                popupwindow = null
                choosePosition = 0
                clickType = 3
                priceCount++
                pageNum = 1
                commonMethod()
            }
            // The filter tab only highlights itself and opens the price dialog. No search runs
            // until the dialog reports bounds through onDialogListener.
            R.id.tvScreen -> { //筛选
                clickType = 4
                pageNum = 1
                setTextDrawable()
                // The dialog is created once and reused until a sort tab clears the reference.
                if (popupwindow == null) {
                    popupwindow = PriceRangeDialog(this, this)
                    popupwindow!!.isFocusable = true
                }
                if (popupwindow != null) {
                    popupwindow!!.setCheckListener()
                }
                if (popupwindow != null) {
                    popupwindow!!.showAsDropDown(
                        conLay,
                        0, 0
                    )
                }
            }
            R.id.ivDel -> { //清除输入框的内容
                etSearch.setText("")
            }
            // Clears both the stored string and the in-memory list, then redraws and hides the
            // history section.
            R.id.btnDel -> {
                SPUtils.getSpUtils().put(this, HISTORY_SEARCH, "")
                historyList.clear()
                flowlayout.adapter.notifyDataChanged()
                llHistoryLay.visibility = View.GONE
            }
        }
    }

    // Highlights the active tab first, then searches the trimmed box text. With a blank box it
    // stops after a prompt, so the tab changes but the list does not.
    private fun commonMethod() {
        setTextDrawable()
        //请求当前排序的商品列表
        val edit = etSearch.editableText.toString()
        if (TextUtils.isEmpty(edit.trim())) {
            val toast = Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        requestSearchData(if (TextUtils.isEmpty(edit.trim())) "" else edit.trim())
    }

    // Redraws the four tabs from clickType. The active tab turns red_ffe and the rest hui_ff6.
    // Sales and price show the direction arrow from their counter's parity, and filter shows
    // screen_select.
    private fun setTextDrawable() {
        hideSoftKeyboard(
            this@ProductSearchActivity,
            arrayListOf(tvSearch)
        )
        when (clickType) {
            1 -> {
                tvZongHe.setTextColor(resources.getColor(R.color.red_ffe))
                tvSales.setTextColor(tvSales.resources.getColor(R.color.hui_ff6))
                var drawable =
                    tvSales.resources.getDrawable(R.mipmap.up_down_nor)
                tvSales.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvPrice.setTextColor(tvPrice.resources.getColor(R.color.hui_ff6))
                drawable = tvPrice.resources.getDrawable(R.mipmap.up_down_nor)
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                drawable = tvScreen.resources.getDrawable(R.mipmap.screen_nor)
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
            }
            2 -> {
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(tvSales.resources.getColor(R.color.red_ffe))
                // Even count shows is_down and odd shows is_up, matching the desc sort that an odd
                // count sends.
                var drawable = if (saleCount % 2 == 0) tvSales.resources.getDrawable(R.mipmap.is_down) else tvSales.resources.getDrawable(
                    R.mipmap.is_up
                )
                tvSales.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvPrice.setTextColor(tvPrice.resources.getColor(R.color.hui_ff6))
                drawable = tvPrice.resources.getDrawable(R.mipmap.up_down_nor)
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                drawable = tvScreen.resources.getDrawable(R.mipmap.screen_nor)
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
            }
            3 -> {
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(tvSales.resources.getColor(R.color.hui_ff6))
                var drawable =
                    tvSales.resources.getDrawable(R.mipmap.up_down_nor)
                tvSales.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvPrice.setTextColor(tvPrice.resources.getColor(R.color.red_ffe))
                // Same parity rule for price: an odd priceCount shows is_up and sends min_sale
                // desc.
                drawable = if (priceCount % 2 == 0) tvPrice.resources.getDrawable(R.mipmap.is_down) else tvPrice.resources.getDrawable(
                    R.mipmap.is_up
                )
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                drawable = tvScreen.resources.getDrawable(R.mipmap.screen_nor)
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
            }
            // Filter mode greys and resets both sort arrows, so the sales and price icons show
            // neutral even though their counters are kept.
            4 -> {
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(tvSales.resources.getColor(R.color.hui_ff6))
                var drawable =
                    tvSales.resources.getDrawable(R.mipmap.up_down_nor)
                tvSales.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvPrice.setTextColor(tvPrice.resources.getColor(R.color.hui_ff6))
                drawable = tvPrice.resources.getDrawable(R.mipmap.up_down_nor)
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.red_ffe))
                drawable = tvScreen.resources.getDrawable(R.mipmap.screen_select)
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    drawable, null
                )
            }
        }
    }

    // Called only after a search returns items. A keyword is skipped when it already is one of
    // the stored entries; being inside a longer entry does not count. Otherwise it is put first in
    // both the list and the stored string.
    private fun showHistory() {
        // The keyword is the box text at reply time, not lastSearch.
        llHistoryLay.visibility = View.VISIBLE
        val edit = etSearch.editableText.toString().trim()
        val his = SPUtils.getSpUtils()[this@ProductSearchActivity, HISTORY_SEARCH, ""] as String
        if (TextUtils.isEmpty(his)) {
            // With nothing stored, the keyword becomes the only entry and the whole stored string.
            historyList.add(edit)
            SPUtils.getSpUtils().put(this@ProductSearchActivity, HISTORY_SEARCH, edit)
        } else if (!his.split(",").contains(edit)) {
            historyList.add(0, edit)
            val concat = String.format("%s,%s", edit, his)
            SPUtils.getSpUtils().put(this@ProductSearchActivity, HISTORY_SEARCH, concat)
        }
        flowlayout.adapter.notifyDataChanged()
    }

    // The callback may arrive off the main thread, so all view and list work is posted to the UI
    // thread. finishLoad runs first, while pageNum still equals the page just requested, so page 1
    // ends the refresh and later pages end load-more.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH) { //商品搜索
                // A null body or a missing dataList becomes an empty string before parsing. A null
                // or empty parse result goes to the no-data branch.
                val array = if (body == null || body.getJSONArray("dataList") == null)
                    "" else body.getJSONArray("dataList")
                val dataList =
                    JSON.parseArray(array.toString(), SkuBean::class.java)
                if (dataList != null && dataList.size > 0) {
                    showHistory()
                    rvList.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                    // Page 1 replaces the list and later pages append, so scrolling keeps earlier
                    // items.
                    if (pageNum == 1) skuList?.clear()
                    skuList?.addAll(dataList)
                } else {
                    if (pageNum == 1) {
                        skuList?.clear()
                        rvList.visibility = View.GONE
                        tvEmpty.visibility = View.VISIBLE
                    } else {
                        // A later page with no items lowers pageNum so the next load-more asks for
                        // that same page again.
                        pageNum--
                        val toast = Toast.makeText(
                            applicationContext,
                            "没有更多商品了",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
                // The adapter is notified for every search reply, including an empty page 1 where
                // the list was just cleared.
                storeProudctAdapter?.notifyDataSetChanged()
            }
        }
    }

    // On a failed search past page 1, pageNum goes back down so a retry requests the same page.
    // Page 1 stays at 1.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH && pageNum > 1) pageNum--
        }
    }

    // Same page rollback as requestFailureData, plus a toast with the message text.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.PRODUCT_SEARCH && pageNum > 1) pageNum--
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    // Chooses which spinner to stop from pageNum, so callers must call it before changing pageNum,
    // then closes the loading dialog.
    private fun finishLoad() {
        if (pageNum == 1) sRefresh.finishRefresh() else sRefresh.finishLoadMore()
        disLoadDialog()
    }

    // Dismisses the price dialog if it is still around and empties the list the adapter holds.
    override fun onDestroy() {
        super.onDestroy()
        if (popupwindow != null) popupwindow!!.dismiss()
        skuList?.clear()
    }
}
