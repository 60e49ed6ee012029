/*
 * Shows the user's share statistics and a paged list of shared products. Startup fills the views,
 * adapter and listeners, then posts a SHARE_INFO request. Its success fills three counters and
 * starts a SHARE_LIST request, whose rows replace or extend shareList. pageIndex is the state the
 * callbacks share: refresh and tab changes set it to 1, load-more raises it, and an empty later
 * page or a failed list request moves it back. MyParms.maps is filled just before each post and
 * cleared just after, so each request builds its parameters from an empty map.
 */
package com.evnovo.jxih.activity.other

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.MyShareAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.ShareProductBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class MyShareActivity : BaseActivity(),OnClickListener, OnRefreshListener,OnLoadMoreListener,
    RadioGroup.OnCheckedChangeListener, onRequestResultListener,onAdapterAnyListener {

    /**
     * One-based page number for the list request; finishLoad also uses it to choose between ending
     * a refresh and ending a load-more.
     */
    var pageIndex = 1
    /**
     * The adapter gets this same list object, so rows are changed here and then reported with
     * notifyDataSetChanged.
     */
    var shareList = ArrayList<ShareProductBean>()
    var myShareAdapter:MyShareAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_share_view)
        initView()
        initData()
        initListener()
        requestData(true)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "我的分享"
        // The default tab is checked before initListener adds the change listener, so this call
        // does not fire onCheckedChanged and send a second request at startup.
        findViewById<RadioGroup>(R.id.rgChoose).check(R.id.rbDay)

    }

    override fun initData() {
        myShareAdapter = MyShareAdapter(this,shareList)
        myShareAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter = myShareAdapter

    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<RadioGroup>(R.id.rgChoose).setOnCheckedChangeListener(this)

    }

    override fun requestData(isShow: Boolean) {
        // The session map is added per request because the map is cleared after every post.
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.SHARE_INFO,
            MyParms.maps,
            this
        )
        MyParms.maps.clear()
        if (isShow)
            showLoadDialog()
    }

    override fun onCheckedChanged(rg: RadioGroup?, i: Int) {
        // Starting again at page 1 makes the list request chained after this summary replace the
        // rows, and makes finishLoad end a refresh.
        pageIndex = 1
        when(i){
            R.id.rbDay ->{
                findViewById<TextView>(R.id.tvShareTitle).text = "今日分享"
            }
            R.id.rbMonth ->{
                findViewById<TextView>(R.id.tvShareTitle).text = "累计分享"
            }
        }
        requestData(true)
    }

    /**
     * Pull-to-refresh reloads only the list; the summary counters change only through requestData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestListData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex ++
        requestListData()
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // A null productNo is passed on as an empty string.
        ClickToTarget.tools.listClickToTarget(this,shareList[postion].productNo?:"")
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack ->finish()

        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        try{
            // The callbacks may arrive off the main thread, so all view work is posted to the UI
            // thread.
            runOnUiThread {
                finishLoad()
                if (action == MyParms.SHARE_INFO){
                    // The tab is read when the response arrives, not when the request was sent.
                    // For example, with rbMonth checked, the three counters come from
                    // toMonthShare; a missing object or field gives 0.
                    if (findViewById<RadioGroup>(R.id.rgChoose).checkedRadioButtonId == R.id.rbDay){
                        val shareCount = body?.getJSONObject("todayShare")?.getIntValue("shareNum")?:0
                        val browseCount = body?.getJSONObject("todayShare")?.getIntValue("browseNum")?:0
                        val delCount =  body?.getJSONObject("todayShare")?.getIntValue("placeNum")?:0
                        findViewById<TextView>(R.id.tvShareCount).text = shareCount.toString()
                        findViewById<TextView>(R.id.tvBrowseCount).text = browseCount.toString()
                        findViewById<TextView>(R.id.tvDelCount).text = delCount.toString()
                    }else {
                        val shareCount = body?.getJSONObject("toMonthShare")?.getIntValue("shareNum")?:0
                        val browseCount = body?.getJSONObject("toMonthShare")?.getIntValue("browseNum")?:0
                        val delCount = body?.getJSONObject("toMonthShare")?.getIntValue("placeNum")?:0
                        findViewById<TextView>(R.id.tvShareCount).text = shareCount.toString()
                        findViewById<TextView>(R.id.tvBrowseCount).text = browseCount.toString()
                        findViewById<TextView>(R.id.tvDelCount).text = delCount.toString()
                    }
                    // The list is fetched only after the summary succeeds, so a summary failure
                    // leaves the list as it was.
                    requestListData()
                }else if (action == MyParms.SHARE_LIST){
                    // A missing dataList falls back to an empty string before parsing; a null or
                    // empty parse result takes the else branch below.
                    val listStr = body?.getJSONArray("dataList")?:""
                    val data:List<ShareProductBean>? = JSON.parseArray(listStr.toString(),ShareProductBean::class.java)
                    if (data != null && data.isNotEmpty()){
                        findViewById<View>(R.id.listLay).visibility = View.VISIBLE
                        findViewById<View>(R.id.emptyLay).visibility = View.GONE
                        // Page 1 replaces the current rows; later pages are appended.
                        if (pageIndex == 1) shareList.clear()
                        shareList.addAll(data)
                    }else{
                        // An empty first page shows the empty layout. An empty later page keeps
                        // the rows. For example, an empty page 3 sets pageIndex back to 2, so the
                        // next load-more asks for page 3 again. finishLoad has already run with
                        // pageIndex at 3, so it ends the load-more rather than a refresh.
                        if (pageIndex == 1){
                            findViewById<View>(R.id.listLay).visibility = View.GONE
                            findViewById<View>(R.id.emptyLay).visibility = View.VISIBLE
                        }else{
                            Toast.makeText(applicationContext,"没有更多数据了",Toast.LENGTH_SHORT).show()
                            pageIndex--
                        }
                    }
                    myShareAdapter?.notifyDataSetChanged()
                }
            }
        }catch (e:Exception){
            finishLoad()
        }

    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
            // Only failed list pages are rolled back; page 1 and summary failures leave pageIndex
            // unchanged.
            if (action == MyParms.SHARE_LIST && pageIndex > 1) pageIndex--
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
            if (action == MyParms.SHARE_LIST && pageIndex > 1) pageIndex--
        }
    }

    fun requestListData(){
        // The page map from getPageMap gets the current pageNum before it is sent.
        MyParms.maps.put("page",PublicTools.tools.getPageMap().apply {
            put("pageNum",pageIndex)
        })
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.SHARE_LIST,
            MyParms.maps,
            this
        )
        MyParms.maps.clear()
    }

    private fun finishLoad(){
        // This must run before any pageIndex rollback so the right indicator is stopped; the
        // loading dialog is dismissed in both cases.
        if (pageIndex == 1){
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        }else{
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The rows are released when the screen is destroyed.
        shareList.clear()
    }
}
