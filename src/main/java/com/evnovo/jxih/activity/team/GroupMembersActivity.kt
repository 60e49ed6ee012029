/*
 * Shows one team group's members in a paged list and lets the user move a member to another group,
 * remove them from the team, or share an invitation. onCreate builds the views and fires two
 * requests: the member list and the share data. Every reply comes back through requestSuccess,
 * requestFailureData or requestFault, switched on the action constant. pageNum, listMemData and
 * the adapter are shared state: load-more and reloads change pageNum first, and the reply then
 * uses it to decide whether to replace or append rows.
 */
package com.evnovo.jxih.activity.team

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.GroupMemAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.AppletBean
import com.evnovo.jxih.bean.team.SmallGroupMemBean
import com.evnovo.jxih.dialog.ChangeGroupDialog
import com.evnovo.jxih.dialog.common.TipLongCommonBtnDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 * 小组成员
 */
class GroupMembersActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, onAdapterAnyListener, OnDialogListener, OnLoadMoreListener {
    /**
     * Created in initData over listMemData, so rows change by mutating that list and then calling
     * notifyDataSetChanged.
     */
    var groupMemAdapter: GroupMemAdapter? = null
    /**
     * One-based page index. It is raised before a load-more request and lowered again when that
     * page fails or comes back empty.
     */
    var pageNum = 1
    /**
     * The same list instance is held by the adapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    var listMemData = ArrayList<SmallGroupMemBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members_view)
        initView()
        initData()
        initListener()
        requestData()
        requestApplet()
    }

    /**
     * Each parameter is put into the MyParms.maps map and handed to postJsonRequest, then the map
     * is cleared so the next request built here does not carry these keys. The current pageNum is
     * also written into PublicTools.tools.pageMap.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("teamNo", intent.getStringExtra(MyParms.PARAMS_OTHER))
        MyParms.maps.put("groupNo", intent.getStringExtra(MyParms.PARAMS))
        MyParms.maps.put("page", PublicTools.tools.pageMap.apply { put("pageNum", pageNum) })
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.TEAM_MEM_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) {
            showLoadDialog()
        }
    }

    /**
     * Set only by a TEAM_SHARE reply; while it is null, the invitation button does nothing.
     */
    var appletBean: AppletBean? = null

