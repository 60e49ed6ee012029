/*
 * Shows the user's income records in a paged list together with the account balance, and decides
 * what a withdrawal tap leads to from status flags sent by the server. onCreate sets up the views
 * and sends three requests: one income page for the selected tab, the withdrawal status and the
 * balance. Every answer comes back through requestSuccess, requestFailureData or requestFault, is
 * told apart by its action and is handled on the UI thread. Each request fills the shared
 * MyParms.maps, posts it and then clears it, so those three steps must stay together. pageIndex is
 * shared by refresh, load-more, tab changes and the response handlers, and perfectInfoBean is set
 * only by the status response.
 */
package com.evnovo.jxih.activity.deatils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.store.IdCardActivity
import com.evnovo.jxih.activity.store.RealNameAuthenActivity
import com.evnovo.jxih.activity.store.WithdrawalActivity
import com.evnovo.jxih.adapter.BalanceAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.me.PerfectInfoBean
import com.evnovo.jxih.bean.store.IncomeShopBean
import com.evnovo.jxih.dialog.PublicBtnDialog
import com.evnovo.jxih.dialog.TiXianTipDialog
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 余额钱包类
 */
class BalanceDetailsActivity : BaseActivity(), View.OnClickListener,
    OnRefreshListener, OnLoadMoreListener, onRequestResultListener, TabLayout.OnTabSelectedListener, OnDialogListener {

    /**
     * Page number of the income list, starting at 1. It is raised before a load-more request and
     * lowered again when that page comes back empty or fails.
     */
    var pageIndex = 1//加载页面
    var balanceAdapter: BalanceAdapter? = null
    var listIncome: ArrayList<IncomeShopBean> = arrayListOf()
    /**
     * Index of the selected tab, sent to the server as commType to choose which kind of income is
     * listed.
     */
    var commType = 0//收益类型
    /**
     * Last balance from the server, kept so it can be passed on to WithdrawalActivity.
     */
    var balance = 0.0
    /**
     * Stays null until the PAYMENT_LIMIT response arrives, and the withdrawal button checks for
     * that.
     */
    var perfectInfoBean: PerfectInfoBean? = null//账户提现相关信息

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_details_view)
        initView()
        initData()
        initListener()
        // The income page and the status/balance requests are sent one after another without
        // waiting, so their answers may arrive in any order.
        requestData(false)
        getTxStatus(false)
    }

    override fun requestData(isShow: Boolean) {
        // The body is built in the shared MyParms.maps, so keys left from another request would be
        // sent too. That is why every request clears the map right after posting.
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
        MyParms.maps["commType"] = commType
        // Puts the current pageIndex into the shared page map from PublicTools before it is added
        // to the body.
        MyParms.maps["page"] = PublicTools.tools.pageMap.also { it["pageNum"] = pageIndex }
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.INCOME_DETAIL, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    //获取账户提现相关信息
    private fun getTxStatus(isShow: Boolean) {
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.PAYMENT_LIMIT, MyParms.maps, this)
        MyParms.maps.clear()
        //获取账户余额
        MyParms.maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.CENTER_BALANCE, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog is shown only when the caller asks for it, as after returning from
        // another screen. On first load and on refresh the pull-to-refresh indicator is used
        // instead.
        if (isShow)
            showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "收益明细"
    }

    override fun initData() {
        balanceAdapter = BalanceAdapter(this, listIncome)
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = manager
            adapter = balanceAdapter
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tvWithdrawal).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabLay).addOnTabSelectedListener(this)
    }

    //刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 makes the next INCOME_DETAIL response replace the list instead of
        // adding to it. The status and balance are reloaded as well.
        pageIndex = 1
        requestData(false)
        getTxStatus(false)
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request. If the page comes back empty or fails, the
        // response handlers lower it again, so repeated pulls do not skip pages.
        pageIndex++
        requestData(false)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab falls back to position 0. Switching tabs restarts at page 1, so the new
        // income type replaces the old rows.
        commType = tab?.position ?: 0
        pageIndex = 1
        requestData(true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Called back by the dialogs this screen opens. data1 carries the action code. A data1 that is
     * not an Int throws a ClassCastException, which the catch below prints and ignores.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        try {
            when (data1 as Int) {
                //跳转认证信息页
                11 -> {
                    // Code 11 chooses the verification screen from customerInfoStatus: 2 opens
                    // real-name verification, 3 opens the ID card screen and 4 opens signUrl in
                    // the web page. Any other status, or a null bean, does nothing.
                    when {
                        perfectInfoBean?.customerInfoStatus == 2 -> {
                            startActivity(
                                Intent(
                                    this,
                                    RealNameAuthenActivity::class.java
                                )
                            )
                        }
                        perfectInfoBean?.customerInfoStatus == 3 -> {
                            startActivity(
                                Intent(
                                    this,
                                    IdCardActivity::class.java
                                )
                            )
                        }
                        perfectInfoBean?.customerInfoStatus == 4 -> {
                            // If signUrl is empty the user is asked to try later instead of being
                            // sent to a blank web page.
                            if (TextUtils.isEmpty(perfectInfoBean?.signUrl)) {
                                applicationContext?.let {
                                    Toast.makeText(it, "请稍后再试！", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                startActivity(
                                    Intent(
                                        this,
                                        MyWebActivity::class.java
                                    ).putExtra(MyParms.PARAMS, perfectInfoBean?.signUrl)
                                )
                            }
                        }
                    }
                }
                12, 13 -> {
                    // Codes 12 and 13 take the URL from this activity's own launch intent, not
                    // from the dialog. Request code 888 makes onActivityResult reload the status
                    // when the user comes back.
                    val url = intent.getStringExtra(MyParms.PARAMS)
                    startActivityForResult(
                        Intent(
                            this,
                            MyWebActivity::class.java
                        ).putExtra(MyParms.PARAMS, url),
                        888
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the withdrawal status and balance after any returning activity, whatever the
        // request or result code. Status such as lastWithdraw may change after a withdrawal or
        // signing.
        getTxStatus(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            //余额提现
            R.id.tvWithdrawal -> {
                // The status request may not have answered yet, so a tap before then only shows a
                // toast.
                if (perfectInfoBean == null) {
                    applicationContext?.let {
                        Toast.makeText(it, "请稍后再试！", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // withdrawFlag chooses the action: 1 may open the withdrawal screen, 2 and 3
                    // show the fee tip dialog in mode 1 or 2, 4 warns that the account is frozen,
                    // and 5 opens PublicBtnDialog. Any other value does nothing.
                    when {
                        perfectInfoBean?.withdrawFlag == 1 -> {
                            // Within withdrawFlag 1, lastWithdraw 1 opens WithdrawalActivity. 2
                            // means it is not yet the withdrawal window, 3 means a withdrawal is
                            // already pending, and anything else asks the user to wait.
                            when {
                                perfectInfoBean?.lastWithdraw == 1 -> {
                                    var bankInfoId = perfectInfoBean?.bankName ?: ""
                                    val cardCode = perfectInfoBean?.bankCardNo ?: ""
                                    //银行名后附卡号末四位
                                    if (!TextUtils.isEmpty(cardCode) && cardCode.length > 4) {
                                        // For example, bankName "ABC" and bankCardNo "6222001234"
                                        // give "ABC(1234)". A card number of four characters or
                                        // fewer is not added.
                                        bankInfoId += "(${cardCode.substring(
                                            cardCode.length - 4,
                                            cardCode.length
                                        )})"
                                    }
                                    //提现余额跳转带参数
                                    startActivityForResult(
                                        Intent(
                                            this,
                                            WithdrawalActivity::class.java
                                        )
                                            .putExtra(MyParms.PARAMS, bankInfoId)
                                            .putExtra(MyParms.PARAMS_VALUE, balance), 888
                                    )
                                }
                                perfectInfoBean?.lastWithdraw == 2 -> {
                                    TipCommonDialog(
                                        this,
                                        this,
                                        "",
                                        "暂未到达提现时间，每月10-15号可申请提现",
                                        "知道了",
                                        false,
                                        "",
                                        false,
                                        0
                                    ).show()
                                }
                                perfectInfoBean?.lastWithdraw == 3 -> {
                                    TipCommonDialog(
                                        this,
                                        this,
                                        "",
                                        "您已申请提现，提现后48小时内到账，请耐心等候哦~",
                                        "知道了",
                                        false,
                                        "",
                                        false,
                                        0
                                    ).show()
                                }
                                else -> {
                                    TipCommonDialog(
                                        this,
                                        this,
                                        "",
                                        "请您耐心等待,稍后再试！",
                                        "知道了",
                                        false,
                                        "",
                                        false,
                                        0
                                    ).show()
                                }
                            }
                        }
                        // freeTotal falls back to 0.0 when missing. The last argument tells the
                        // dialog which of its two modes to show.
                        perfectInfoBean?.withdrawFlag == 2 -> {
                            TiXianTipDialog(
                                this,
                                this,
                                perfectInfoBean?.freeTotal ?: 0.0,
                                1
                            ).show()
                        }
                        perfectInfoBean?.withdrawFlag == 3 -> {
                            TiXianTipDialog(
                                this,
                                this,
                                perfectInfoBean?.freeTotal ?: 0.0,
                                2
                            ).show()
                        }
                        //账户冻结提示
                        perfectInfoBean?.withdrawFlag == 4 -> {
                            applicationContext?.let {
                                Toast.makeText(
                                    it,
                                    "您的账户已冻结，请联系客服！",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        perfectInfoBean?.withdrawFlag == 5 -> {
                            PublicBtnDialog(this, this).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Network callbacks may come on another thread, so all view and list changes are moved onto
     * the UI thread. finishLoad runs first, while pageIndex still shows whether this was a refresh
     * or a load-more.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.INCOME_DETAIL -> {
                    // A missing dataList is turned into an empty string before parsing, so the
                    // result is checked for null as well as for empty.
                    val list: MutableList<IncomeShopBean>? = JSON.parseArray(
                        (body?.getJSONArray("dataList") ?: "").toString(), IncomeShopBean::class.java
                    )
                    if (list.isNullOrEmpty()) {
                        // An empty first page shows the empty layout and drops old rows. An empty
                        // later page keeps the rows, shows a toast and lowers pageIndex. For
                        // example, page 3 returning nothing sets it back to 2, so the next pull
                        // asks for page 3 again.
                        if (pageIndex == 1) {
                            findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                            listIncome.clear()
                        }
                        if (pageIndex > 1) {
                            applicationContext?.let {
                                Toast.makeText(it, "没有更多明细了", Toast.LENGTH_SHORT).show()
                            }
                            pageIndex--
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                        // Page 1 replaces the rows, and later pages are added after the existing
                        // rows.
                        if (pageIndex == 1) {
                            listIncome.clear()
                        }
                        listIncome.addAll(list)
                    }
                    // The adapter shares listIncome, so it is refreshed after every change,
                    // including the empty cases.
                    balanceAdapter?.notifyDataSetChanged()
                }
                MyParms.CENTER_BALANCE -> {
                    // A missing balance reads as 0. Two decimals with HALF_UP give, for example,
                    // 12.345 shown as "12.35". toPlainString keeps large values out of exponent
                    // form.
                    balance = body?.getDoubleValue("balance") ?: 0.0
                    findViewById<TextView>(R.id.tvMoney).text =
                        BigDecimal.valueOf(balance).setScale(2, RoundingMode.HALF_UP).toPlainString()
                }
                //获取账户提现相关信息
                MyParms.PAYMENT_LIMIT -> {
                    // The whole body becomes the status bean that the withdrawal button and dialog
                    // code 11 read. A null body is parsed as an empty string.
                    perfectInfoBean =
                        JSON.parseObject((body ?: "").toString(), PerfectInfoBean::class.java)
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A failed load-more lowers pageIndex again so the same page is asked for next time.
            // The refresh has already been stopped by finishLoad, which ran while the index was
            // still raised.
            if (action == MyParms.INCOME_DETAIL && pageIndex > 1) pageIndex--
            applicationContext?.let {
                Toast.makeText(it, error ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Same step back as for a failed income response, for requests that never got an
            // answer.
            if (action == MyParms.INCOME_DETAIL && pageIndex > 1) pageIndex--
            applicationContext?.let {
                Toast.makeText(it, mistake, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Stops whichever indicator is running. Page 1 means a refresh or tab change, and any later
     * page means a load-more. It also closes the loading dialog that requestData or getTxStatus
     * may have shown.
     */
    private fun finishLoad() {
        if (pageIndex == 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the rows and the status bean when the screen is destroyed.
        listIncome.clear()
        perfectInfoBean = null
    }
}
