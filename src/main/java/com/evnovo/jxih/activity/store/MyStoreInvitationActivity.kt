/*
 * Shows the user's invitation progress and a paged list of invited entries. onCreate builds the
 * view, hands listInvation to the adapter and requests page 1, and onLoadMore raises pageNum
 * before asking for each later page. All three network callbacks switch to the UI thread and end
 * the dialog and footer through finishLoad. They then either update the counters and list or step
 * pageNum back. Any change to listInvation is followed by notifyDataSetChanged.
 */
package com.evnovo.jxih.activity.store

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.StoreInvitationAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.StoreInvitationBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_my_store_invitation_view.*

class MyStoreInvitationActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnLoadMoreListener {

    // Created in initData and null before that, which is why it is called with ?.
    var invitationAdapter: StoreInvitationAdapter? = null
    // One-based page index. It is raised before a load-more request and lowered again when that
    // page comes back empty or the request fails.
    var pageNum = 1
    // The list given to the adapter; requestSuccess changes it in place and then notifies the
    // adapter.
    var listInvation: ArrayList<StoreInvitationBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_store_invitation_view)
        initView()
        initData()
        initListener()
        requestData(true)
    }

    // Fills the shared MyParms.maps with the page block and session context, posts it and clears
    // the map at once, so nothing carries into the next request. isShow only decides whether the
    // dialog appears: true on the first load, false for load-more.
    override fun requestData(isShow: Boolean) {
        MyParms.maps["page"] = PublicTools.tools.pageMap.apply {
            put("pageNum", pageNum)
        }

        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(getApplicationContext())

        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.NETWORK_MYINVITE, MyParms.maps, this)
        MyParms.maps.clear()
            if (isShow) {
                showLoadDialog()
            }

    }

    override fun initView() {
        tvTitle.text = "我的邀请"
    }

    override fun initData() {
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        invitationAdapter = StoreInvitationAdapter(this, listInvation)

        rvList.layoutManager = linearLayoutManager
        rvList.adapter = invitationAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        sRefresh.setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ivBack) {
            finish()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread(Runnable {
            finishLoad()

            if (action == MyParms.NETWORK_MYINVITE) {
                // A missing body or field falls back to 0, so with no body the count reads 已邀请0人
                // and status 0 takes the finished branch.
                val inviteStatus: Int = body?.getIntValue("inviteStatus") ?: 0
                val alreadyInviteNum: Int = body?.getIntValue("alreadyInviteNum") ?: 0
                val stillNeedInviteNum: Int = body?.getIntValue("stillNeedInviteNum") ?: 0

                tvInvitationCount.text = String.format("已邀请%s人", alreadyInviteNum)

                // Only status 1 counts as unfinished; for example stillNeedInviteNum 3 gives
                // 再邀请3人就可以完成任务啦~.
                if (inviteStatus == 1) {
                    tvInvitationText.text = String.format("再邀请%s人就可以完成任务啦~", stillNeedInviteNum)
                } else {
                    tvInvitationText.text = "恭喜你完成邀请任务"
                }

                // Without dataList the fallback is an empty string, and a null result from
                // parseArray is handled below as an empty page.
                val jsonArray = body?.getJSONArray("dataList") ?: ""
                val list = JSON.parseArray(jsonArray.toString(), StoreInvitationBean::class.java)

                // Rows on page 1 replace the list and rows on later pages are appended. An empty
                // later page, say pageNum 3, drops back to 2 so the next pull asks for page 3
                // again.
                if (list != null && list.size > 0) {
                    if (pageNum == 1) {
                        listInvation.clear()
                    }
                    listInvation.addAll(list)
                } else {
                    if (pageNum != 1) {
                        sRefresh.finishLoadMore()
                        pageNum--
                        Toast.makeText(applicationContext, "没有更多记录了", Toast.LENGTH_SHORT).show()
                    }
                }
                invitationAdapter?.notifyDataSetChanged()
            }
        })
    }

    // Failure and fault are handled alike: a failed load-more is undone, and pageNum never goes
    // below 1.
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread(Runnable {
            finishLoad()
            if (pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread(Runnable {
            finishLoad()
            if (pageNum > 1) {
                pageNum--
            }
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        })
    }

    // Runs before pageNum is lowered, so it still sees the page that was asked for and ends the
    // footer only for pages above 1.
    private fun finishLoad(){
        disLoadDialog()
        if (pageNum > 1) {
            sRefresh.finishLoadMore()
        }
    }
}
