/*
 * Runs a team leader's screen with two tabs: the team's groups and its members. onCreate builds
 * the views and adapters, then loads the first page of the current tab and the share info. Every
 * request fills the shared MyParms.maps, posts it with this activity as the callback, and clears
 * it. Replies come back through requestSuccess, requestFailureData or requestFault, keyed by
 * action, and are handled on the UI thread. Adapter clicks and dialog callbacks pass integer codes
 * in data1, and share state through tabPosition, pageNum, delPosition and the two lists.
 */
package com.evnovo.jxih.activity.team

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.TeamGroupAdapter
import com.evnovo.jxih.adapter.team.TeamMemAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.AppletBean
import com.evnovo.jxih.bean.team.GroupMemBean
import com.evnovo.jxih.bean.team.TeamMebBean
import com.evnovo.jxih.dialog.ChangeGroupDialog
import com.evnovo.jxih.dialog.CreateGroupDialog
import com.evnovo.jxih.dialog.common.TipCommonBtnDialog
import com.evnovo.jxih.dialog.common.TipLongCommonBtnDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import java.math.BigDecimal
import java.math.RoundingMode

//组长界面
class TeamHeadActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener, OnDialogListener,TabLayout.OnTabSelectedListener,onAdapterAnyListener {

    /**
     * Picks the endpoint in requestData: 0 asks for the group list, any other value for the member
     * page list. onTabSelected sets it, and a successful group create, rename or delete resets it
     * to 0.
     */
    var tabPosition: Int = 0 //0小组 1成员
    var teamGroupAdapter: TeamGroupAdapter ?= null
    var teamMemAdapter: TeamMemAdapter ?= null
    /**
     * The page sent with list requests. Load more increments it, and refresh, tab change and every
     * mutation reset it to 1. An empty later page or a failed list request steps it back, so the
     * next load more asks for the same page again.
     */
    var pageNum: Int = 1
    /**
     * The same list instance is handed to TeamMemAdapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than reassigned.
     */
    var memList: ArrayList<TeamMebBean> = arrayListOf()
    /**
     * Backs TeamGroupAdapter in the same way as memList: changed in place, never reassigned.
     */
    var groupMemList: ArrayList<GroupMemBean> = arrayListOf()
    /**
     * Defaults to 30 until a group list reply supplies groupMaxNum. It is passed to
     * GroupMembersActivity and ChangeGroupDialog.
     */
    var groupMaxNum= 30
    /**
     * Row index remembered when a rename, delete or remove dialog opens, and read back when that
     * dialog confirms. Rename and delete index groupMemList; remove indexes memList.
     */
    var delPosition= 0
    /**
     * Filled by the TEAM_SHARE reply. The invitation buttons do nothing while it is null.
     */
    var appletBean: AppletBean ?= null
    /**
     * Member count shown in tvTeamNum. It starts from the intent extra and is replaced by teamNum
     * from each group list reply.
     */
    var memTotal= 0

