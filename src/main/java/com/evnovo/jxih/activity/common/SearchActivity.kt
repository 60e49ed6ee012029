/*
 * Runs a keyword search screen that finds either goods or stores, with the cbBtn checkbox choosing
 * which, and shows the paged results in two RecyclerViews. requestData fills the shared
 * MyParms.maps with the keyword, a page number and, for goods, a sort order or price range. It
 * then posts the map through HttpRequest with this activity as listener. The result callbacks run
 * on the UI thread and either replace or extend skuList or businessList, depending on whether the
 * page counter is 1. Sort tabs, history tags, the checkbox and the price dialog reset the counter
 * before searching, while load-more advances it.
 */
package com.evnovo.jxih.activity.common

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.deatils.MerchantDetailsActivity
import com.evnovo.jxih.adapter.BusinessAdapter
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BusinessBean
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.PriceRangeDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlinx.android.synthetic.main.activity_search_view.*

import java.util.ArrayList

class SearchActivity : BaseActivity(),View.OnClickListener, TagFlowLayout.OnTagClickListener,
    OnLoadMoreListener, TextWatcher, OnTabSelectListener, CompoundButton.OnCheckedChangeListener,
    onRequestResultListener, onAdapterAnyListener, OnDialogListener {

    /**
     * Backs tagAdapter, which is built from this list at construction, so it must be declared
     * first because property initializers run in order. It is never reassigned, only changed with
     * add, addAll or clear, and each change reaches the tags through notifyDataChanged.
     */
    private var historyList = ArrayList<String>()
    /**
     * Goods results shown by goodsAdapter; created in initData, cleared when a goods search starts
     * at page 1, appended to for later pages, and set to null in onDestroy.
     */
    var skuList: ArrayList<SkuBean>? = null
    /**
     * Page counter for goods searches. A value of 1 makes requestData reread the keyword and clear
     * skuList, and makes requestSuccess replace the list rather than append to it.
     */
    var pageIndex = 1
    /**
     * Same role as pageIndex for store searches, used while cbBtn is checked.
     */
    var busIndex = 1
    /**
     * Keyword of the last first-page request; later pages reuse it so edits to the box do not
     * change a running search.
     */
    private var lastSearch = ""
    /**
     * Goods sort mode set by setChooseView: 1 position order, 2 sales, 3 price, 4 price-range
     * filter.
     */
    var clickType = 1
    var businessList: ArrayList<BusinessBean>? = null
    var goodsAdapter: GoodsAdapter? = null
    var businessAdapter: BusinessAdapter? = null
    var popupwindow: PriceRangeDialog?=null
    /**
     * Counts taps on the sales tab; an odd count sends descending with the is_up icon, an even
     * count ascending with is_down. Example: first tap gives 1 and "attr.num_sales desc", second
     * gives 2 and asc.
     */
    var saleCount = 0
    /**
     * Same parity toggle for the price tab, driving "sku.min_sale" desc on odd counts and asc on
     * even.
     */
    var clickCount = 0
    /**
     * Price bounds returned by PriceRangeDialog through onDialogListener; sent only when clickType
     * is 4.
     */
    var minPrice = 0.0
    var highestPrice = 0.0

    /**
     * 搜索标签
     */
    private val tagAdapter = object : TagAdapter<String>(historyList){
        // Inflates one TextView per history entry; flowlayout is passed only as parent for layout
        // params, with attachToRoot false so the view comes back unattached for the tag layout to
        // place.
        override fun getView(parent: FlowLayout, position: Int, s: String): View {
            val tv = LayoutInflater.from(this@SearchActivity)
                .inflate(R.layout.flowlayout_tv_view,findViewById(R.id.flowlayout),false) as TextView
            tv.text = s
            return tv
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_view)
        // initData creates the lists and adapters that requestData and the listener callbacks
        // touch, so it runs before initListener wires those callbacks.
        initView()
        initData()
        initListener()
    }

    override fun requestData(isShow: Boolean) {
        // Trimmed, so a keyword of only spaces counts as empty. Page 1 takes the keyword from the
        // box and keeps it; later pages reuse the kept keyword.
        if ((if (cbBtn.isChecked) busIndex else pageIndex) == 1) lastSearch = etSearch.editableText.toString().trim()
        val str = lastSearch
        if (TextUtils.isEmpty(str)){
            Toast.makeText(applicationContext,"请输入关键字",Toast.LENGTH_SHORT).show()
            return
        }
        // MyParms.maps is shared request state: keys are filled here, the map is posted, then it
        // is cleared at the end of this method.
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        if (cbBtn.isChecked){//搜索商家
            // Clearing before the request removes old results at once; requestSuccess clears again
            // at page 1 before adding.
            if (busIndex==1){//第一页
                businessList?.clear()
                businessAdapter?.notifyDataSetChanged()
            }
            MyParms.maps["storeName"] = str
            val pagemp = PublicTools.tools.pageMap
            // Store search sends an empty orderBy; only goods search uses the sort tabs.
            pagemp["orderBy"] = ""
            pagemp["pageNum"] = busIndex
            MyParms.maps["page"] = pagemp
            HttpRequest.httpRequest.postJsonRequest(this,
                MyParms.STORE_SEARCH,MyParms.maps,this)
        }else{//搜索商品
            if (pageIndex==1){//第一页
                skuList?.clear()
                goodsAdapter?.notifyDataSetChanged()
            }
            MyParms.maps["searchKeywork"] = str
            val pagemp = PublicTools.tools.pageMap
            // Modes 1 to 3 put a sort string in the page map with "spu.cod_pos desc" as
            // tie-breaker; mode 4 sets no orderBy here and adds the price bounds to the top-level
            // map instead.
            when(clickType){
                //综合排序
                1 ->{
                    pagemp["orderBy"] = "spu.cod_pos desc"
                }
                //销量
                2 ->{
                    pagemp["orderBy"] = if ((saleCount%2)==1) {
                        "attr.num_sales desc,spu.cod_pos desc"
                    }else{
                        "attr.num_sales asc,spu.cod_pos desc"
                    }
                }
                //价格
                3 ->{
                    pagemp["orderBy"] = if ((clickCount%2)==1){
                        "sku.min_sale desc,spu.cod_pos desc"
                    }else{
                        "sku.min_sale asc,spu.cod_pos desc"
                    }
                }
                4 ->{
                    MyParms.maps["minPrice"] = minPrice
                    MyParms.maps["maxPrice"] = highestPrice
                }
            }
            pagemp["pageNum"] = pageIndex
            MyParms.maps["page"] = pagemp
            HttpRequest.httpRequest.postJsonRequest(this,
                MyParms.PRODUCT_SEARCH,MyParms.maps,this)
        }
        // Cleared after posting, so keys such as minPrice set above are gone before the next
        // request builds its map.
        MyParms.maps.clear()
        // Load-more, tag taps, the mode checkbox and the price dialog pass false, so they show no
        // loading dialog.
        if (isShow){
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text = "搜索"
    }

    override fun initData() {
        // History is stored as one comma-joined string, newest first; blank pieces are dropped
        // when splitting, so "a,,b" yields two tags.
        val value = SPUtils.spUtils.get(this,MyParms.HISTORY_SEARCH,"") as String
        if (TextUtils.isEmpty(value)){
            llHistoryLay.visibility = View.GONE
        }else{
            llHistoryLay.visibility = View.VISIBLE
            historyList.addAll(value.split(",").filter { it.isNotBlank() })
        }
        flowlayout.adapter = tagAdapter

        skuList = ArrayList()
        goodsAdapter = GoodsAdapter(this,skuList!!)
        goodsAdapter!!.setAdapterClickListener(this)
        // Goods use a two-column grid with spacing decoration; stores use a single vertical list
        // in rvBusList.
        rvList.layoutManager = GridLayoutManager(this,2)
        rvList.addItemDecoration(GridSpaceItemDecoration(2,10,10))
        rvList.adapter = goodsAdapter

        businessList = ArrayList()
        businessAdapter = BusinessAdapter(this,businessList!!)
        businessAdapter!!.setAdapterClickListener(this)
        rvBusList.layoutManager = LinearLayoutManager(this)
        rvBusList.adapter = businessAdapter
    }

    override fun initListener() {
        sRefresh.setOnLoadMoreListener(this)
        ivBack.setOnClickListener(this)
        flowlayout.setOnTagClickListener(this)
        etSearch.addTextChangedListener(this)
        tvSearch.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        ivClear.setOnClickListener(this)
        cbBtn.setOnCheckedChangeListener(this)
        tvZongHe.setOnClickListener(this)
        tvSales.setOnClickListener(this)
        tvPrice.setOnClickListener(this)
        tvScreen.setOnClickListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val str = lastSearch
        // Load-more does nothing without a searched keyword. Otherwise it advances the page of
        // whichever mode is active, for the last searched keyword rather than the box text.
        if (!TextUtils.isEmpty(str)){
            if (cbBtn.isChecked){
                ++busIndex
            }else{
                ++pageIndex
            }
            requestData(false)
        }else{
            // With no keyword to page, the footer spinner is stopped here; otherwise finishLoad
            // stops it when the response arrives.
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * 列表的点击事件
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // data1 is the action code from the adapter: 2 opens goods details by spuNo, 3 opens the
        // store page with its shopNo. A non-Int data1 or a position outside the list throws, and
        // the exception is caught and printed, so such a click does nothing.
        try {
            when(data1 as Int){
                2 ->{
                    //去商品详情页
                    ClickToTarget.tools.listClickToTarget(this,skuList?.get(postion)?.spuNo?:"")
                }
                3 ->{
                    val intent = Intent(this,MerchantDetailsActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,businessList?.get(postion)?.shopNo)
                    startActivity(intent)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking hides the sort bar and both lists and shows the empty view until results
        // arrive; unchecking shows the goods list if it has items. Both counters reset and a
        // search runs in the new mode, which with an empty box only shows the prompt toast.
        if (isChecked){
            conLay.visibility = View.GONE
            rvList.visibility = View.GONE
            rvBusList.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
        }else{
            conLay.visibility = View.VISIBLE
            if (skuList!=null && skuList!!.size>0){
                rvList.visibility = View.VISIBLE
                tvEmpty.visibility = View.GONE
            }else{
                rvList.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
            }
            rvBusList.visibility = View.GONE
        }
        busIndex = 1
        pageIndex = 1
        requestData(false)
    }

    /**
     * Required by OnTabSelectListener; both do nothing here.
     */
    override fun onTabReselect(position: Int) {}
    override fun onTabSelect(position: Int) {}

    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        // Fills the box with the tapped entry, moves the cursor to its end, and starts a fresh
        // search from page 1 in the current mode.
        hideSoftKeyboard(this,arrayListOf(tvSearch))
        val str = historyList[position]
        etSearch.setText(str)
        val text = etSearch.text
        if (text is Spannable){
            Selection.setSelection(text,text.length)
        }
        busIndex = 1
        pageIndex = 1
        requestData(false)
        return true
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Both bounds arrive as Double in data1 and data2; another type throws ClassCastException
        // here. Only the goods counter resets because the price filter applies to goods.
        minPrice = data1 as Double
        highestPrice = data2 as Double
        pageIndex = 1
        requestData(false)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            //返回
            R.id.ivBack ->{
                finish()
            }
            //搜索
            R.id.tvSearch ->{
                // afterTextChanged sets this label to "搜索" while the box has text and to "取消" when
                // it is empty, so the same button either searches from page 1 or closes the
                // screen.
                val str = tvSearch.text.toString().trim()
                if ("搜索" == str){
                    pageIndex = 1
                    busIndex = 1
                    requestData()
                }else{
                    finish()
                }
            }
            //清空编辑框
            R.id.ivClear ->{
                etSearch.setText("")
            }
            //清空历史记录
            R.id.ivDel ->{
                // Clears the stored string, the in-memory list and the tags together so all three
                // stay in step.
                SPUtils.spUtils.put(this,MyParms.HISTORY_SEARCH,"")
                historyList.clear()
                flowlayout.adapter.notifyDataChanged()
                llHistoryLay.visibility = View.GONE
            }
            //综合排序
            R.id.tvZongHe ->{
                setChooseView(1)
            }
            //销量
            R.id.tvSales ->{
                setChooseView(2)
            }
            //价格
            R.id.tvPrice ->{
                setChooseView(3)
            }
            //筛选
            R.id.tvScreen ->{
                // Selecting mode 4 does not search; the search runs when the dialog reports a
                // range through onDialogListener. The same dialog is reused while no other tab is
                // tapped.
                setChooseView(4)
                if (popupwindow==null){
                    popupwindow = PriceRangeDialog(this,this)
                    popupwindow!!.isFocusable = true
                }
                popupwindow!!.setCheckListener()
                popupwindow!!.showAsDropDown(conLay,0,0)
            }
        }
    }


    private fun setChooseView(type:Int){
        // Any tab change restarts goods paging. Tabs 1 to 3 drop the dialog reference, so the next
        // filter tap builds a new one, and search at once; tab 4 waits for the dialog.
        pageIndex = 1
        when(type){
            1 ->{
                popupwindow =null
                clickType = 1
                tvZongHe.setTextColor(resources.getColor(R.color.red_ffe))
                tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    resources.getDrawable(R.mipmap.up_down_nor),null)
                tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    resources.getDrawable(R.mipmap.up_down_nor),null)
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvScreen.resources.getDrawable(R.mipmap.screen_nor),null)
            }
            2 ->{
                popupwindow =null
                clickType = 2
                // Tapping sales again flips its direction because the parity of saleCount changes;
                // tabs 1 and 3 leave saleCount alone, so returning to sales continues the toggle.
                ++saleCount
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(resources.getColor(R.color.red_ffe))
                if ((saleCount%2)==1){
                    tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,
                        resources.getDrawable(R.mipmap.is_up),null)
                }else{
                    tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,
                        resources.getDrawable(R.mipmap.is_down),null)
                }
                tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    resources.getDrawable(R.mipmap.up_down_nor),null)
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvScreen.resources.getDrawable(R.mipmap.screen_nor),null)
            }
            3 ->{
                popupwindow =null
                clickType = 3
                ++clickCount
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    resources.getDrawable(R.mipmap.up_down_nor),null)
                tvPrice.setTextColor(resources.getColor(R.color.red_ffe))
                if ((clickCount%2)==1){
                    tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,
                        resources.getDrawable(R.mipmap.is_up),null)
                }else{
                    tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,
                        resources.getDrawable(R.mipmap.is_down),null)
                }
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.hui_ff6))
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvScreen.resources.getDrawable(R.mipmap.screen_nor),null)
            }
            4 ->{
                clickType = 4
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(tvSales.resources.getColor(R.color.hui_ff6))
                tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvSales.resources.getDrawable(R.mipmap.up_down_nor),null)
                tvPrice.setTextColor(tvPrice.resources.getColor(R.color.hui_ff6))
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvPrice.resources.getDrawable(R.mipmap.up_down_nor),null)
                tvScreen.setTextColor(tvScreen.resources.getColor(R.color.red_ffe))
                tvScreen.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    tvScreen.resources.getDrawable(R.mipmap.screen_select),null)
            }
        }
        if (type!=4){
            requestData()
        }
    }

    override fun afterTextChanged(et: Editable?) {
        // Runs on every edit, including setText from ivClear and history tags, so the button label
        // and clear icon follow whether the box is empty.
        if (TextUtils.isEmpty(et)){
            tvSearch.text = "取消"
            ivClear.visibility = View.GONE
        }else{
            tvSearch.text = "搜索"
            ivClear.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Called only from requestSuccess when a search returns results, so only keywords that found
     * something are saved; it reads the box text, not lastSearch.
     */
    private fun showHistory(){
        llHistoryLay.visibility = View.VISIBLE
        val str = etSearch.editableText.toString().trim()

        val value = SPUtils.spUtils.get(this,MyParms.HISTORY_SEARCH,"") as String
        if (TextUtils.isEmpty(value)){
            historyList.add(str)
            SPUtils.spUtils.put(this,MyParms.HISTORY_SEARCH,str)
        }else {
            // The duplicate check compares whole stored entries, so "pad" is still added when the
            // store holds "ipad,case".
            if (!value.split(",").contains(str)){
                historyList.add(0, str)
                // New keywords go to the front of both the list and the stored string. Example:
                // stored "a,b" and a search for "c" give historyList [c, a, b] and stored "c,a,b".
                val intro = String.format("%s,%s",str,value)
                SPUtils.spUtils.put(this,MyParms.HISTORY_SEARCH,intro)
            }
        }
        flowlayout.adapter.notifyDataChanged()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.STORE_SEARCH){
                    // A missing dataList is parsed from an empty string; the null-and-empty check
                    // that follows sends both cases to the no-results branch.
                    val list = JSON.parseArray((body?.getJSONArray("dataList") ?: "").toString(), BusinessBean::class.java)
                    if (list!=null && list.isNotEmpty()){
                        showHistory()
                        rvList.visibility = View.GONE
                        rvBusList.visibility = View.VISIBLE
                        tvEmpty.visibility = View.GONE
                        // At page 1 results replace the list and later pages append; an empty
                        // later page keeps what is shown and only toasts that there are no more.
                        if (busIndex==1){
                            businessList?.clear()
                        }
                        businessList?.addAll(list)
                    }else{
                        if (busIndex==1){
                            businessList?.clear()
                            rvList.visibility = View.GONE
                            rvBusList.visibility = View.GONE
                            tvEmpty.visibility = View.VISIBLE
                        }else{
                            Toast.makeText(applicationContext,"没有更多商家了",Toast.LENGTH_SHORT).show()
                        }
                    }
                    businessAdapter?.notifyDataSetChanged()

                }else if (action == MyParms.PRODUCT_SEARCH){
                    val list = JSON.parseArray((body?.getJSONArray("dataList") ?: "").toString(), SkuBean::class.java)
                    if (list!=null && list.isNotEmpty()){
                        showHistory()
                        rvList.visibility = View.VISIBLE
                        rvBusList.visibility = View.GONE
                        tvEmpty.visibility = View.GONE
                        if (pageIndex==1){
                            skuList?.clear()
                        }
                        skuList?.addAll(list)
                    }else{
                        // requestData already cleared the goods list for page 1, so only the views
                        // switch to the empty state here.
                        if (pageIndex==1){
                            rvList.visibility = View.GONE
                            rvBusList.visibility = View.GONE
                            tvEmpty.visibility = View.VISIBLE
                        }else{
                            Toast.makeText(applicationContext,"没有更多商品了",Toast.LENGTH_SHORT).show()
                        }
                    }
                    goodsAdapter?.notifyDataSetChanged()
                }
            }catch (e: Exception){
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Undoes the load-more increment of the failed action so the next load-more asks for
            // the same page again. Example: busIndex 3 fails, drops to 2, and the next load-more
            // requests 3 again; page 1 is never lowered.
            if (action == MyParms.STORE_SEARCH && busIndex > 1) busIndex-- else if (action == MyParms.PRODUCT_SEARCH && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,error ?: "",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Same rollback and toast as requestFailureData, for the other failure callback.
            if (action == MyParms.STORE_SEARCH && busIndex > 1) busIndex-- else if (action == MyParms.PRODUCT_SEARCH && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad(){
        // Stops both the loading dialog and the load-more footer, since a request may have started
        // either.
        disLoadDialog()
        sRefresh.finishLoadMore()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the price dialog if it was created and releases the result lists; the later
        // result callbacks reach these lists only through safe calls.
        popupwindow?.dismiss()
        historyList.clear()
        if (skuList!=null){
            skuList?.clear()
            skuList = null
        }
        if (businessList!=null){
            businessList?.clear()
            businessList = null
        }
    }
}
