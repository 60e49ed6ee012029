/*
 * Shows one promotional activity page. Its number comes from the PARAMS intent extra. The banner
 * response decides the title, the banner image, the background colour, whether the search bar
 * shows, the list style and whether the activity has ended. It then builds the matching adapter
 * and requests product page 1. Load-more, search and retries move the 1-based pageIndex forward or
 * back. All three adapters show the same skuList. Every request is built in the shared
 * MyParms.maps, which is filled, posted and cleared at once. A list click with code 2 stores
 * choosePosition and opens ShareDialog, and shareListener later shares that item.
 */
package com.evnovo.jxih.activity.act

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.GonggeAdapter
import com.evnovo.jxih.adapter.ShareNowBigAdapter
import com.evnovo.jxih.adapter.ShareNowSmallAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SkuBean
import com.evnovo.jxih.dialog.FinishDialog
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.GridSpaceItemDecoration
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_icon_to_hot_view.*

class ActivePageStyleActivity : BaseActivity(), View.OnClickListener,
    onAdapterAnyListener, onRequestResultListener, OnLoadMoreListener, OnDialogListener, AppBarLayout.OnOffsetChangedListener{
    //条目位置
    var choosePosition=0
    // Activity number from the PARAMS extra. Every banner and product request sends it as
    // activityNo, with null sent as an empty string.
    var spu:String?=null
    // The one list that every adapter is built on. It is filled in place and never replaced, so
    // notifyAdapter only needs to refresh the current adapter.
    var skuList: ArrayList<SkuBean>?=null
    var goodsAdapter: GonggeAdapter?=null

    // Display style: 1 is a two-column grid, 2 is a vertical list and 3 is large images. The
    // banner response overwrites it before initAdapter runs.
    var showType=2
    var shareNowSmallAdapter:ShareNowSmallAdapter?=null
    var shareNowBigAdapter:ShareNowBigAdapter?=null

    // Last page bound reported by a search response, with 0 when absent. Only search load-more
    // compares against it.
    var pageNum=0
    // 1-based page to request next. Load-more raises it before sending, a search click resets it
    // to 1, and failed or empty later pages lower it again.
    var pageIndex=1

    // Created lazily by finishShow. Dismissed and cleared when its listener fires, just before the
    // activity finishes.
    var finishDialog:FinishDialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_to_hot_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.text="活动"

        spu=intent.getStringExtra(MyParms.PARAMS)

        reqeustBackground()
    }


    // Posts the banner request with this activity as the listener. The map is cleared right after
    // posting so its keys do not leak into the next request built on MyParms.maps.
    private fun reqeustBackground(){
        MyParms.maps["activityNo"]=spu?:""
        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ACTIVITY_BANNER,MyParms.maps,this)
        MyParms.maps.clear()
    }

    // Requests the normal (non-search) product page pageIndex for the shop in the PARAMS_VALUE
    // extra. The result reaches requestSuccess under ACTIVITY_PRODUCT. The loading dialog appears
    // only when isShow is true.
    override fun requestData(isShow: Boolean) {
        val shopNo=intent.getStringExtra(MyParms.PARAMS_VALUE)
        MyParms.maps["shopNo"]=shopNo?:""

        MyParms.maps["activityNo"]=spu?:""

        // The page map comes from PublicTools with pageNum set to pageIndex. For example,
        // pageIndex 3 sends page.pageNum = 3.
        val pageMap=PublicTools.tools.pageMap
        pageMap["pageNum"]=pageIndex
        MyParms.maps["page"]=pageMap

        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ACTIVITY_PRODUCT,MyParms.maps,this)
        MyParms.maps.clear()
        if(isShow)
            showLoadDialog()
    }

    // Like requestData but adds the trimmed search text as keyWords. It uses its own listener, so
    // search results never pass through requestSuccess. This listener is also the only place that
    // records pageNum and toggles the empty-search hint.
    fun requestSearchData(isShow: Boolean){
        val shopNo=intent.getStringExtra(MyParms.PARAMS_VALUE)

        MyParms.maps["activityNo"]=spu?:""
        MyParms.maps["shopNo"]=shopNo?:""
        MyParms.maps["keyWords"]=etName.text.toString().trim()

        val pageMap=PublicTools.tools.pageMap
        pageMap["pageNum"]=pageIndex
        MyParms.maps["page"]=pageMap

        MyParms.maps["sessionContext"]=PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ACTIVITY_PRODUCT,MyParms.maps,object :onRequestResultListener{
            override fun requestSuccess(action: String, body: JSONObject?) {
                runOnUiThread {
                    finishLoad()
                    when(action){
                        MyParms.ACTIVITY_PRODUCT->{
                            // A missing dataList is parsed from an empty string. The null check
                            // below covers a parse that yields no list.
                            val list= JSON.parseArray((body?.getJSONArray("dataList")?:"").toString(),SkuBean::class.java)
                            // A missing page bound gives 0, so the next search load-more finds
                            // pageIndex > 0 and stops without a request.
                            pageNum= body?.getJSONObject("page")?.getIntValue("pageNum")?:0
                            if(list!=null&&list.size>0){
                                tvSearchEmpty.visibility=View.GONE
                                // Page 1 replaces the previous results and scrolls back to the
                                // top; later pages append.
                                if(pageIndex==1){
                                    skuList?.clear()
                                    scView.smoothScrollTo(0,0)
                                }
                                skuList?.addAll(list)
                            }else{
                                // An empty first page shows the "no results" hint. An empty later
                                // page only shows a toast.
                                if(pageIndex==1){
                                    scView.smoothScrollTo(0,0)
                                    tvSearchEmpty.visibility=View.VISIBLE
                                }else{
                                    Toast.makeText(applicationContext,"没有更多数据了",Toast.LENGTH_SHORT).show()
                                }
                            }
                            notifyAdapter()
                        }

                    }

                }

            }

            override fun requestFailureData(action: String, error: String?) {
                runOnUiThread {
                    finishLoad()
                    // Rolls a failed later page back so the next load-more asks for the same page
                    // again; page 1 stays 1.
                    if(pageIndex>1) pageIndex--
                    Toast.makeText(applicationContext,error?:"服务繁忙",Toast.LENGTH_SHORT).show()
                }

            }

            override fun requestFault(action: String, mistake: String) {
                runOnUiThread {
                    finishLoad()
                    if(pageIndex>1) pageIndex--
                    Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
                }
            }

        })
        MyParms.maps.clear()

        if(isShow)
            showLoadDialog()
    }

    // True when the trimmed text is empty. It decides whether the search button and load-more use
    // the normal or the search request.
    private fun isSearchEmpty():Boolean{
        val name=etName.text.toString().trim()
        return name.isEmpty()||name.isBlank()
    }

    override fun initData() {
        skuList= ArrayList()
    }


    // Builds an adapter only for the current showType, and only once thanks to the null check.
    // Each one receives skuList, this activity as click listener and its own layout manager.
    private fun initAdapter(){
        when(showType){
            1-> {
            //商品
                if(goodsAdapter==null){
                    goodsAdapter= GonggeAdapter(this, skuList)
                    goodsAdapter?.setAdapterClickListener(this)
                    val manager= GridLayoutManager(this,2)
                    rvList.layoutManager=manager

                    // Two-column spacing for the grid. notifyAdapter adds one again only when the
                    // list has no decoration.
                    rvList.addItemDecoration(GridSpaceItemDecoration(2,10,10))
                    rvList.adapter=goodsAdapter
                }
            }
            2->{
            //列表
                if(shareNowSmallAdapter==null){
                    shareNowSmallAdapter= ShareNowSmallAdapter(this,skuList )

                    shareNowSmallAdapter?.setAdapterClickListener(this)
                    val manager= LinearLayoutManager(this)
                    manager.orientation=LinearLayoutManager.VERTICAL
                    rvList.layoutManager=manager
                    rvList.adapter=shareNowSmallAdapter
                }
            }
            3->{
            //大图
                if(shareNowBigAdapter==null){
                    shareNowBigAdapter= ShareNowBigAdapter(this,skuList )

                    shareNowBigAdapter?.setAdapterClickListener(this)
                    val manager= LinearLayoutManager(this)
                    manager.orientation=LinearLayoutManager.VERTICAL
                    rvList.layoutManager=manager
                    rvList.adapter=shareNowBigAdapter


                }
            }
        }

    }


    // Refreshes only the adapter that matches showType. Adapters for other styles are never
    // created, so their safe calls do nothing.
    internal fun notifyAdapter(){
        when(showType){
            1->{
                if(rvList.itemDecorationCount==0){
                    rvList.addItemDecoration(GridSpaceItemDecoration(2,10,10))
                }
                goodsAdapter?.notifyDataSetChanged()
            }
            2->{
                shareNowSmallAdapter?.notifyDataSetChanged()
            }
            3->{
                shareNowBigAdapter?.notifyDataSetChanged()
            }
        }

    }

    // data1 must be an Int: 1 opens the item target and 2 starts sharing. A failed cast or an
    // index outside skuList is caught and only printed.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when(data1 as Int){
                1->{
                    // Despite its name, this holds the item's spuNo. It is passed with the
                    // PARAMS_VALUE extra as the second value.
                    val shopNo=skuList?.get(postion)?.spuNo?:""
                    val activityNo=intent.getStringExtra(MyParms.PARAMS_VALUE)
                    ClickToTarget.tools.listClickToTarget(this,shopNo,activityNo?:"")
                }
                2->{
                    // Kept so shareListener, which runs later from the dialog, knows which item to
                    // share.
                    choosePosition=postion
                    ShareDialog(this@ActivePageStyleActivity, shareListener).show()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    // Acts only on dialog option 0. It first posts share statistics, then builds the shared path
    // from stored user values, with defaults "" and -1. For example, spuNo A1, invite X, userId U
    // and level 2 give
    // pages/shop/shopDetail/shopDetail?spuNo=A1&beInviteCode=X&shareCustomerNo=U&shareLevelSum=2.
    // A null spuNo is formatted as the text "null".
    private val shareListener = object : OnDialogListener {
            override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
                if (position == 0) {
                    val info = skuList?.get(choosePosition)
                    val spuNo: String = info?.spuNo?:""
                    shareStatistics(spuNo)
                    val userId = SPUtils.spUtils[this@ActivePageStyleActivity, "userId", ""] as String
                    val inviteCode = SPUtils.spUtils[this@ActivePageStyleActivity, "invite", ""] as String
                    val haveStartus = info?.haveStatus
                    val level = SPUtils.spUtils[this@ActivePageStyleActivity, "level_sum",-1] as Int
                    val path = String.format("%s?spuNo=%s&beInviteCode=%s&shareCustomerNo=%s&shareLevelSum=%s",
                        "pages/shop/shopDetail/shopDetail", info?.spuNo, inviteCode, userId,level)
                    val imgPath: String = info?.mainImageUrl?:""
                    // With no image URL, or while the activity is finishing, the bundled
                    // placeholder bitmap is shared right away. Otherwise the image is fetched off
                    // the main thread, and sharing happens only if a bitmap comes back, so a
                    // failed fetch shares nothing.
                    if (TextUtils.isEmpty(imgPath)||isFinishing) {
                        val bitmap= BitmapFactory.decodeResource(resources,R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(applicationContext,path,bitmap)
                    } else {
                        object: AsyncTask<Void?, Void?, Bitmap?>() {
                            override fun doInBackground(vararg p0: Void?): Bitmap? {
                                val btp= if(imgPath!=null) ImageLoadUtils.getBitmap(applicationContext,imgPath) else null
                                return btp
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if(result!=null)
                                    PublicTools.tools.shareToWxProudct(applicationContext,path,result)
                            }
                        }.execute()
                    }
                }
            }
        }

    // Posts to CUSTOMER_SHARE with this activity as listener. requestSuccess has no branch for
    // that action and only ends loading, while the failure handlers only end loading or show a
    // toast.
    internal fun shareStatistics(shopNo:String){
        MyParms.maps["spuNo"]=shopNo
        MyParms.maps["sessionContext"]= PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.CUSTOMER_SHARE,MyParms.maps,this)
        MyParms.maps.clear()
    }

    // Wires the back button, load-more, app-bar offset, clear icon, search button and a watcher on
    // the search text.
    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnLoadMoreListener(this)
        barLay.addOnOffsetChangedListener(this)
        ivClear.setOnClickListener(this)
        tvSearch.setOnClickListener(this)

        etName.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Non-blank text shows the clear icon. Blank text hides it and the empty hint, without
            // reloading the list.
            override fun afterTextChanged(et: Editable?) {
                val name=et?.toString()
                if(name!=null&&name.isNotBlank()&&name.isNotEmpty()){
                    ivClear.visibility= View.VISIBLE
                }else{
                    ivClear.visibility= View.INVISIBLE
                    tvSearchEmpty.visibility= View.GONE
                }
            }

        })
    }

    // The page is raised before deciding what to send. For example, after a search reports pageNum
    // 3, a load-more from page 3 makes pageIndex 4 and stops with a toast.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        if(isSearchEmpty()){
            // The normal list has no known page bound. An empty reply is what ends it, through
            // requestSuccess lowering pageIndex again.
            requestData(false)
        }else{
            // More search pages are requested only while the incremented pageIndex does not exceed
            // the pageNum from the last search response.
            if(pageIndex>pageNum){
                sRefresh.finishLoadMore()
                Toast.makeText(applicationContext,"没有更多商品了",Toast.LENGTH_SHORT).show()
            }else{
                requestSearchData(false)
            }

        }


    }

    // When fully collapsed (|offset| at least totalScrollRange), the bar uses the fixed colour.
    // Otherwise it uses the colour text stored in llLay's tag, with the same fallback. A null app
    // bar gives a range of 0, so the collapsed branch is taken.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (Math.abs(verticalOffset) >= (appBarLayout?.totalScrollRange ?: 0)) {
            barLay.setBackgroundColor(PublicTools.tools
                .strToHextColor("#fcfcfc", "#fcfcfc"))
        } else {
            barLay.setBackgroundColor(PublicTools.tools.strToHextColor("${llLay.tag}", "#fcfcfc"))
        }
    }

    // The search button always restarts at page 1, whichever request it sends.
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack->{
                finish()
            }
            R.id.ivClear->{
                etName.setText("")
            }
            R.id.tvSearch->{
                if(isSearchEmpty()){
                    // An empty keyword hides the empty hint and reloads the normal list from
                    // page 1.
                    tvSearchEmpty.visibility=View.GONE
                    pageIndex=1
                    requestData(true)
                }else{
                    pageIndex=1
                    requestSearchData(true)
                }
            }
        }
    }

    // Callback from FinishDialog, which is built with this activity as listener. Any choice closes
    // the dialog and finishes the activity.
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if(finishDialog!=null){
            if(finishDialog!!.isShowing){
                finishDialog?.dismiss()
                finishDialog=null
            }
        }
        finish()
    }

    // Handles banner and normal product replies. Any other action only ends loading. An exception
    // from parsing or views is printed and loading is ended.
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when(action){
                    MyParms.ACTIVITY_BANNER->{
                        val bannerName=body?.getJSONObject("data")?.getString("activityDname")?:"惊喜汇"
                        val bannerUrl=body?.getJSONObject("data")?.getString("activityImg")?:""
                        val bgColor=body?.getJSONObject("data")?.getString("bgCls")?:""
                        // A missing displayStyle reads as 0 and is later shown as style 1, the
                        // grid.
                        val type=body?.getJSONObject("data")?.getIntValue("displayStyle")?:1//1、商品，2、列表，3、大图
                        // Any status other than 1, including the default of 2, opens the finish
                        // dialog. The adapter and the first product page still load behind it.
                        val status=body?.getJSONObject("data")?.getIntValue("status")?:2
                        val seachLay=body?.getJSONObject("data")?.getIntValue("searchFlag")?:2
                        //显示搜索那栏布局
                        flSearchLay.visibility=if(seachLay==1) View.VISIBLE else View.GONE
                        //1、商品，2、列表，3、大图
                        showType=if(type==0) 1 else type
                        tvTitle.text=bannerName
                        // Glide is skipped once the activity is finishing.
                        if(!isFinishing){
                            Glide.with(this as FragmentActivity)
                                .load(bannerUrl)
                                .placeholder(R.mipmap.ic_image_3)
                                .error(R.mipmap.ic_image_3)
                                .into(ivBanner)
                        }
                        llLay.setBackgroundColor(PublicTools.tools.strToHextColor(bgColor,"#fcfcfc"))

                        if(status!=1){
                            //活动结束
                            finishShow()
                        }

                        // Must follow the showType assignment so the right adapter exists before
                        // the first product reply calls notifyAdapter.
                        initAdapter()
                        requestData(false)
                    }
                    MyParms.ACTIVITY_PRODUCT->{
                        val list= JSON.parseArray((body?.getJSONArray("dataList")?:"").toString(),SkuBean::class.java)
                        // Page 1 replaces the list and an empty page 1 clears it. An empty later
                        // page lowers pageIndex so the next load-more retries that page.
                        if(list!=null&&list.size>0){
                            if(pageIndex==1)
                                skuList?.clear()
                            skuList?.addAll(list)
                        }else{
                            if(pageIndex==1){
                                skuList?.clear()
                            }else{
                                pageIndex--
                                Toast.makeText(applicationContext,"没有更多商品了",Toast.LENGTH_SHORT).show()
                            }

                        }
                        notifyAdapter()
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                finishLoad()
            }

        }

    }

    // A failed banner hides the product area, shows the finish layout and opens the finish dialog.
    // A failed later product page is rolled back. No toast is shown here.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {

            if(action== MyParms.ACTIVITY_BANNER){
                productLay.visibility=View.GONE
                finishLay.visibility=View.VISIBLE
                finishShow()
            }


            finishLoad()
            if(action== MyParms.ACTIVITY_PRODUCT && pageIndex>1) pageIndex--
        }

    }

    // Reuses one dialog instance for both the ended-activity case and banner failure.
    private fun finishShow(){
        if(finishDialog==null)
            finishDialog=FinishDialog(this,this)
        finishDialog?.show()
    }
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if(action== MyParms.ACTIVITY_PRODUCT && pageIndex>1) pageIndex--
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    // Ends the load-more animation and the loading dialog; every reply path calls it.
    internal fun finishLoad(){
        sRefresh.finishLoadMore()
        disLoadDialog()
    }


    // Detaches the offset listener registered in initListener and empties the shared list.
    override fun onDestroy() {
        super.onDestroy()
        barLay.removeOnOffsetChangedListener(this)
        skuList?.clear()
    }
}
