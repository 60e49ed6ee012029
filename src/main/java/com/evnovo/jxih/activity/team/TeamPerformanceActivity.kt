/*
 * Shows a team's settlement totals, commission rate, monthly target and reached amounts, plus a
 * paged list of member settlement rows in a pull-to-refresh list. Each page request builds its
 * parameters in the shared MyParms.maps, posts them to MyParms.SETTLE_AMOUNT, and the result comes
 * back through requestSuccess, requestFailureData or requestFault, each of which hops to the UI
 * thread. pageNum is the state that ties these together: refresh resets it, load-more advances it,
 * and the callbacks roll it back when a page is empty or fails. The response also stores link
 * values in two views' tags, which their click handlers later read.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.TeamYeJiAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.MemberSettleAmount
import com.evnovo.jxih.bean.team.TeamPerformanceBean
import com.evnovo.jxih.dialog.common.TipCommonColorDialog
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

import java.math.BigDecimal
import java.math.RoundingMode

class TeamPerformanceActivity : BaseActivity(), View.OnClickListener, onRequestResultListener,
    OnRefreshListener, OnLoadMoreListener, OnDialogListener {
    /**
     * Built in initData, which onCreate runs before the first request, so callbacks can notify it;
     * stays null until then, hence the safe call on notify.
     */
    var teamYeJiAdapter: TeamYeJiAdapter? = null
    /**
     * One-based page index sent with each request and read by finishLoad to choose which refresh
     * animation to end, so it must still hold the requested page when a callback arrives.
     */
    var pageNum = 1
    /**
     * Backing rows handed to the adapter; every change here is followed by notifyDataSetChanged in
     * requestSuccess.
     */
    var listData = ArrayList<MemberSettleAmount>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_performance_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is a shared map, so every key for this request is written just before
        // posting and cleared right after.
        MyParms.maps["teamNo"] = intent.getStringExtra(MyParms.PARAMS)

        // Fixed page size of 10 rows per request.
        MyParms.maps["pageSize"] = 10
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        val map = PublicTools.tools.pageMap
        // pageNum goes inside the nested page map rather than at the top level.
        map["pageNum"] = pageNum
        MyParms.maps["page"] = map
        HttpRequest.httpRequest
            .postJsonRequest(this, MyParms.SETTLE_AMOUNT, MyParms.maps, this)
        // Cleared straight after posting so the next request, from this or any other screen, does
        // not inherit teamNo or the page keys.
        MyParms.maps.clear()
        // The loading dialog is shown only on explicit requests; refresh and load-more pass false
        // because the refresh layout shows its own indicator.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        val xianShi = findViewById<TextView>(R.id.tvTitle)
        xianShi.text = "团队业绩"
    }

    override fun initData() {
        teamYeJiAdapter = TeamYeJiAdapter(this, listData)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.adapter = teamYeJiAdapter
        rvList.layoutManager = linearLayoutManager
    }

    /**
     * The refresh layout is looked up twice, but both lookups return the same view, so it gets
     * both the refresh and the load-more listener.
     */
    override fun initListener() {
        val ivBack = findViewById<FrameLayout>(R.id.ivBack)
        ivBack.setOnClickListener(this)
        findViewById<TextView>(R.id.llJieSuan).setOnClickListener(this)
        findViewById<TextView>(R.id.llSeeRate).setOnClickListener(this)
        val sRefresh = findViewById<SmartRefreshLayout>(R.id.sRefresh)
        sRefresh.setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<LinearLayout>(R.id.llMonthComm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llMonthNeed).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAchieve).setOnClickListener(this)
    }

    /**
     * Refresh always restarts at page 1, and requestSuccess then clears listData before adding the
     * new rows.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestData(false)
    }

    /**
     * Advanced before the request; if the page turns out empty or the call fails, the callbacks
     * step it back so the same page is asked for again next time.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> this.finish()
            R.id.llJieSuan -> {
                // The tag holds the URL stored by requestSuccess; before any successful response
                // it is null and the elvis return exits onClick without navigating.
                ClickToTarget.tools.clickToActivity(
                    this,
                    5,
                    findViewById<TextView>(R.id.llJieSuan).tag?.toString() ?: return
                )
            }
            R.id.llSeeRate -> {
                ClickToTarget.tools.clickToActivity(
                    this,
                    5,
                    findViewById<TextView>(R.id.llSeeRate).tag?.toString() ?: return
                )
            }
            R.id.llMonthNeed -> {
                // Only shows a static explanation; the dialog listener callback on this activity
                // does nothing.
                TipCommonDialog(
                    this, this, "本月目标业绩说明",
                    "本月目标业绩会随着团队中人员的变动产生变化，15号之前(含15号)入团的超级店主按3000元每人的业绩目标加入到团队当月目标业绩中，15号之后入团的超级店主按1500元每人的业绩目标加入到当月团队目标业绩中；普通店主每月按500元每人的目标业绩加入到当月团队目标业绩中。",
                    "知道了", false, "", false, 0
                ).show()
            }
            R.id.llAchieve -> {
                TipCommonDialog(
                    this, this, "本月达成业绩说明",
                    "本月达成业绩为本月自有品牌业绩、本月喜狮系列业绩和本月活动商品业绩的总和。",
                    "知道了", false, "", false, 0
                ).show()
            }
            R.id.llMonthComm -> {
                // The highlight start comes from indexOf on this exact text, so rewording the text
                // moves or breaks the highlighted range.
                val stringE =
                    "本月预计达成收益会随着订单的退换等原因产生变化,并非最终收益展示。团队需达到本月目标业绩才可领取本月收益。"

                // Highlight from the first full stop to the end of the text
                TipCommonColorDialog(
                    this,
                    this,
                    "预计可获收益说明",
                    PublicTools.tools.stringToColor(
                        stringE,
                        ContextCompat.getColor(this, R.color.red_eb),
                        stringE.indexOf("。"),
                        53
                    ),
                    "注意：每月业绩提成的发放是根据订单结算月份分开发放（如9月份的业绩，订单分别在9月、10月完成的结算，则提成收益将分为多笔发放)。",
                    "知道啦", false, "", false, 0
                ).show()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Network callbacks may arrive off the main thread, so all view and list work is posted to
        // the UI thread.
        runOnUiThread {
            try {
                // Runs before any parsing so the refresh or load-more indicator stops even when
                // parsing later fails or returns early.
                finishLoad()
                if (MyParms.SETTLE_AMOUNT == action) {
                    val teamInfoData = body?.getJSONObject("teamInfoData")
                    // A missing teamInfoData object becomes an empty string, whose parse result is
                    // null, and the elvis return then skips both the header values and the list
                    // update.
                    val teamInfoData2 = teamInfoData ?: ""
                    val teamPerformanceBean = JSON.parseObject(
                        teamInfoData2.toString(), TeamPerformanceBean::class.java
                    ) ?: return@runOnUiThread
                    val rateUser = teamPerformanceBean.currentCommissionProportion
                    val money = teamPerformanceBean.totalSettleAmount

                    // Saved as view tags so the click handlers in onClick can read them without
                    // keeping a separate field.
                    findViewById<TextView>(R.id.llJieSuan).tag =
                        teamPerformanceBean.alreadySettleAmountUrl
                    findViewById<TextView>(R.id.llSeeRate).tag =
                        teamPerformanceBean.commissionProportionUrl
                    // Every amount is rounded to two places with HALF_UP and printed without
                    // exponent notation, e.g. 0.125 becomes "0.13" and 1000 becomes "1000.00".
                    findViewById<TextView>(R.id.tvTotalPerformance).text = String.format(
                        "¥%s",
                        BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    )
                    findViewById<TextView>(R.id.tvZypmYj).text =
                        String.format(
                            "本月业绩：¥%s", BigDecimal(teamPerformanceBean.currentMonthSettleAmount)
                                .setScale(2, RoundingMode.HALF_UP).toPlainString()
                        )
                    findViewById<TextView>(R.id.tvTotalGoods).text =
                        String.format(
                            "¥%s", BigDecimal(teamPerformanceBean.activityTotalSellAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                        )
                    findViewById<TextView>(R.id.tvGoodsYj).text =
                        String.format(
                            "本月业绩：¥%s", BigDecimal(teamPerformanceBean.currentMonthActivitySellAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                        )
                    findViewById<TextView>(R.id.tvJxsTotal).text =
                        String.format(
                            "¥%s", BigDecimal(teamPerformanceBean.presellTotalSellAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                        )
                    findViewById<TextView>(R.id.tvJxsYj).text =
                        String.format(
                            "本月业绩：¥%s", BigDecimal(teamPerformanceBean.currentMonthPresellSellAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                        )
                    // The rate is treated as an already-scaled percentage: 12.5 shows as "12.50%".
                    findViewById<TextView>(R.id.tvRate).text =
                        String.format("%s%s", BigDecimal(rateUser).setScale(2, RoundingMode.HALF_UP).toPlainString(), "%")
                    findViewById<TextView>(R.id.tvMonthComm).text =
                        String.format("%s元", BigDecimal(teamPerformanceBean.currentMonthExpectIncome).setScale(2, RoundingMode.HALF_UP).toPlainString())
                    findViewById<TextView>(R.id.tvAveragePerformance).text = String.format(
                        "%s元",
                        BigDecimal(teamPerformanceBean.currentMonthReachSettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    )
                    findViewById<TextView>(R.id.tvNeedAveragePerformance).text = String.format(
                        "%s元",
                        BigDecimal(teamPerformanceBean.currentMonthTargetSettleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()
                    )
                    // A null body or missing array is turned into an empty string before parsing,
                    // so an absent list is handled as an empty page.
                    val memberSettleAmountList = body?.getJSONArray("memberSettleAmountList")
                    val memberSettleAmountList2 = memberSettleAmountList ?: ""
                    val listBean = JSON.parseArray(
                        memberSettleAmountList2.toString(),
                        MemberSettleAmount::class.java
                    )
                    if (listBean != null && listBean.size > 0) {
                        // A non-empty page 1 replaces existing rows; later pages append to them.
                        if (pageNum == 1) {
                            listData.clear()
                        }
                        listData.addAll(listBean)
                    } else {
                        // An empty page 1 empties the list. An empty later page leaves the rows,
                        // shows "no more data" and steps pageNum back: an empty page 3 leaves
                        // pageNum at 2, so the next load-more asks for page 3 again.
                        if (pageNum == 1) {
                            listData.clear()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "没有更多数据了",
                                Toast.LENGTH_SHORT
                            ).show()
                            pageNum--
                        }
                    }
                    teamYeJiAdapter?.notifyDataSetChanged()
                }

            } catch (e: Exception) {
                // Any exception thrown while parsing or formatting lands here, leaving later views
                // and the list as they were; the indicator was already stopped.
                e.printStackTrace()
            }
        }
    }

    override fun requestFailureData(action: String, date: String?) {
        runOnUiThread {
            finishLoad()
            // A null message is shown as an empty toast rather than skipped.
            Toast.makeText(applicationContext, date ?: "", Toast.LENGTH_SHORT).show()
            // Undoes the increment from onLoadMore; page 1 is never decremented, so pageNum stays
            // at least 1.
            if (pageNum > 1) {
                pageNum--
            }
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
            if (pageNum > 1) {
                pageNum--
            }
        }
    }

    /**
     * Must run before pageNum is rolled back, because it decides from the current page whether a
     * refresh or a load-more is ending.
     */
    private fun finishLoad() {
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the rows the adapter was given once the screen is torn down.
        listData.clear()
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
    }
}
