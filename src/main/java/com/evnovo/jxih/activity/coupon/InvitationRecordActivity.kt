/*
 * Shows two paged record sets in one pull-to-refresh layout, with a radio group choosing between
 * them: invitation records in rvList and coupon records in rvRedList. Each tab has its own list
 * and page counter. Refresh resets the active counter to 1, and load-more increments it.
 * requestData then posts a query whose type and page come from the checked tab. The result
 * callbacks hop to the UI thread, end the refresh animation, and then replace, append or roll back
 * the page. Tapping a coupon returns to MainActivity.
 */
package com.evnovo.jxih.activity.coupon

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.adapter.CouponAdapter
import com.evnovo.jxih.adapter.InvitationAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.MyRedBean
import com.evnovo.jxih.bean.RecordBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import java.io.Serializable

class InvitationRecordActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    RadioGroup.OnCheckedChangeListener, onRequestResultListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * The adapters hold references to yqList and redList, so those lists are changed in place and
     * then followed by notifyDataSetChanged rather than reassigned.
     */
    var invitationAdapter: InvitationAdapter? = null
    var couponAdapter: CouponAdapter? = null

    var yqList: ArrayList<RecordBean> = ArrayList()
    var redList: ArrayList<MyRedBean> = ArrayList()

    /**
     * Next page to request for each tab, starting at 1. Page 1 replaces the tab's list, and higher
     * pages append to it.
     */
    var pageNum = 1
    var pageNumRed = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_record_view)
        initView()
        initData()
        initListener()
        requestData(true)
    }

    /**
     * 请求数据
     */
    override fun requestData(isShow: Boolean) {
        // recordType is 1 for the invitation tab and 2 otherwise. The checked button is read at
        // send time, so the active tab decides both the type and the page counter used.
        MyParms.maps["recordType"] =
            if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
                R.id.rbMyInvitation
            ) {
                1
            } else {
                2
            }
        MyParms.maps["activityId"] = intent.getStringExtra(MyParms.PARAMS)
        val pageMap = PublicTools.tools.getPageMap()
        pageMap["pageNum"] =
            if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
                R.id.rbMyInvitation
            ) {
                pageNum
            } else {
                pageNumRed
            }
        // The request body is the shared MyParms.maps, holding recordType, activityId, the page
        // map and a session map from PublicTools.
        MyParms.maps["page"] = pageMap
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this@InvitationRecordActivity,
            MyParms.RECORD_INQUIRY,
            MyParms.maps,
            this@InvitationRecordActivity
        )
        // The shared map is cleared right after the post so its keys don't carry into the next
        // request built on it.
        MyParms.maps.clear()
        // Refresh and load-more pass false because the refresh layout shows its own indicator. The
        // first load and tab switches pass true.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "邀请记录"
        // This check runs before initListener registers onCheckedChanged, so it fires no request.
        // onCreate issues the first request itself.
        findViewById<RadioGroup>(R.id.rgGift).check(R.id.rbMyInvitation)
    }

    override fun initData() {
        invitationAdapter = InvitationAdapter(this@InvitationRecordActivity, yqList)
        val layoutManager = LinearLayoutManager(this@InvitationRecordActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvList).adapter = invitationAdapter

        couponAdapter = CouponAdapter(this@InvitationRecordActivity, redList)
        couponAdapter!!.setAdapterClickListener(this@InvitationRecordActivity)
        val lM = LinearLayoutManager(this@InvitationRecordActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvRedList).layoutManager = lM
        findViewById<RecyclerView>(R.id.rvRedList).adapter = couponAdapter
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rgGift).setOnCheckedChangeListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
            R.id.rbMyInvitation
        ) {
            pageNum = 1
        } else {
            pageNumRed = 1
        }
        requestData(false)
    }

    /**
     * Load-more bumps the active tab's counter before requesting. If the request fails,
     * restorePage undoes the bump.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
            R.id.rbMyInvitation
        ) {
            pageNum++
        } else {
            pageNumRed++
        }
        requestData(false)
    }

    /**
     * Rolls the active tab's page back by one, never below 1. Example: a load-more moved pageNum
     * from 2 to 3 and the call failed, so pageNum returns to 2 and the next load-more asks for
     * page 3 again.
     */
    private fun restorePage() {
        if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId == R.id.rbMyInvitation) {
            if (pageNum > 1) pageNum--
        } else {
            if (pageNumRed > 1) pageNumRed--
        }
    }

    /**
     * Any coupon click posts "0" on the "current" LiveEventBus channel, then opens MainActivity
     * and closes this screen. The position and data arguments are ignored.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        LiveEventBus.get("current", String::class.java).post("0")
        startActivity(Intent(this@InvitationRecordActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Switching tabs resets both counters and swaps which RecyclerView is visible, then reloads
     * page 1 with the loading dialog.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        pageNum = 1
        pageNumRed = 1
        when (checkedId) {
            R.id.rbMyInvitation -> {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvRedList).visibility = View.GONE
                requestData(true)
            }

            R.id.rbMyRed -> {
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvRedList).visibility = View.VISIBLE
                requestData(true)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }


    override fun requestSuccess(action: String, body: JSONObject?) {
        // finishLoad runs before the list is touched, while the page counter still matches the
        // request, so it ends the right animation.
        this@InvitationRecordActivity.runOnUiThread {
            try {
                finishLoad()
                if (action == MyParms.RECORD_INQUIRY) {
                    // A missing body gives an empty string instead of a JSON array, which then
                    // goes through the same parse path.
                    var settleList: Any = body?.getJSONArray("data") ?: ""
                    settleList = settleList as Serializable
                    if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
                        R.id.rbMyInvitation
                    ) {
                        val list: List<RecordBean>? =
                            JSON.parseArray(settleList.toString(), RecordBean::class.java)
                        // For a non-empty result, the list is shown and the empty view hidden.
                        // Page 1 replaces the rows, and later pages append.
                        if (list != null && list.isNotEmpty())  {
                            findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.ivEmpty).visibility = View.GONE
                            if (pageNum == 1) {
                                yqList.clear()
                            }
                            yqList.addAll(list)
                        } else {
                            // For an empty result, the empty view appears only if no rows were
                            // loaded before. On pages beyond 1, a no-more-data toast is also
                            // shown.
                            if (yqList.size == 0) {
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.ivEmpty).visibility = View.VISIBLE
                            }
                            if (pageNum > 1) {
                                var toast: Toast =
                                    Toast.makeText(
                                        applicationContext,
                                        "没有更多数据了",
                                        Toast.LENGTH_SHORT
                                    )
                                toast.show()
                            }
                        }
                        invitationAdapter?.notifyDataSetChanged()
                    } else {
                        // This mirrors the invitation branch, using redList, pageNumRed and
                        // couponAdapter.
                        val list: List<MyRedBean>? =
                            JSON.parseArray(settleList.toString(), MyRedBean::class.java)
                        if (list != null && list.isNotEmpty())  {
                            findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.ivEmpty).visibility = View.GONE
                            if (pageNumRed == 1) {
                                redList.clear()
                            }
                            redList.addAll(list)
                        } else {
                            if (redList.size == 0) {
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.ivEmpty).visibility = View.VISIBLE
                            }
                            if (pageNumRed > 1) {
                                var toast: Toast =
                                    Toast.makeText(
                                        applicationContext,
                                        "没有更多数据了",
                                        Toast.LENGTH_SHORT
                                    )
                                toast.show()
                            }
                        }
                        couponAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                // A parse or view error still stops the refresh animation and dismisses the
                // loading dialog.
                e.printStackTrace()
                finishLoad()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        this@InvitationRecordActivity.runOnUiThread {
            // finishLoad runs before restorePage so it still sees the page that was requested. A
            // null error shows an empty toast.
            finishLoad()
            restorePage()
            var toast: Toast =
                Toast.makeText(application, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        this@InvitationRecordActivity.runOnUiThread {
            finishLoad()
            restorePage()
            var toast: Toast = Toast.makeText(application, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Ends the refresh animation when the active tab is on page 1, and the load-more animation on
     * any higher page; for example, pageNumRed 3 ends load-more. It always dismisses the loading
     * dialog.
     */
    private fun finishLoad() {
        if (findViewById<RadioGroup>(R.id.rgGift).checkedRadioButtonId ==
            R.id.rbMyInvitation
        ) {
            if (pageNum == 1) {
                findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
            }
        } else {
            if (pageNumRed == 1) {
                findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
            }
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both lists are emptied after super.onDestroy, and the adapters share them, so the
        // adapters end up empty too.
        yqList?.clear()
        redList?.clear()
    }
}
