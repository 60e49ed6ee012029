/*
 * Runs a product search screen. A keyword, typed or picked from saved history tags, is posted as
 * JSON through the shared MyParms.maps together with a sort order, an optional price range and a
 * page number, and the callback fills skuList, which a two-column staggered grid shows. The sort
 * tabs set clickType and reset the page, then commonMethod restyles the tabs and searches again.
 * Load-more moves pageIndex forward only while the keyword stays the same, and an empty page or a
 * failed request moves it back. Each non-empty result also stores the keyword in a comma-joined
 * history string kept through SPUtils.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.deatils.CommuneProductsDetailsActivity
import com.evnovo.jxih.adapter.SelfUneGoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.PriceRangeDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SearchCommuneActivity : BaseActivity(), View.OnClickListener, TextWatcher, onRequestResultListener,
    onAdapterAnyListener, TagFlowLayout.OnTagClickListener, OnDialogListener, OnLoadMoreListener {
    /**
     * Built in initData over the same skuList instance, so changing skuList and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    var goodsAdapter: SelfUneGoodsAdapter? = null
    /**
     * Counts taps on the price tab, and its parity picks the direction: an odd count sorts by
     * min_sale desc and shows is_up, an even count sorts asc and shows is_down.
     */
    var priceCount = 0
    /**
     * Counts taps on the sales tab, with the same parity rule as priceCount but applied to
     * attr.num_sales.
     */
    var saleCount = 0
    /**
     * Created lazily by the screen tab and set back to null by the other three tabs, so the next
     * screen tap builds a new dialog.
     */
    var popupwindow: PriceRangeDialog? = null
    /**
     * Lower bound from the price dialog, sent only when clickType is 4.
     */
    var minPrice = 0.0
    var highestPrice = 0.0
    /**
     * Backs tagAdapter. It must be declared above tagAdapter because property initializers run in
     * order and the adapter receives this list when it is built.
     */
    var historyList: ArrayList<String> = ArrayList()
    /**
     * Sort mode: 1 uses cod_pos order, 2 sales, 3 price, and 4 sends a price range instead of
     * setting orderBy.
     */
    var clickType = 1
    var skuList: ArrayList<SkuBean> = ArrayList()
    /**
     * One-based page number sent as pageNum, and the response handler checks it to decide whether
     * to replace or append results.
     */
    var pageIndex = 1
    /**
     * Read again from the intent on every request, with 2 as the default, and read by
     * onAdapterViewClick to choose where a tapped item opens.
     */
    var selfBuyType = 1
    /**
     * Keyword of the latest request, which onLoadMore compares with the current text to decide
     * between the next page and a restart.
     */
    private var lastSearchStr = ""
    /**
     * initData needs the layout set above, and initListener runs last so no listener fires before
     * the adapters exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_commune_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Fills the shared MyParms.maps with the store extras, keyword, paging and sort keys, posts it
     * to PRODUCT_SEARCH and clears it. The result comes back through requestSuccess or one of the
     * failure callbacks on this activity.
     */
    fun requestSearchData(searchStr: String) {
        val subNo = intent.getStringExtra(MyParms.PARAMS)
        val storeLevel = intent.getStringExtra(MyParms.PARAMS_OTHER)
        selfBuyType = intent.getIntExtra(MyParms.PARAMS_VALUE, 2)
        MyParms.maps["selfBuyType"] = selfBuyType
        // productSource is 2 when selfBuyType is 1 and 1 for any other value.
        MyParms.maps["productSource"] = if (selfBuyType == 1) 2 else 1
        MyParms.maps["storeLevel"] = storeLevel
        MyParms.maps["searchKeywork"] = searchStr
        lastSearchStr = searchStr
        MyParms.maps["storeNo"] = subNo
        val pageMap = PublicTools.tools.pageMap
        pageMap["pageNum"] = pageIndex
        // Case 4 adds no orderBy here and puts minPrice and maxPrice at the top level of the
        // request map instead.
        when (clickType) {
            1 -> pageMap["orderBy"] = "spu.cod_pos asc"
            // For example, the first tap on the sales tab makes saleCount 1, which is odd, so the
            // order becomes "attr.num_sales desc,spu.cod_pos desc", and a second tap makes it asc.
            2 -> pageMap["orderBy"] =
                if (saleCount % 2 == 1) "attr.num_sales desc,spu.cod_pos desc" else "attr.num_sales asc,spu.cod_pos desc"

            3 -> pageMap["orderBy"] =
                if (priceCount % 2 == 1) "min_sale desc,spu.cod_pos desc" else "min_sale asc,spu.cod_pos desc"

            4 -> {
                MyParms.maps["minPrice"] = minPrice
                MyParms.maps["maxPrice"] = highestPrice
            }
        }
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PRODUCT_SEARCH, MyParms.maps, this)
        // Clearing the map after posting keeps keys such as minPrice out of the next request built
        // from the same shared map.
        MyParms.maps.clear()
    }

    override fun initView() {
        val tv_title = findViewById<TextView>(R.id.tvTitle)
        tv_title.text = "搜索"
    }

    /**
     * Restores search history from the comma-joined preference string and wires the tag list and
     * the result grid to their adapters.
     */
    override fun initData() {
        val searchInfo = SPUtils.Companion.spUtils.get(this, MyParms.HISTORY_SEARCH, "") as String
        if (TextUtils.isEmpty(searchInfo)) {
            findViewById<View>(R.id.llHistoryLay).visibility = View.GONE
        } else {
            findViewById<View>(R.id.llHistoryLay).visibility = View.VISIBLE
            // A leading, trailing or doubled comma yields blank pieces, and the filter drops them
            // so no empty tags appear.
            val historyGoodsList = searchInfo.split(",").filter { it.isNotEmpty() && it.isNotBlank() }
            historyList.addAll(historyGoodsList)
        }
        val flowLayout = findViewById<TagFlowLayout>(R.id.flowlayout)
        flowLayout.adapter = tagAdapter
        // Two columns laid out vertically, so items of different heights stack in a staggered
        // grid.
        val layoutMgr: RecyclerView.LayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        goodsAdapter = SelfUneGoodsAdapter(this, skuList)
        goodsAdapter!!.setAdapterClickListener(this)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.addItemDecoration(GridSpaceItemDecoration(2, 10, 10))
        rvList.adapter = goodsAdapter
        rvList.layoutManager = layoutMgr
    }

    override fun initListener() {
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        val editText = findViewById<EditText>(R.id.etSearch)
        editText.addTextChangedListener(this)
        findViewById<View>(R.id.ivClear).setOnClickListener(this)
        findViewById<View>(R.id.tvSearch).setOnClickListener(this)
        findViewById<View>(R.id.tvZongHe).setOnClickListener(this)
        findViewById<View>(R.id.tvSales).setOnClickListener(this)
        findViewById<View>(R.id.tvPrice).setOnClickListener(this)
        findViewById<View>(R.id.tvScreen).setOnClickListener(this)
        val tagFlowLayout = findViewById<TagFlowLayout>(R.id.flowlayout)
        tagFlowLayout.setOnTagClickListener(this)
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.setOnLoadMoreListener(this)
        findViewById<View>(R.id.ivDel).setOnClickListener(this)
    }

    /**
     * Load-more on an empty keyword shows a toast and still calls finishLoadMore, so the refresh
     * layout leaves its loading state.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val searchStr = findViewById<EditText>(R.id.etSearch).text.toString().trim()
        if (searchStr.isEmpty()) {
            val toast = Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT)
            toast.show()
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
            return
        }
        // If the last request was for "tea" on page 2, loading more with "tea" asks for page 3,
        // while a changed keyword such as "cup" restarts at page 1, where the success handler
        // replaces the list.
        if (searchStr == lastSearchStr) pageIndex++ else pageIndex = 1
        requestSearchData(searchStr)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    /**
     * Switches the search button label between cancel and search and shows the clear icon only
     * when there is text. onClick reads this label to choose between closing the screen and
     * searching.
     */
    override fun afterTextChanged(str: Editable?) {
        if (TextUtils.isEmpty(str)) {
            val view = findViewById<TextView>(R.id.tvSearch)
            view.text = "取消"
            findViewById<View>(R.id.ivClear).visibility = View.GONE
        } else {
            val view = findViewById<TextView>(R.id.tvSearch)
            view.text = "搜索"
            findViewById<View>(R.id.ivClear).visibility = View.VISIBLE
        }
    }

    /**
     * Puts the tapped history keyword into the search box, moves the cursor to its end and
     * searches from page 1. Returning true marks the tap as handled.
     */
    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        hideSoftKeyboard(this, listOf(findViewById(R.id.tvSearch)))
        val tagName = historyList[position]
        findViewById<EditText>(R.id.etSearch).setText(tagName)
        val text = findViewById<EditText>(R.id.etSearch).text
        // Selection.setSelection needs a Spannable, and an EditText's text normally is one, so the
        // cursor lands after the inserted keyword.
        if (text is Spannable) {
            Selection.setSelection(text, text!!.length)
        }
        pageIndex = 1
        requestSearchData(text.toString())
        return true
    }

    /**
     * Inflates one TextView per history entry, in the order of historyList, and notifyDataChanged
     * rebuilds the views after the list changes.
     */
    private val tagAdapter: TagAdapter<String> = object : TagAdapter<String>(historyList) {
        override fun getView(parent: FlowLayout, position: Int, tag: String): View {
            val tv = findViewById<TagFlowLayout>(R.id.flowlayout)
            // Inflating with the flow layout as parent but without attaching it gives the tag the
            // parent's layout params, and the flow layout adds it itself.
            val convertView = LayoutInflater.from(this@SearchCommuneActivity)
                .inflate(R.layout.flowlayout_tv_view, tv, false) as TextView
            convertView.text = tag
            return convertView
        }
    }

    /**
     * The position indexes skuList. When selfBuyType is 1 the details activity opens with the spu
     * number, store number and type, and otherwise ClickToTarget handles the navigation. An
     * exception such as a stale index is printed and ignored.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val subNo = intent.getStringExtra(MyParms.PARAMS)
            val skuBean = skuList[postion]
            val spuNo = skuBean.spuNo ?: ""
            if (selfBuyType == 1) {
                val intent = Intent(this, CommuneProductsDetailsActivity::class.java)
                intent.putExtra(MyParms.PARAMS, spuNo)
                intent.putExtra(MyParms.PARAMS_OTHER, subNo)
                intent.putExtra(MyParms.PARAMS_VALUE, selfBuyType)
                startActivity(intent)
            } else {
                ClickToTarget.tools.listClickToTarget(this, spuNo, subNo ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the price range from PriceRangeDialog. The casts throw if the dialog passes
     * anything other than Double, and clickType is already 4 from the screen tab, so commonMethod
     * sends the range.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        minPrice = data1 as Double
        highestPrice = data2 as Double
        pageIndex = 1
        commonMethod()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            // Setting empty text fires afterTextChanged, which turns the button back into cancel
            // and hides this icon.
            R.id.ivClear -> findViewById<EditText>(R.id.etSearch).setText("")
            // Wipes the stored history string and the in-memory list, then refreshes the tags and
            // hides the history section.
            R.id.ivDel -> {
                SPUtils.Companion.spUtils.put(this, MyParms.HISTORY_SEARCH, "")
                historyList.clear()
                val fl = findViewById<TagFlowLayout>(R.id.flowlayout)
                fl.adapter.notifyDataChanged()
                findViewById<View>(R.id.llHistoryLay).visibility = View.GONE
            }
            // The label set by afterTextChanged decides the action here: cancel closes the screen,
            // and search runs a new first-page query.
            R.id.tvSearch -> {
                val tv = findViewById<TextView>(R.id.tvSearch)
                val cancelText = tv.text.toString()
                if (cancelText.trim().equals("取消", ignoreCase = true)) {
                    finish()
                } else {
                    hideSoftKeyboard(this, listOf(findViewById(R.id.tvSearch)))
                    // fling(0) stops any scroll still in motion so the smooth scroll to the top is
                    // not overridden.
                    findViewById<NestedScrollView>(R.id.scroView).fling(0)
                    findViewById<NestedScrollView>(R.id.scroView).smoothScrollTo(0, 0)
                    // The page resets before the empty check, so even a rejected search leaves
                    // pageIndex at 1.
                    pageIndex = 1
                    val searchStr = findViewById<EditText>(R.id.etSearch).text.toString().trim()
                    if (searchStr.isEmpty()) {
                        val toast = Toast.makeText(applicationContext, "请输入关键字", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }
                    requestSearchData(searchStr)
                }
            }
            R.id.tvZongHe -> {
                popupwindow = null
                clickType = 1
                pageIndex = 1
                commonMethod()
            }
            // Each tap adds one to saleCount, so repeated taps alternate the direction, and
            // leaving the tab and coming back continues from the stored count.
            R.id.tvSales -> {
                popupwindow = null
                clickType = 2
                saleCount++
                pageIndex = 1
                commonMethod()
            }
            R.id.tvPrice -> {
                popupwindow = null
                clickType = 3
                priceCount++
                pageIndex = 1
                commonMethod()
            }
            // Only restyles the tabs and opens the price dialog below conLay. The search runs
            // later, when the dialog calls onDialogListener.
            R.id.tvScreen -> {
                clickType = 4
                pageIndex = 1
                setTextDrawable()
                if (popupwindow == null) {
                    popupwindow = PriceRangeDialog(this, this)
                    popupwindow!!.isFocusable = true
                }
                popupwindow!!.setCheckListener()
                popupwindow!!.showAsDropDown(findViewById(R.id.conLay), 0, 0)
            }
        }
    }

    /**
     * Shared by the tabs and the dialog. It scrolls to the top and restyles the tabs before
     * checking the keyword, so the highlight changes even when an empty box blocks the search.
     */
    private fun commonMethod() {
        findViewById<NestedScrollView>(R.id.scroView).fling(0)
        findViewById<NestedScrollView>(R.id.scroView).smoothScrollTo(0, 0)
        setTextDrawable()
        val searchStr = findViewById<EditText>(R.id.etSearch).text.toString().trim()
        if (searchStr.isEmpty()) {
            val toast = Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        requestSearchData(searchStr)
    }

    /**
     * Hides the keyboard, paints the active tab red_ffe and the other tabs hui_ff6, and resets the
     * inactive icons to neutral. The active sales or price tab shows is_up for an odd tap count
     * and is_down for an even one.
     */
    private fun setTextDrawable() {
        hideSoftKeyboard(this, listOf(findViewById(R.id.tvSearch)))
        var isUp: Drawable?
        when (clickType) {
            1 -> {
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.red_ffe))
                findViewById<TextView>(R.id.tvSales).setTextColor(findViewById<TextView>(R.id.tvSales).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvSales).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvPrice).setTextColor(findViewById<TextView>(R.id.tvPrice).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvPrice).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvScreen).setTextColor(findViewById<TextView>(R.id.tvScreen).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvScreen).resources.getDrawable(R.mipmap.screen_nor)
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
            }
            2 -> {
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(findViewById<TextView>(R.id.tvSales).resources.getColor(R.color.red_ffe))
                isUp =
                    if (saleCount % 2 == 0) findViewById<TextView>(R.id.tvSales).resources.getDrawable(
                        R.mipmap.is_down
                    ) else findViewById<TextView>(R.id.tvSales).resources.getDrawable(
                        R.mipmap.is_up
                    )
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvPrice).setTextColor(findViewById<TextView>(R.id.tvPrice).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvPrice).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvScreen).setTextColor(findViewById<TextView>(R.id.tvScreen).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvScreen).resources.getDrawable(R.mipmap.screen_nor)
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
            }
            3 -> {
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(findViewById<TextView>(R.id.tvSales).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvSales).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvPrice).setTextColor(findViewById<TextView>(R.id.tvPrice).resources.getColor(R.color.red_ffe))
                isUp = if (priceCount % 2 == 0) findViewById<TextView>(R.id.tvPrice).getResources()
                    .getDrawable(R.mipmap.is_down) else findViewById<TextView>(R.id.tvPrice).getResources()
                    .getDrawable(R.mipmap.is_up)
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvScreen).setTextColor(findViewById<TextView>(R.id.tvScreen).resources.getColor(R.color.hui_ff6))
                isUp = findViewById<TextView>(R.id.tvScreen).getResources()
                    .getDrawable(R.mipmap.screen_nor)
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
            }
            4 -> {
                findViewById<TextView>(R.id.tvZongHe).setTextColor(resources.getColor(R.color.hui_ff6))
                findViewById<TextView>(R.id.tvSales).setTextColor(findViewById<TextView>(R.id.tvSales).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvSales).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvSales).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvPrice).setTextColor(findViewById<TextView>(R.id.tvPrice).resources.getColor(R.color.hui_ff6))
                isUp =
                    findViewById<TextView>(R.id.tvPrice).resources.getDrawable(R.mipmap.up_down_nor)
                findViewById<TextView>(R.id.tvPrice).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
                findViewById<TextView>(R.id.tvScreen).setTextColor(findViewById<TextView>(R.id.tvScreen).resources.getColor(R.color.red_ffe))
                isUp =
                    findViewById<TextView>(R.id.tvScreen).resources.getDrawable(R.mipmap.screen_select)
                findViewById<TextView>(R.id.tvScreen).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isUp,
                    null
                ) //设置到控件中
            }
        }
    }

    /**
     * Called only after a non-empty result. With a stored string "a,b", searching "c" saves
     * "c,a,b" and puts "c" at the front of the list, while searching "a" changes nothing. The
     * duplicate check looks at the stored string, not at historyList.
     */
    private fun showHistory() {
        findViewById<View>(R.id.llHistoryLay).visibility = View.VISIBLE
        val searchStr = findViewById<EditText>(R.id.etSearch).text.toString().trim()
        val historySearchInfo = SPUtils.Companion.spUtils.get(this, MyParms.HISTORY_SEARCH, "") as String
        if (historySearchInfo.isEmpty()) {
            historyList.add(searchStr)
            SPUtils.Companion.spUtils.put(this, MyParms.HISTORY_SEARCH, searchStr)
        } else if (!historySearchInfo.split(",").contains(searchStr)) {
            historyList.add(0, searchStr)
            val str = String.format("%s,%s", searchStr, historySearchInfo)
            SPUtils.Companion.spUtils.put(this, MyParms.HISTORY_SEARCH, str)
        }
        val fl = findViewById<TagFlowLayout>(R.id.flowlayout)
        fl.adapter.notifyDataChanged()
    }

    /**
     * Network callbacks may arrive off the main thread, so every view and list change here runs
     * inside runOnUiThread.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.PRODUCT_SEARCH -> {
                        // A missing dataList falls back to an empty string, and the null and size
                        // check below sends that case to the empty-page branches.
                        val dataList = body?.getJSONArray("dataList") ?: ""
                        val skuSearchList = JSON.parseArray(dataList.toString(), SkuBean::class.java)
                        if (skuSearchList != null && skuSearchList.size > 0) {
                            showHistory()
                            findViewById<View>(R.id.rvList).visibility = View.VISIBLE
                            findViewById<View>(R.id.tvEmpty).visibility = View.GONE
                            // A first-page result replaces the list and jumps to the top, and
                            // later pages append to it.
                            if (pageIndex == 1) {
                                findViewById<NestedScrollView>(R.id.scroView).scrollTo(0, 0)
                                skuList.clear()
                            }
                            skuList.addAll(skuSearchList)
                        } else if (pageIndex == 1) {
                            findViewById<View>(R.id.rvList).visibility = View.GONE
                            findViewById<View>(R.id.tvEmpty).visibility = View.VISIBLE
                        } else {
                            pageIndex--
                            val toast =
                                Toast.makeText(applicationContext, "没有更多商品了", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        if (goodsAdapter != null) goodsAdapter!!.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    /**
     * A failed load-more takes back its page increment so a retry asks for the same page, and page
     * 1 never drops below 1.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex--
            val toast = Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (pageIndex > 1) pageIndex--
            val toast = Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Every response path calls this to end the load-more animation and call disLoadDialog.
     */
    private fun finishLoad() {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        disLoadDialog()
    }

    /**
     * Dismisses a price dialog that may still be showing and empties the lists that back both
     * adapters.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (popupwindow != null) popupwindow!!.dismiss()
        historyList.clear()
        skuList.clear()
    }
}
