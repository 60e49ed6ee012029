/*
 * Shows a paged list of pending requests to join a team and lets the user approve or reject each
 * one. requestData posts the team number, page and session map to the page-list endpoint, and the
 * result comes back through requestSuccess, requestFailureData or requestFault. Those callbacks
 * close the loading indicators and update toList, which the adapter renders. A row click stores
 * checkStatus and editPosition, then either submits the check at once or first shows a confirm
 * dialog whose type-32 callback submits it. MyParms.maps is a shared map that is filled before
 * each post and cleared right after it.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.TeamToExamineAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.ToExamineBean
import com.evnovo.jxih.dialog.common.TipCommonBtnDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_team_to_examine_view.*

class TeamToExamineActivity : BaseActivity(), View.OnClickListener,
    onRequestResultListener,
    OnLoadMoreListener,
    onAdapterAnyListener,
    OnRefreshListener, OnDialogListener {

    // Status chosen in the row, kept so the confirm-dialog callback can send it later.
    var checkStatus = 0  //审核状态
    var maxNum = 0 //团队人数
    var teamMemAdapter: TeamToExamineAdapter? = null
    var teamNum = 0 //已有人数
    // 1-based page number; onLoadMore raises it before requesting, while an empty later page or a
    // failed list request lowers it again, so it stays at the last page that loaded.
    var pageNum = 1
    var toList = ArrayList<ToExamineBean>()
    // Index into toList of the row being checked; -1 until a row is clicked; read by
    // onDialogListener.
    var editPosition = -1 //当前操作位置
    // Set from each list response; a null response falls back to 2.
    var popupRemind = 2  //是否提示加入已满 1是 2否
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_to_examine_view)
        initView()
        initData()
        initListener()
        // Only the first load shows the loading dialog; refresh and load-more pass false because
        // the refresh layout shows its own indicator.
        requestData(true)
    }

    /**
     * 请求接口数据
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS_VALUE)
        // pageMap is changed in place, so put replaces any pageNum it already held.
        MyParms.maps["page"] = PublicTools.tools.pageMap.apply {
            put("pageNum", pageNum)
        }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(
            this,
            MyParms.JOIN_CHECKPAGELIST,
            MyParms.maps,
            this
        )
        // Clearing after the post means the next request starts from an empty map and sends no
        // keys left over from this one.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        tvTitle.text = "加入团队审核"
    }

    override fun initData() {
        teamMemAdapter = TeamToExamineAdapter(this, toList).apply {
            setAdapterClickListener(this@TeamToExamineActivity)
        }
        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        rvList.apply {
            layoutManager = linearLayoutManager
            adapter = teamMemAdapter
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    /**
     * 弹框事件
     *
     * @param position 弹框id
     * @param data1 弹框类型
     * @param data2 隐藏操作一些参数
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            // data1 is the dialog type; a non-Int value makes the cast throw, and the catch below
            // prints it.
            when (data1 as Int) {
                32 -> {  //对团队成员审核弹框
                    //提交对团队成员审核请求
                    MyParms.maps["recordId"] = toList[editPosition].recordId
                    MyParms.maps["checkStatus"] = checkStatus
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this,
                        MyParms.JOIN_CHECK,
                        MyParms.maps,
                        this
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * adapter操作回调
     *
     * @param postion 当前操作位置
     * @param data1 审核状态
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // A non-Int data1 throws here, so no request is sent.
            checkStatus = data1 as Int
            editPosition = postion
            // Example: popupRemind 1 and teamNum 9 give a dialog saying the team already has 9
            // members; choosing "确定" reaches onDialogListener with type 32.
            if (popupRemind == 1) {
                val content = String.format(
                    "您的团队现在已有%s名团员，再审核一人就满员啦，您确定同意此用户加入团队吗？",
                    teamNum
                )
                TipCommonBtnDialog(
                    this,this,
                    "温馨提示", content,
                    "再想想",false,
                    "确定",false,32
                ).show()
            } else {
                //提交对团队成员审核请求
                MyParms.maps["recordId"] = toList[postion].recordId
                MyParms.maps["checkStatus"] = checkStatus
                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                HttpRequest.getHttpRequest().postJsonRequest(
                    this,
                    MyParms.JOIN_CHECK,
                    MyParms.maps,
                    this
                )
                MyParms.maps.clear()
                showLoadDialog()
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Restarting at page 1 makes requestSuccess replace toList instead of appending.
        pageNum = 1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: page 2 becomes 3; if page 3 comes back empty or fails, pageNum returns to 2.
        pageNum++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * 接口请求成功
     *
     * @param action   请求地址
     * @param response 请求成功数据
     */
    override fun requestSuccess(action: String, response: JSONObject?) {
        // Results are handled on the UI thread because they touch views, toList and the adapter.
        runOnUiThread {
            // Runs before pageNum changes, so it closes the indicator that matches the page that
            // was requested.
            finishLoad()
            when (action) {
                MyParms.JOIN_CHECK -> {  //加入团队审核操作
                    Toast.makeText(application, "操作成功", Toast.LENGTH_SHORT).show()
                    // After an approve or reject, the first page is reloaded with the dialog so
                    // the list shows the new state.
                    pageNum = 1
                    requestData(true)
                }
                MyParms.JOIN_CHECKPAGELIST -> {  //待审核列表
                    popupRemind = response?.getIntValue("popupRemind") ?: 2
                    teamNum = response?.getIntValue("teamNum") ?: 0
                    // A null response or missing dataList becomes an empty string before parsing.
                    val array = response?.getJSONArray("dataList") ?: ""
                    val listShop: List<ToExamineBean>? = JSON.parseArray(array.toString(),
                        ToExamineBean::class.java)
                    if (listShop != null && listShop.size > 0) {
                        // Page 1 replaces the list; later pages append to it.
                        if (pageNum == 1) toList.clear()
                        toList.addAll(listShop)

                    } else {
                        // An empty first page clears stale rows; an empty later page steps pageNum
                        // back so the next load-more asks for the same page again.
                        if (pageNum == 1) {
                            toList.clear()
                            Toast.makeText(applicationContext, "暂无团队审核", Toast.LENGTH_SHORT).show()
                        } else if (pageNum > 1) {
                            pageNum -= 1
                            Toast.makeText(
                                applicationContext,
                                "没有更多数据了",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    teamMemAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 接口请求失败
     *
     * @param action   请求地址
     * @param response 请求失败数据
     */
    override fun requestFailureData(action: String, response: String?) {
        runOnUiThread {
            finishLoad()
            // Only the list request rolls back the page; a failed check leaves pageNum unchanged.
            if (action == MyParms.JOIN_CHECKPAGELIST && pageNum > 1) pageNum -= 1
            Toast.makeText(applicationContext, response ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 接口请求错误
     *
     * @param action  请求地址
     * @param mistake 请求失败数据
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.JOIN_CHECKPAGELIST && pageNum > 1) pageNum -= 1
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 结束加载框
     */
    private fun finishLoad() {
        // Page 1 means the first load or a pull-to-refresh, so the refresh indicator is closed;
        // any later page closes load-more instead.
        if (pageNum == 1)
            sRefresh.finishRefresh()
        else
            sRefresh.finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        toList.clear()
    }
}