    /**
     * Taken from each member list reply and passed to TeamMemAdapter.setShowChange.
     */
    var groupNum =0


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_head_view)
        // Views and adapters must exist before listeners attach and before any reply can update
        // them. The list load shows the loading dialog, while the share info loads silently.
        initView()
        initData()
        initListener()
        requestData(true)
        requestApplet(false)
    }

    override fun requestData(isShow: Boolean) {
        // Keys are written into the shared MyParms.maps right before the post and cleared right
        // after, so each request starts from an empty map. The page entry is PublicTools' pageMap
        // with pageNum written into it.
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS_VALUE)
        val page = PublicTools.tools.pageMap
        page["pageNum"] = pageNum
        MyParms.maps["page"] = page
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,if(tabPosition==0) MyParms.GET_GROUP_LIST else MyParms.GETMEMBER_PAGELIST,MyParms.maps,this)
        MyParms.maps.clear()
        // The dialog opened here is closed by finishLoad, whichever of the three callbacks
        // answers.
        if (isShow){
            showLoadDialog()
        }
    }

    private fun requestApplet(isShow: Boolean){
        // Uses the same fill, post and clear pattern on MyParms.maps; the TEAM_SHARE reply ends up
        // in appletBean.
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS_VALUE)
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this,MyParms.TEAM_SHARE,MyParms.maps,this)
        MyParms.maps.clear()
        if (isShow){
            showLoadDialog()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text="成员列表"
        findViewById<TextView>(R.id.tvTeamName).text=intent.getStringExtra(MyParms.PARAMS)
        // PARAMS_OTHER falls back to 0 when absent and is shown until the group list reply
        // arrives.
        memTotal=intent.getIntExtra(MyParms.PARAMS_OTHER,0)
        findViewById<TextView>(R.id.tvTeamNum).text=String.format("%s",memTotal)
        // The groups tab is shown first and has no load more; only selecting the members tab
        // enables it.
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
    }

    override fun initData() {
        // Each tab has its own RecyclerView and adapter. onTabSelected switches which one is
        // visible instead of swapping adapters.
        teamGroupAdapter= TeamGroupAdapter(this,groupMemList)
        teamGroupAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager=LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rvList).adapter=teamGroupAdapter

        teamMemAdapter= TeamMemAdapter(this,memList,1)
        teamMemAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvMemList).layoutManager=LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rvMemList).adapter=teamMemAdapter
    }

    override fun onAdapterViewClick(
        postion: Int,
        data1: Any?,
        data2: Any?,
        data3: Any?,
    ) {
        // data1 is an Int action code from the adapters. Codes 1–3 index groupMemList and codes
        // 4–5 index memList. A non-Int code or an out-of-range position throws, and the catch only
        // prints the error.
        try {
            when(data1 as Int){
                1->{//修改小组名
                    delPosition=postion
                    // The last argument 2 is the code the dialog returns, which routes the
                    // confirmed name to the rename branch of onDialogListener.
                    CreateGroupDialog(this,this,"编辑名称",groupMemList[postion].groupName?:"",2).show()
                }
                2->{//删除小组
                    delPosition=postion
                    // Type code 3 makes a confirmation come back to the delete branch of
                    // onDialogListener.
                    TipCommonBtnDialog(this,this,"删除小组"
                        ,String.format("确认要删除\"%s\"小组",groupMemList[postion].groupName)
                        ,"取消",false,"确认",false,3).show()
                }
                3->{//进入小组成员
                    // In the outgoing intent, PARAMS_VALUE carries the group maximum, while in
                    // this activity's own intent it carries the team number; the team number
                    // travels as PARAMS_OTHER instead. Request code 666 makes onActivityResult
                    // reload.
                    val teamNo = intent.getStringExtra(MyParms.PARAMS_VALUE)?:""
                    val intent = Intent(this, GroupMembersActivity::class.java)
                    intent.putExtra(MyParms.PARAMS,groupMemList[postion].groupNo)
                    intent.putExtra(MyParms.PARAMS_VALUE,groupMaxNum)
                    intent.putExtra(MyParms.PARAMS_OTHER,teamNo)
                    startActivityForResult(intent,666)
                }
                4->{//更换小组
                    // Gets the team number, the member's record id, current group number and the
                    // group maximum. delPosition is not set because its callback (code 20) only
                    // triggers a reload.
                    ChangeGroupDialog(this,this,intent.getStringExtra(MyParms.PARAMS_VALUE)?:"",memList[postion].recordId?:"",memList[postion].groupNo?:"",groupMaxNum).show()
                }
                5->{//移出团队
                    delPosition=postion
                    // Type code 4 makes a confirmation come back to the remove branch of
                    // onDialogListener.
                    TipLongCommonBtnDialog(this,this,"确定要移出团队吗？","移出团队后将不继续统计此团员的销售业绩，此团员在团内产生的销售业绩仍会保留在团队内，可在【历史团员】中查看~","再想想",false,"确定",false,"",4).show()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvitation).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tvCreate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCreateTwo).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCreateThree).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvitationTwo).setOnClickListener(this)

        // Tab selection drives tabPosition and the visibility switching in onTabSelected.
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh restarts from page 1 without the loading dialog, since the pull indicator
        // already shows progress.
        pageNum=1
        requestData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, pageNum goes from 1 to 2. If page 2 comes back empty or fails, the reply
        // handlers return it to 1.
        pageNum++
        requestData(false)
    }

    /**
     * data1 is the type code passed as the last constructor argument of each dialog: 1 create, 2
     * rename, 3 delete, 4 remove member, 20 group changed. Delete and remove act only when
     * position is 2.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                1->{//创建小组
                    // The create and rename dialogs deliver the typed name as a String in data2;
                    // any other type throws and is caught below.
                    val groupName = data2 as String
                    MyParms.maps["teamNo"]=intent.getStringExtra(MyParms.PARAMS_VALUE)
                    MyParms.maps["groupName"]=groupName
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(this,MyParms.CREATE_GROUP,MyParms.maps,this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                2->{//修改小组名
                    val groupName = data2 as String
                    // delPosition was stored when the rename dialog opened, so the row is looked
                    // up only now, at confirmation.
                    MyParms.maps["groupNo"]=groupMemList[delPosition].groupNo
                    MyParms.maps["groupName"]=groupName
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(this,MyParms.GROUP_RENAME,MyParms.maps,this)
                    MyParms.maps.clear()
                    showLoadDialog()
                }
                3->{//删除小组
                    if(position==2){
                        MyParms.maps["groupNo"]=groupMemList[delPosition].groupNo
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(this,MyParms.GROUP_DELETE,MyParms.maps,this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                }
                20->{//更换小组
                    // After a group change, page 1 of the current tab is reloaded with the dialog.
                    pageNum=1
                    requestData(true)
                }
                4->{//移出团队
                    if(position==2){
                        MyParms.maps["recordId"]=memList[delPosition].recordId
                        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                        HttpRequest.httpRequest.postJsonRequest(this,MyParms.REMOVE_MEMBER,MyParms.maps,this)
                        MyParms.maps.clear()
                        showLoadDialog()
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reload runs for code 666 whatever resultCode GroupMembersActivity returns.
        if (requestCode==666){
            pageNum=1
            requestData(true)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvCreate,
            R.id.tvCreateTwo,
            R.id.tvCreateThree->{//创建
                // The named data1 = 1 makes the dialog's callback land in the create branch of
                // onDialogListener.
                CreateGroupDialog(this,this,data1 = 1).show()
            }
            R.id.tvInvitation,
            R.id.tvInvitationTwo->{//邀请
                if(appletBean!=null){
                    val teamNo = intent.getStringExtra(MyParms.PARAMS_VALUE)
                    // For example, teamNo "T1" gives
                    // "packageA/team/applyJoin/applyJoin?teamNo=T1".
                    val path = String.format("%s?teamNo=%s", "packageA/team/applyJoin/applyJoin", teamNo)
                    val imgPath: String = appletBean?.sharePoster?:""
                    val titlt = appletBean?.shareCopywriting?:""
                    // With a poster URL, the bitmap is fetched in doInBackground and shared from
                    // onPostExecute on the main thread; a null bitmap means nothing is shared.
                    // Without a poster, the bundled ic_image_6 is shared through the shorter
                    // overload.
                    if(!TextUtils.isEmpty(imgPath)){
                        @SuppressLint("StaticFieldLeak")
                        val asyncTask: AsyncTask<Void?, Void?, Bitmap?> = object : AsyncTask<Void?, Void?, Bitmap?>() {
                            override fun doInBackground(vararg p0: Void?): Bitmap? {
                                return ImageLoadUtils.getBitmap(this@TeamHeadActivity,imgPath)
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if(result!=null){
                                    PublicTools.tools.shareToWxProudct(applicationContext,path,result,titlt,true)
                                }
                            }
                        }
                        asyncTask.execute()
                    }else{
                        val decodeResource = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(this@TeamHeadActivity, path, decodeResource)
                    }
                }
            }
            R.id.ivBack->{
                finish()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        try{
            runOnUiThread {
                // Runs for every action, so the pull indicator and loading dialog close before the
                // reply is handled.
                finishLoad()
                when(action){
                    MyParms.REMOVE_MEMBER->{//移出团队
                        Toast.makeText(applicationContext,"操作成功",Toast.LENGTH_SHORT).show()
                        // tabPosition is left unchanged, so this reloads the member list that the
                        // remove came from.
                        pageNum=1
                        requestData(true)
                    }
                    MyParms.GROUP_DELETE,MyParms.GROUP_RENAME,MyParms.CREATE_GROUP->{//小组变更
                        pageNum=1
                        // Forces the reload onto the group list endpoint; the selected tab in the
                        // TabLayout is not changed here.
                        tabPosition=0
                        requestData(true)
                    }
                    MyParms.TEAM_SHARE->{
                        val data = body?.getJSONObject("data")?:""
                        appletBean=JSON.parseObject(data.toString(), AppletBean::class.java)
                    }
                    MyParms.GET_GROUP_LIST->{//小组列表
                        // The 30 fallback applies only when body itself is null, since getIntValue
                        // on a present body returns a number.
                        groupMaxNum=body?.getIntValue("groupMaxNum")?:30
                        findViewById<TextView>(R.id.tvGroupMaxTip).text=String.format("每个小组最多%s人~",groupMaxNum)

                        val teamNm = body?.getString("teamName")?:""
                        memTotal=body?.getInteger("teamNum")?:0
                        val saleAmount = body?.getDoubleValue("saleAmount")?:0.0
                        val teamAchievement = body?.getDoubleValue("teamAchievement")?:0.0
                        findViewById<TextView>(R.id.tvTeamName).text=teamNm
                        // Both amounts are rounded half up to two places, so 12.5 shows as
                        // "12.50元" and 7 as "7.00元".
                        findViewById<TextView>(R.id.tvTeamSelfMoney).text=String.format("%s元", BigDecimal(saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
                        findViewById<TextView>(R.id.tvTeamMoney).text=String.format("%s元", BigDecimal(teamAchievement).setScale(2, RoundingMode.HALF_UP).toPlainString())
                        findViewById<TextView>(R.id.tvTeamNum).text=String.format("%s",memTotal)
                        // Status 1 shows the creation time; any other value, including a missing
                        // key read as 0, shows the formation time.
                        val teamStatus = body?.getIntValue("teamStatus")?:1
                        if(teamStatus==1){
                            val timeValue = body?.getString("teamCreateTime")
                            findViewById<TextView>(R.id.tvTeamTime).text=String.format("创建时间: %s",timeValue)
                        }else{
                            val timeValue = body?.getString("teamBuildTime")
                            findViewById<TextView>(R.id.tvTeamTime).text=String.format("成团时间: %s",timeValue)
                        }
                        // A value of 1 shows the bottom bar llBLay and hides tvCreateThree;
                        // otherwise the bar is hidden and tvCreateThree shown. tvInvitationTwo is
                        // hidden on this tab either way.
                        val allowJoinStatus = body?.getIntValue("allowJoinStatus")?:2
                        val data = body?.getJSONArray("dataList")?:""
                        val list = JSON.parseArray(data.toString(), GroupMemBean::class.java)
                        // A null or empty parsed list is treated as having no rows.
                        if (list!=null&&list.size>0){
                            if(pageNum==1){
                                // On page 1 with rows, the list scrolls to the top, the
                                // empty-state create layout gives way to the list, and old rows
                                // are cleared before the new ones are added.
                                findViewById<NestedScrollView>(R.id.llLvListLay).scrollTo(0,0)
                                findViewById<NestedScrollView>(R.id.llLvListLay).visibility=View.VISIBLE
                                groupMemList.clear()
                                findViewById<LinearLayout>(R.id.llCrateLay).visibility=View.GONE
                                findViewById<TextView>(R.id.tvGroupMaxTip).visibility=View.VISIBLE
                                findViewById<FrameLayout>(R.id.flLay).visibility=View.VISIBLE
                                if(allowJoinStatus==1){
                                    findViewById<LinearLayout>(R.id.llBLay).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tvCreateThree).visibility=View.GONE
                                    findViewById<TextView>(R.id.tvInvitationTwo).visibility=View.GONE
                                }else{
                                    findViewById<LinearLayout>(R.id.llBLay).visibility=View.GONE
                                    findViewById<TextView>(R.id.tvCreateThree).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tvInvitationTwo).visibility=View.GONE
                                }
                            }
                            groupMemList.addAll(list)
                        }else{
                            if(pageNum==1){
                                // An empty first page shows the create layout in place of the
                                // list.
                                findViewById<NestedScrollView>(R.id.llLvListLay).visibility=View.GONE
                                findViewById<LinearLayout>(R.id.llCrateLay).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.tvGroupMaxTip).visibility=View.GONE
                                findViewById<FrameLayout>(R.id.flLay).visibility=View.GONE
                                groupMemList.clear()
                            }else{
                                if(pageNum>1){
                                    // An empty later page returns pageNum to the last page that
                                    // had rows.
                                    pageNum--
                                    Toast.makeText(applicationContext,"没有更多小组了",Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        teamGroupAdapter?.notifyDataSetChanged()
                    }
                    MyParms.GETMEMBER_PAGELIST->{//成员列表
                        groupNum=body?.getIntValue("groupNum")?:0
                        val allowJoinStatus = body?.getIntValue("allowJoinStatus")?:2
                        if(allowJoinStatus==1){
                            // On the members tab, the second invitation button depends only on
                            // allowJoinStatus being 1.
                            findViewById<TextView>(R.id.tvInvitationTwo).visibility=View.VISIBLE
                        }else{
                            findViewById<TextView>(R.id.tvInvitationTwo).visibility=View.GONE
                        }
                        val data = body?.getJSONArray("dataList")?:""
                        val list = JSON.parseArray(data.toString(), TeamMebBean::class.java)
                        if (list!=null&&list.size>0){
                            if(pageNum==1){
                                memList.clear()
                            }
                            memList.addAll(list)
                        }else{
                            if(pageNum==1){
                                // Once an empty first page disables load more, only selecting the
                                // members tab again turns it back on.
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                                memList.clear()
                            }else{
                                if(pageNum>1){
                                    pageNum--
                                    Toast.makeText(applicationContext,"没有更多成员了",Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        // groupNum is handed to the adapter before the refresh, so rebuilt rows
                        // see the new value.
                        teamMemAdapter?.setShowChange(groupNum)
                        teamMemAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            // finishLoad runs before the step-back, so it still sees the failed page number and
            // closes load more rather than refresh.
            finishLoad()
            // Only list requests roll pageNum back; failed mutations leave paging as it was.
            if (pageNum>1 && (action==MyParms.GET_GROUP_LIST || action==MyParms.GETMEMBER_PAGELIST)) pageNum--
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Same handling as requestFailureData: close the loaders, undo a failed list page, and
            // toast the message.
            if (pageNum>1 && (action==MyParms.GET_GROUP_LIST || action==MyParms.GETMEMBER_PAGELIST)) pageNum--
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * finishLoadMore is called only for pages after the first; refresh and first-page loads call
     * finishRefresh. Both close the loading dialog.
     */
    private fun finishLoad(){
        if (pageNum>1){
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }else{
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // memList is the adapter's backing list, cleared as the screen is torn down.
        memList.clear()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Each tab switch restarts at page 1 and hides the empty-state create layout until the new
        // reply decides whether to show it.
        pageNum=1
        tabPosition=tab?.position?:0
        findViewById<LinearLayout>(R.id.llCrateLay).visibility=View.GONE
        when(tab?.position){
            0->{
                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                // flLay is hidden on the groups tab until a non-empty group list reply shows it
                // again.
                findViewById<FrameLayout>(R.id.flLay).visibility=View.GONE
                findViewById<TextView>(R.id.tvInvitationTwo).visibility=View.GONE
                findViewById<NestedScrollView>(R.id.llLvListLay).visibility=View.VISIBLE
                findViewById<RecyclerView>(R.id.rvMemList).visibility=View.GONE
            }
            1->{
                // Only the members tab pages, so load more is enabled here and the group-only
                // bottom bar and create button are hidden.
                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(true)
                findViewById<FrameLayout>(R.id.flLay).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.llBLay).visibility=View.GONE
                findViewById<TextView>(R.id.tvCreateThree).visibility=View.GONE
                findViewById<NestedScrollView>(R.id.llLvListLay).visibility=View.GONE
                findViewById<RecyclerView>(R.id.rvMemList).visibility=View.VISIBLE
            }
        }
        // The request runs after tabPosition is set, so requestData picks the endpoint for the
        // newly selected tab.
        requestData(true)
    }
}
