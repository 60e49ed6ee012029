/*
 * Shows one team's paged member list and its sales totals, and also fetches the team's share data.
 * onCreate builds the views and listeners, then sends the member page request and the share
 * request. Both replies come back through requestSuccess, requestFailureData or requestFault,
 * which switch on the action string. Each request fills the shared MyParms.maps, posts it and then
 * clears it. pageNum goes up when the user pulls up to load more, and goes back down when a later
 * page returns nothing or fails, so it keeps pointing at the last page that loaded.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.TeamMemAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.AppletBean
import com.evnovo.jxih.bean.team.TeamMebBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import java.math.BigDecimal
import java.math.RoundingMode

class TeamMemActivity : BaseActivity(),View.OnClickListener,onRequestResultListener,OnLoadMoreListener{
    var teamMemAdapter:TeamMemAdapter? = null
    /**
     * Page number sent with the member request; it starts at 1 and changes only through onLoadMore
     * and the rollbacks in the reply handlers.
     */
    var pageNum = 1
    var memList = arrayListOf<TeamMebBean>()
    var identity = 2
    var appletBean:AppletBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team_mem_view)
        initView()
        initData()
        initListener()
        // Only the member request shows the loading dialog, because the share request passes
        // false.
        requestData(true)
        requestApplet(false)
    }

    override fun requestData(isShow : Boolean) {
        // The team number comes from the launching intent's PARAMS_VALUE extra, and requestApplet
        // reads the same key.
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS_VALUE)
        val pageMap = PublicTools.tools.pageMap
        pageMap["pageNum"] = pageNum
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,
            MyParms.GETMEMBER_PAGELIST,MyParms.maps,this)
        // Clearing the map right after the post leaves it empty, so these keys are not carried
        // into the next request.
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    private fun requestApplet(isShow: Boolean) {
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS_VALUE)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,
            MyParms.TEAM_SHARE,MyParms.maps,this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "成员列表"
        findViewById<TextView>(R.id.tvTeamName).text = intent.getStringExtra(MyParms.PARAMS)
        // The member count is passed in by the caller and is 0 when the extra is absent; the
        // page-list reply later overwrites it with teamNum.
        val intExtra = intent.getIntExtra(MyParms.PARAMS_OTHER, 0)
        findViewById<TextView>(R.id.tvTeamNum).text = String.format("%s",intExtra)
    }

    override fun initData() {
        teamMemAdapter = TeamMemAdapter(this,memList,identity)
        val  manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).layoutManager = manager
        findViewById<RecyclerView>(R.id.rvList).adapter = teamMemAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum ++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // View and list updates are posted with runOnUiThread so they run on the main thread,
        // whichever thread delivers the reply.
        runOnUiThread {
            finishLoad()
            when(action){
                MyParms.TEAM_SHARE -> {
                    val data = body?.getJSONObject("data")
                    appletBean = JSON.parseObject(data?.toString() ?: "",
                    AppletBean::class.java)
                }
                MyParms.GETMEMBER_PAGELIST -> {
                    val teamName = body?.getString("teamName")?:""
                    val teamNum = body?.getInteger("teamNum")?:0
                    // The elvis fallback only covers a null body, since getDoubleValue itself
                    // yields 0 for a missing key.
                    val teamSalesAchievement = body?.getDoubleValue("saleAmount")?:0.0
                    val teamAchievement = body?.getDoubleValue("teamAchievement")?:0.0
                    findViewById<TextView>(R.id.tvTeamName).text = teamName
                    val joinTime = body?.getString("joinTime")
                    findViewById<TextView>(R.id.tvTeamTime).text = String.format("入团时间: %s",joinTime)
                    // Both amounts are rounded half up to two decimal places, so a saleAmount of
                    // 1234.5 is shown as 1234.50元.
                    findViewById<TextView>(R.id.tvTeamSelfMoney).text = String.format("%s元",
                        BigDecimal(teamSalesAchievement)
                            .setScale(2,RoundingMode.HALF_UP).toPlainString())
                    findViewById<TextView>(R.id.tvTeamMoney).text = String.format("%s元",
                        BigDecimal(teamAchievement)
                            .setScale(2,RoundingMode.HALF_UP).toPlainString())
                    findViewById<TextView>(R.id.tvTeamNum).text = String.format("%s",teamNum)
                    val jsonArray = body?.getJSONArray("dataList")
                    val serializable = jsonArray?.toString()?:""
                    val parseObject: MutableList<TeamMebBean>? = JSON
                        .parseArray(serializable, TeamMebBean::class.java)
                    // A non-empty page replaces the list when pageNum is 1 and is appended
                    // otherwise, so page 2's rows follow page 1's.
                    if (parseObject != null && parseObject.size > 0){
                        if (pageNum == 1) memList.clear()
                        memList.addAll(parseObject)
                    }else{
                        // An empty first page clears the list. An empty later page steps pageNum
                        // back, for example from 3 to 2, so the next load-more asks for page 3
                        // again.
                        if (pageNum == 1){
                            memList.clear()
                        }else if (pageNum > 1){
                            pageNum--
                            Toast.makeText(applicationContext, "没有更多成员了", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                    teamMemAdapter?.notifyDataSetChanged()
                }


            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only a failed member page numbered 2 or higher is rolled back; a failed share
            // request leaves pageNum unchanged.
            if (action == MyParms.GETMEMBER_PAGELIST && pageNum > 1) pageNum--
            Toast.makeText(applicationContext, error?:"", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.GETMEMBER_PAGELIST && pageNum > 1) pageNum--
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
                .show()
        }
    }
    /**
     * The handlers call this before any pageNum rollback, so it closes the load-more footer for
     * the page just requested. A first-page reply skips the footer and only dismisses the dialog.
     */
    private fun finishLoad(){
        if (pageNum > 1) findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        memList.clear()
    }

}
