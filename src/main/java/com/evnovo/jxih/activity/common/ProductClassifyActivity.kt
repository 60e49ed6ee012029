/*
 * Shows a paged two-column grid of products for a category passed in the intent, with three sort
 * tabs. onCreate runs initView (category and title), initData (list and adapter sharing skuList),
 * initListener and then the first request. requestData fills the shared MyParms.maps, posts it to
 * the product-list endpoint and clears it. Results arrive through the onRequestResultListener
 * callbacks, which run on the UI thread and either replace or extend skuList, or undo a page step.
 * pageIndex is the state everything shares: refresh and every tab tap reset it to 1, load-more
 * raises it, and empty or failed later pages lower it again.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GoodsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_product_classify_view.*

class ProductClassifyActivity : BaseActivity(),View.OnClickListener,onAdapterAnyListener ,onRequestResultListener, OnRefreshListener, OnLoadMoreListener{

    // The same list object is handed to GoodsAdapter, so it is changed in place and followed by
    // notifyDataSetChanged rather than reassigned.
    var skuList: ArrayList<SkuBean>? =  null
    var goodsAdapter: GoodsAdapter? = null
    var categoryNo: String? = null
    // 1-based page number sent as pageNum; raised before a load-more request and lowered in the
    // callbacks when that page brings nothing.
    var pageIndex: Int = 1
    var clickType: Int = 1 //点击的哪个1.综合,2.销量,3.价格
    // Tap counts whose parity picks the sort direction: the first tap on sales makes it 1
    // (descending), the second makes it 2 (ascending); the counts keep their value when another
    // tab is chosen.
    var clickSaleCount: Int = 0
    var clickPirceCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_classify_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is shared and cleared after posting, so every key the request needs is
        // written here each time.
        MyParms.maps["categoryNo"] = categoryNo

        // Only pageNum and orderBy are written into this page map; any other paging keys come from
        // PublicTools.
        val map = PublicTools.tools.pageMap
        map["pageNum"] = pageIndex
        //点击次数为奇数时降序,偶数时升序
        when(clickType){
            1 ->{
                map["orderBy"] = "spu.cod_pos desc"
            }
            2 ->{
                val orderBy = if (clickSaleCount%2==1) "attr.num_sales desc,spu.cod_pos desc" else "attr.num_sales asc,spu.cod_pos desc"
                map["orderBy"] = orderBy
            }
            3 ->{
                val orderBy = if (clickPirceCount%2==1) "sku.min_sale desc,spu.cod_pos desc" else "sku.min_sale asc,spu.cod_pos desc"
                map["orderBy"] = orderBy
            }
        }
        MyParms.maps["page"] = map
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.PRODUCT_LIST,
            MyParms.maps,
            this
        )
        // Cleared so the next request starts from an empty shared map.
        MyParms.maps.clear()
        // Refresh and load-more pass false, because the refresh layout already shows its own
        // indicator.
        if (isShow){
            showLoadDialog()
        }
    }

    override fun initView() {
        categoryNo = intent.getStringExtra(MyParms.PARAMS)
        val key = intent.getStringExtra(MyParms.PARAMS_OTHER)
        // This title is only a fallback: a successful response replaces it with categoryName.
        tvTitle.text = key ?: "分类"
    }

    override fun initData() {
        skuList = ArrayList()
        goodsAdapter =
            GoodsAdapter(
                this,
                skuList
            )
        goodsAdapter!!.setAdapterClickListener(this)
        val manager = GridLayoutManager(this,2)
        rvList.layoutManager = manager
        rvList.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                10,
                10
            )
        )
        rvList.adapter = goodsAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
        tvZongHe.setOnClickListener(this)
        tvSales.setOnClickListener(this)
        tvPrice.setOnClickListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request; the callbacks lower it again if the page is empty or the call
        // fails.
        pageIndex++
        requestData(false)
    }

    // data1 carries the click kind; only kind 2 opens the product by its spuNo, and a non-Int
    // data1 is caught here instead of crashing.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val type = data1 as Int
            if (type == 2){
                val itemData = skuList?.get(postion)
                val spuNo = itemData?.spuNo ?: ""
                ClickToTarget.tools.listClickToTarget(this,spuNo)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack ->{
                finish()
            }
            R.id.tvZongHe ->{
                setChooseView(1)
            }
            R.id.tvSales ->{
                setChooseView(2)
            }
            R.id.tvPrice ->{
                setChooseView(3)
            }
        }
    }

    // Resetting pageIndex makes the new sort replace the list. Tapping the already active sales or
    // price tab raises its count again, which flips both the arrow icon and the direction.
    private fun setChooseView(type: Int){
        pageIndex = 1
        when(type){
            1 ->{
                clickType = 1
                tvZongHe.setTextColor(resources.getColor(R.color.red_ffe))
                tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor),null)
                tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor),null)
            }
            2 ->{
                clickType = 2
                clickSaleCount++
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(resources.getColor(R.color.red_ffe))
                if (clickSaleCount%2==1){
                    tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up),null)
                }else{
                    tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_down),null)
                }
                tvPrice.setTextColor(resources.getColor(R.color.hui_ff6))
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor),null)
            }
            3 ->{
                clickType = 3
                clickPirceCount++
                tvZongHe.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setTextColor(resources.getColor(R.color.hui_ff6))
                tvSales.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.up_down_nor),null)
                tvPrice.setTextColor(resources.getColor(R.color.red_ffe))
                if (clickPirceCount%2==1){
                    tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_up),null)
                }else{
                    tvPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.is_down),null)
                }
            }
        }
        requestData()
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        this.runOnUiThread(Runnable {
            // finishLoad runs before pageIndex can change, so it still sees the page that was
            // requested.
            finishLoad()
            if (action == MyParms.PRODUCT_LIST){
                // When dataList is absent, the empty string is parsed instead, and the no-data
                // branch handles a null or empty result.
                val array = body?.getJSONArray("dataList") ?: ""
                val category_name = body?.getString("categoryName") ?: "分类"
                tvTitle.text = category_name
                val list = JSON.parseArray(array.toString(), SkuBean::class.java)
                if (list!=null&&list.size>0){
                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex==1){
                        skuList?.clear()
                    }
                    skuList?.addAll(list)
                }else{
                    if (pageIndex==1){
                        skuList?.clear()
                        Toast.makeText(applicationContext,"暂无商品",Toast.LENGTH_SHORT).show()
                    }else{
                        // Example: a load-more for page 3 that returns nothing sets pageIndex back
                        // to 2, so the next load-more asks for page 3 again.
                        pageIndex--
                        Toast.makeText(applicationContext,"没有更多商品了",Toast.LENGTH_SHORT).show()
                    }
                }
                goodsAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun requestFailureData(action: String, error: String?) {
        this.runOnUiThread(Runnable {
            // Called before the rollback so it closes the load-more indicator for the failed page
            // rather than the refresh one.
            finishLoad()
            // Page 1 is never lowered, so pageIndex stays at least 1.
            if (action == MyParms.PRODUCT_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,error ?: "",Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        this.runOnUiThread(Runnable {
            finishLoad()
            if (action == MyParms.PRODUCT_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        })
    }

    // A request for page 1 (first load, refresh or tab change) ends the refresh state; any later
    // page ends load-more.
    private fun finishLoad(){
        if (pageIndex==1){
            sRefresh.finishRefresh()
        }else{
            sRefresh.finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        skuList?.clear()
    }
}
