/*
 * Shows a paged list of comments for the item whose id arrives as an intent extra, with a row of
 * filter tags above the list. requestData builds each request from a shared map and posts it as
 * COMMENT_LIST. The reply lands in requestSuccess, which rebuilds the tag row and either replaces
 * or extends the comment list depending on pageNum. Refresh, load-more and tag clicks each set
 * pageNum or commentQueryType first and then call requestData, while the failure callbacks roll
 * pageNum back. finishLoad reads pageNum to pick which indicator to stop, so pageNum must still
 * hold the requested page when a reply arrives.
 */
package com.evnovo.jxih.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.EvalutaionDetailsAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.CommonDataBean
import com.evnovo.jxih.bean.CommonDataBean.CommentContentBean
import com.evnovo.jxih.bean.CommonDataBean.CommentTags
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class EvaluationDetailsActivity : BaseActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener,
    onRequestResultListener, onAdapterAnyListener, TagFlowLayout.OnTagClickListener {
    var evalutaionAdapter: EvalutaionDetailsAdapter? = null
    /**
     * Page sent with the next request; page 1 replaces the list, any higher page appends to it.
     */
    var pageNum = 1
    var evalutaionList: ArrayList<CommentContentBean> = ArrayList()
    /**
     * Filter sent with requests only when it is above 0; the default of -1 means no filter is
     * sent.
     */
    var commentQueryType = -1

    /**
     * Backing list handed to tagAdapter at construction; requestSuccess clears and refills it on
     * every comment reply.
     */
    var commonTypeList: ArrayList<CommentTags> = ArrayList()
    private val tagAdapter: TagAdapter<CommentTags> = object :
        TagAdapter<CommentTags>(commonTypeList) {

        override fun getView(parent: FlowLayout, position: Int, bean: CommentTags): View? {
            // The tag layout is passed only to supply layout params (attach is false); the tag
            // text comes from commentTags.
            val textView: TextView = LayoutInflater.from(this@EvaluationDetailsActivity)
                .inflate(
                    R.layout.flowlayout_common_item_view,
                    findViewById(R.id.commonFly),
                    false
                ) as TextView
            textView.text = bean.commentTags
            return textView
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.COMMENT_LIST) {
                commonTypeList.clear()
                val commonJsAry = body?.getJSONArray("commentTags") ?: ""
                val tempList =
                    JSON.parseArray(commonJsAry.toString(), CommentTags::class.java)
                // parseArray may give null, and then the tag row stays empty; the adapter is
                // reassigned afterwards so the layout redraws the tags.
                tempList?.let { commonTypeList.addAll(it) }
                findViewById<TagFlowLayout>(R.id.commonFly).adapter = tagAdapter
                val jsAry = body?.getJSONArray("commentContent") ?: ""
                val temparyList =
                    JSON.parseArray(jsAry.toString(), CommentContentBean::class.java)
                // On an empty or missing page 1 the old list is kept rather than cleared. On a
                // later page pageNum steps back, so if page 3 comes back empty, pageNum returns to
                // 2 and the next load-more asks for page 3 again.
                if (temparyList != null && temparyList.size > 0) {
                    if (pageNum == 1) {
                        evalutaionList.clear()
                    }
                    evalutaionList.addAll(temparyList)
                } else {
                    if (pageNum == 1) {
                        val toastText = Toast.makeText(
                            applicationContext, "暂无评论", Toast.LENGTH_SHORT
                        )
                        toastText.show()
                    } else {
                        // Nothing more was loaded, so step back to the last loaded page
                        pageNum--
                        val toastText = Toast.makeText(
                            applicationContext, "没有更多评论了", Toast.LENGTH_SHORT
                        )
                        toastText.show()
                    }
                }
                // The whole list is redrawn because items may have been both cleared and appended.
                evalutaionAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * finishLoad runs before the rollback, so it stops the indicator that matches the page that
     * failed.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // The page was not loaded, so step back to the last loaded page
            if (pageNum > 1) pageNum--
            val toastText = Toast.makeText(
                applicationContext, error ?: "", Toast.LENGTH_SHORT
            )
            toastText.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // The page was not loaded, so step back to the last loaded page
            if (pageNum > 1) pageNum--
            val toastText = Toast.makeText(
                applicationContext, mistake, Toast.LENGTH_SHORT
            )
            toastText.show()
        }
    }

    /**
     * The order matters: initView reads the filter before the first request, and initData attaches
     * the adapter before any reply can notify it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_details_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * MyParms.maps is shared and is cleared after posting, so each call starts from an empty map.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["spuNo"] = intent.getStringExtra(MyParms.PARAMS)
        // A tag whose type is 0 or below sends no commentQueryType, so the server gets no filter.
        if (commentQueryType > 0) {
            MyParms.maps["commentQueryType"] = commentQueryType
        }
        val mapObj = PublicTools.tools.pageMap
        mapObj["pageNum"] = pageNum
        MyParms.maps["page"] = mapObj
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.COMMENT_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        // Refresh and load-more pass false because the refresh layout already shows its own
        // indicator.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "评价详情"
        // Falls back to -1, meaning no filter, when the caller passes no value.
        commentQueryType = intent.getIntExtra(MyParms.PARAMS_VALUE, -1)
    }

    override fun initData() {
        evalutaionAdapter = EvalutaionDetailsAdapter(this@EvaluationDetailsActivity, evalutaionList)
        evalutaionAdapter?.setAdapterClickListener(this@EvaluationDetailsActivity)
        val attentionManager = LinearLayoutManager(this@EvaluationDetailsActivity)
        attentionManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.lvList).adapter = evalutaionAdapter
        findViewById<RecyclerView>(R.id.lvList).layoutManager = attentionManager
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this@EvaluationDetailsActivity)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this@EvaluationDetailsActivity)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this@EvaluationDetailsActivity)
        findViewById<TagFlowLayout>(R.id.commonFly).setOnTagClickListener(this@EvaluationDetailsActivity)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request; it is stepped back if the reply is empty or
        // fails.
        pageNum = pageNum + 1
        requestData(false)
    }

    /**
     * Page 1 means the request came from a refresh or a tag click, so the refresh indicator is
     * stopped; any later page stops load-more. The dialog is closed in both cases.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    /**
     * Picks the clicked tag's filter, restarts at page 1 and shows the dialog; returning true
     * marks the click as handled.
     */
    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        commentQueryType = commonTypeList[position].commentQueryType
        pageNum = 1
        requestData(true)
        return true
    }

    /**
     * data1 picks the action. With 1, a gallery opens on the images of the comment at index data2,
     * starting at image postion. With 2, a single preview opens on the first image of the comment
     * at postion. Any cast or index exception is caught, and then no screen opens.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    val own: Int = (data2 as Int)
                    val intent = Intent(this@EvaluationDetailsActivity, PreviewImagesActivity::class.java)
                    intent.putExtra(
                        MyParms.PARAMS,
                        JSON.toJSONString(evalutaionList[own]?.commentImgs)
                    )
                    intent.putExtra(MyParms.PARAMS_VALUE, postion)
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(this@EvaluationDetailsActivity, PreviewImageActivity::class.java)
                    intent.putExtra(
                        MyParms.PARAMS,
                        evalutaionList[postion]?.commentImgs?.get(0)
                    )
                    startActivity(intent)
                }
            }
        } catch (e: java.lang.Exception) {
            e.toString()
        }
    }

    /**
     * Only the back button is routed here; it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }
}