    /**
     * Fetches the share poster and text that onClick uses for the invitation.
     */
    private fun requestApplet() {
        MyParms.maps.put("teamNo", intent.getStringExtra(MyParms.PARAMS_OTHER))
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.TEAM_SHARE, MyParms.maps, this)
        MyParms.maps.clear()
    }

    /**
     * Passed to ChangeGroupDialog. If the intent has no PARAMS_VALUE extra, 30 is used.
     */
    var groupMaxNum = 30

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "小组成员"
        groupMaxNum = intent.getIntExtra(MyParms.PARAMS_VALUE, 30)
    }

    override fun initData() {
        groupMemAdapter = GroupMemAdapter(this, listMemData).apply { setAdapterClickListener(this@GroupMembersActivity) }
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@GroupMembersActivity).apply { orientation = RecyclerView.VERTICAL }
            adapter = groupMemAdapter
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvitation).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * Raises the page before asking for it, so from page 3 this requests page 4. If that page
     * fails or is empty, the reply handlers put pageNum back to 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    /**
     * Row chosen for removal. It is kept until the confirm dialog answers, because
     * onDialogListener gets no row index for that case.
     */
    var delPosition = 0
    /**
     * data1 carries the action code from the adapter. A non-Int value, or a postion outside
     * listMemData, throws, and the catch only logs it.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            when (data1 as Int) {
                1 -> {
                    //调整小组
                    val teamNo = intent.getStringExtra(MyParms.PARAMS_OTHER) ?: ""
                    val recordID = listMemData[postion].recordId ?: ""
                    val groupNo = listMemData[postion].groupNo ?: ""
                    // Empty strings stand in for missing ids, so the dialog never receives null.
                    ChangeGroupDialog(this, this, teamNo, recordID, groupNo, groupMaxNum).show()
                }

                2 -> {
                    //移除团队
                    delPosition = postion
                    TipLongCommonBtnDialog(
                        this,
                        this,
                        "确定要移出团队吗？",
                        "移出团队后将不继续统计此团员的销售业绩，此团员在团内产生的销售业绩仍会保留在团队内，可在【历史团员】中查看~",
                        "再想想",
                        rightBtnStr = "确定",
                        data1 = 1
                    ).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Position 2 sends the removal for the row saved in delPosition by onAdapterViewClick. The
     * list is reloaded when that request succeeds, not here.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            // ChangeGroupDialog (type 20) moved the member: reload from the first page.
            1 -> if (data1 == 20) {
                pageNum = 1
                requestData(true)
            }
            2 -> {
                try {
                    // If the list was reloaded and became shorter after delPosition was saved, the
                    // index can be out of range; the catch then skips the request.
                    MyParms.maps.put("recordId", listMemData[delPosition].recordId)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                    HttpRequest.httpRequest.postJsonRequest(this, MyParms.REMOVE_MEMBER, MyParms.maps, this)
                    MyParms.maps.clear()
                    showLoadDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()


            R.id.tvInvitation -> {
                // The share path carries the intent's team number.
                if (appletBean != null) {
                    val teamNo = intent.getStringExtra(MyParms.PARAMS_OTHER)
                    val path = String.format("packageA/team/applyJoin/applyJoin?teamNo=%s", teamNo)
                    val imgPath = appletBean?.sharePoster
                    val title = appletBean?.shareCopywriting ?: ""
                    // A poster URL is turned into a Bitmap off the main thread. If loading gives
                    // null, nothing is shared; with no URL, a bundled image is used instead.
                    if (!TextUtils.isEmpty(imgPath)) {
                        object : AsyncTask<Void, Void, Bitmap>() {
                            override fun doInBackground(vararg params: Void?) = ImageLoadUtils.getBitmap(
                                this@GroupMembersActivity,
                                imgPath ?: ""
                            )

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if (result != null) {
                                    PublicTools.tools.shareToWxProudct(
                                        applicationContext,
                                        path,
                                        result,
                                        title,
                                        true
                                    )
                                }
                            }
                        }.execute()
                    } else {
                        PublicTools.tools.shareToWxProudct(
                            this,
                            path,
                            BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread because it changes views. finishLoad runs first for every action, so
     * the loading dialog closes even if parsing below throws.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    // After a removal, it goes back to page 1 and reloads, so the removed row
                    // drops out and later pages are refetched.
                    MyParms.REMOVE_MEMBER -> {
                        Toast.makeText(applicationContext, "操作成功", Toast.LENGTH_SHORT).show()
                        pageNum = 1
                        requestData(true)
                    }

                    MyParms.TEAM_SHARE -> {
                        appletBean = JSON.parseObject(
                            body?.getJSONObject("data")?.toString() ?: "",
                            AppletBean::class.java
                        )
                    }

                    MyParms.TEAM_MEM_LIST -> {
                        // When there is no body, the value is 2, so the invitation button stays
                        // hidden; only 1 shows it.
                        val allowJoinStatus = body?.getIntValue("allowJoinStatus") ?: 2
                        findViewById<TextView>(R.id.tvInvitation).visibility =
                            if (allowJoinStatus == 1) View.VISIBLE else View.GONE
                        val data = JSON.parseArray(
                            body?.getJSONArray("dataList")?.toString() ?: "",
                            SmallGroupMemBean::class.java
                        )
                        // Three cases. Rows on page 1 replace the list. Rows on a later page are
                        // appended. No rows on page 1 shows the empty layout. No rows on a later
                        // page rolls pageNum back and shows a no-more toast, leaving the list as
                        // it is.
                        if (data != null && data.size > 0) {
                            findViewById<RelativeLayout>(R.id.rlListLay).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.llEmptyLay).visibility =
                                View.GONE
                            if (pageNum == 1) {
                                listMemData.clear()
                            }
                            listMemData.addAll(data)
                        } else if (pageNum == 1) {
                            findViewById<RelativeLayout>(R.id.rlListLay).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.llEmptyLay).visibility =
                                View.VISIBLE
                            listMemData.clear()
                        } else if (pageNum > 1) {
                            pageNum--
                            Toast.makeText(
                                applicationContext,
                                "没有更多团员了",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // Called in all three cases, so a cleared list also refreshes the view.
                        groupMemAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only a failed member-list request on a later page undoes the load-more increment, so the
     * same page is asked for again next time. Other actions leave pageNum alone.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.TEAM_MEM_LIST && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Same rollback as requestFailureData, for requests that end in a fault instead of an error
     * reply.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.TEAM_MEM_LIST && pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Runs before any pageNum rollback, so after a load-more it still sees the raised page and
     * stops the load-more spinner. Page 1 requests only close the loading dialog.
     */
    private fun finishLoad() {
        if (pageNum > 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }
}
