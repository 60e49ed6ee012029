/*
 * Shows a ranking screen with two tabs whose meaning depends on showType: personal and team
 * rankings when it is 1, otherwise team and team-member rankings. onCreate reads the intent, binds
 * the two RecyclerViews to teamList and listSelf, and sends the first request. Tab changes and
 * load-more both go through requestData, and the replies arrive in requestSuccess or in the two
 * failure callbacks. pageNumRight always pages the team-ranking endpoint and pageNumLeft pages the
 * other two, so onLoadMore, requestData, requestSuccess and rollBackPage must all keep that same
 * mapping. For personal or team-member results, the first three rows of page 1 go to the podium
 * views and the rest go to listSelf.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.RankingListAdapter
import com.evnovo.jxih.adapter.team.RankingTeamAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.SelfTopBean
import com.evnovo.jxih.bean.team.TeamRankingBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * Acts as its own click, tab, load-more and network listener, so replies from every endpoint
 * arrive in the same callbacks and are told apart only by the action string.
 */
class RankingListActivity : BaseActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, OnLoadMoreListener, onRequestResultListener {

    /**
     * Bound to teamList, it shows team-ranking rows in whichever RecyclerView initData gives it.
     */
    var rankingListAdapter: RankingListAdapter? = null
    /**
     * Bound to listSelf, it shows personal or team-member rows below the podium.
     */
    var rankingTeamAdapter: RankingTeamAdapter? = null
    var showType = 1//1-个人/团队排行榜  其他-团队/团员排行榜
    /**
     * Page of the personal or team-member endpoint, whichever one the current showType uses; it is
     * reset to 1 on every tab change.
     */
    var pageNumLeft = 1
    /**
     * Page of the team-ranking endpoint in both modes; it is also reset to 1 on every tab change.
     */
    var pageNumRight = 1
    /**
     * Both lists are handed to the adapters in initData and are only cleared or extended in place,
     * each time followed by notifyDataSetChanged.
     */
    var listSelf: ArrayList<SelfTopBean> = ArrayList()
    var teamList: ArrayList<TeamRankingBean> = ArrayList()
    /**
     * Read from the intent in initView; it is passed to rankingTeamAdapter, and toggles the podium
     * money rows, only when showType is not 1.
     */
    var identity = 2//为1时显示前三名的金额

    /**
     * initView must run before initData, because it reads showType and identity from the intent
     * and initData branches on both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvivity_ranking_list_view)
        initView()
        initData()
        initListener()
        // The initial load; which endpoint it hits depends on the tab that the layout leaves
        // checked.
        requestData()
    }

    /**
     * Builds the request in the shared MyParms.maps and posts it to one of three endpoints, chosen
     * by showType and the checked tab. Example: with showType 2 and rbTd checked it sends
     * TEAM_RANKING with pageNum = pageNumRight; with rbTy checked it sends TEAM_MEMBER_RANKING
     * with pageNum = pageNumLeft.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["pageSize"] = 10
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        val group = findViewById<RadioGroup>(R.id.rbChoose)
        // checkedRadioButtonId is -1 when no button is checked, and that case falls into the
        // non-rbTd branches below.
        val index = group.checkedRadioButtonId
        if (showType == 1) {
            // pageMap is a shared object whose pageNum is overwritten in place before it is stored
            // under page.
            MyParms.maps["page"] =
                PublicTools.tools.pageMap.apply { put("pageNum", if (index == R.id.rbTd) pageNumLeft else pageNumRight) }
            HttpRequest.getHttpRequest()!!.postJsonRequest(
                this,
                if (index == R.id.rbTd) MyParms.PERSONAL_RANKING else MyParms.TEAM_RANKING,
                MyParms.maps,
                this
            )
        } else {
            MyParms.maps["page"] =
                PublicTools.tools.pageMap.apply { put("pageNum", if (index == R.id.rbTd) pageNumRight else pageNumLeft) }
            HttpRequest.getHttpRequest()!!.postJsonRequest(
                this,
                if (index == R.id.rbTd) MyParms.TEAM_RANKING else MyParms.TEAM_MEMBER_RANKING,
                MyParms.maps,
                this
            )
        }
        // The shared map is emptied right after posting, so the next request starts with no keys.
        MyParms.maps.clear()
        // onLoadMore passes false; tab changes pass true so the loading dialog is shown.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "排行榜"

        // When the extras are absent, identity defaults to 2 (no podium amounts) and showType
        // defaults to 1.
        identity = intent.getIntExtra(MyParms.PARAMS_OTHER, 2)
        showType = intent.getIntExtra(MyParms.PARAMS_VALUE, 1)
        // Only showType 1 shows the podium at start; in the other mode the podium appears only
        // when the team-member tab is chosen in onCheckedChanged.
        if (showType == 1) {
            findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rbTd).text = "个人排行榜"
            findViewById<RadioButton>(R.id.rbTy).text = "团队排行榜"
            findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前50的人员名单~"
        } else {
            findViewById<RadioButton>(R.id.rbTd).text = "团队排行榜"
            findViewById<RadioButton>(R.id.rbTy).text = "团员排行榜"
            findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.GONE
            findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前10的团队~"
        }
    }

    /**
     * Fills the three podium slots from the first three rows, or fewer if the list is shorter. A
     * slot with no row is made INVISIBLE, so the layout keeps its space, and its name shows the
     * vacancy text. Amounts are rounded half-up to two places, so a saleAmount of 1234.5 shows as
     * 1234.50元, and toPlainString keeps large values out of exponent form.
     */
    private fun setThreeTop(list: List<SelfTopBean>) {
        if (list.size >= 1) {
            findViewById<RelativeLayout>(R.id.rlOneLevel).visibility = View.VISIBLE
            // The avatar is circle-cropped, with the default head used as both the placeholder and
            // the error image.
            Glide.with(this).load(list[0].photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head).into(findViewById<ImageView>(R.id.ivOneLevel))
            findViewById<TextView>(R.id.tvOneName).text = list[0].customerNickName
            findViewById<TextView>(R.id.tvOneMoney).text =
                String.format("%s元", BigDecimal(list[0].saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        } else {
            findViewById<RelativeLayout>(R.id.rlOneLevel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOneName).text = "虚位以待"
        }

        if (list.size >= 2) {
            findViewById<RelativeLayout>(R.id.rlTwoLevel).visibility = View.VISIBLE
            Glide.with(this).load(list[1].photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head).into(findViewById<ImageView>(R.id.ivTwoLevel))
            findViewById<TextView>(R.id.tvTwoName).text = list[1].customerNickName
            findViewById<TextView>(R.id.tvTwoMoney).text =
                String.format("%s元", BigDecimal(list[1].saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        } else {
            findViewById<RelativeLayout>(R.id.rlTwoLevel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvTwoName).text = "虚位以待"
        }

        if (list.size >= 3) {
            findViewById<RelativeLayout>(R.id.rlThreeLevel).visibility = View.VISIBLE
            Glide.with(this).load(list[2].photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.default_circle_head)
                .error(R.mipmap.default_circle_head).into(findViewById<ImageView>(R.id.ivThreeLevel))
            findViewById<TextView>(R.id.tvThreeName).text = list[2].customerNickName
            findViewById<TextView>(R.id.tvThreeMoney).text =
                String.format("%s元", BigDecimal(list[2].saleAmount).setScale(2, RoundingMode.HALF_UP).toPlainString())
        } else {
            findViewById<RelativeLayout>(R.id.rlThreeLevel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvThreeName).text = "虚位以待"
        }
    }

    /**
     * Creates two layout managers because a LayoutManager can be attached to only one RecyclerView
     * at a time. With showType 1, rvList shows listSelf and rvTwoList shows teamList; otherwise
     * the two swap. Either way, rvList holds the rbTd tab's list and rvTwoList holds the rbTy
     * tab's list.
     */
    override fun initData() {
        rankingListAdapter = RankingListAdapter(this, teamList)
        val linearLayoutManager = LinearLayoutManager(this)

        rankingTeamAdapter = RankingTeamAdapter(this, listSelf)
        val linearTeamLayoutManager = LinearLayoutManager(this)
        linearTeamLayoutManager.orientation = RecyclerView.VERTICAL

        linearLayoutManager.orientation = RecyclerView.VERTICAL

        if (showType == 1) {
            findViewById<RecyclerView>(R.id.rvList).run {
                layoutManager = linearTeamLayoutManager
                adapter = rankingTeamAdapter
            }

            findViewById<RecyclerView>(R.id.rvTwoList).run {
                layoutManager = linearLayoutManager
                adapter = rankingListAdapter
            }
        } else {
            findViewById<RecyclerView>(R.id.rvList).run {
                layoutManager = linearLayoutManager
                adapter = rankingListAdapter
            }
            // identity reaches the row adapter only in this mode.
            rankingTeamAdapter?.setIdentity(identity)
            linearTeamLayoutManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.rvTwoList).run {
                layoutManager = linearTeamLayoutManager
                adapter = rankingTeamAdapter
            }
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rbChoose).setOnCheckedChangeListener(this)
        // Only load-more is hooked here; no pull-to-refresh listener is set.
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    /**
     * Advances the page of the endpoint the checked tab uses, with the same tab-to-counter mapping
     * as requestData, then requests without the dialog. Example: with showType 1 on rbTy,
     * pageNumRight goes from 1 to 2 and TEAM_RANKING is asked for page 2.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val group = findViewById<RadioGroup>(R.id.rbChoose)
        val index = group.checkedRadioButtonId
        if (showType == 1) {
            if (index == R.id.rbTd) {
                pageNumLeft++
            } else {
                pageNumRight++
            }
        } else {
            if (index == R.id.rbTd) {
                pageNumRight++
            } else {
                pageNumLeft++
            }
        }
        requestData(false)
    }

    /**
     * Every tab switch re-enables load-more, restarts both counters at 1 and hides the empty view.
     * Because a page-1 reply clears the matching list, the newly chosen tab is reloaded from the
     * top.
     */
    override fun onCheckedChanged(rg: RadioGroup?, i: Int) {
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(true)
        pageNumLeft = 1
        pageNumRight = 1
        findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.GONE
        // rbTd ends with rvList visible and rbTy ends with rvTwoList visible, matching how
        // initData bound them; the two lines after each inner if set the final visibility.
        when (i) {
            R.id.rbTd -> {
                if (showType == 1) {
                    findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvTwoList).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前50的人员名单~"
                } else {
                    findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前10的团队~"
                }
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvTwoList).visibility = View.GONE
            }

            R.id.rbTy -> {
                if (showType == 1) {
                    findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前10的团队~"
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvTwoList).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.flRankingLay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTeamTip).text = "排行榜显示排名前10的团员~"
                    // The podium amounts are shown only when identity is 1.
                    findViewById<LinearLayout>(R.id.llOneMoneyLay).visibility =
                        if (identity == 1) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.llTwoMoneyLay).visibility =
                        if (identity == 1) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.llThreeMoneyLay).visibility =
                        if (identity == 1) View.VISIBLE else View.GONE
                }
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvTwoList).visibility = View.VISIBLE
            }
        }
        requestData(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * Runs on the UI thread and calls finishLoad first, before any page counter is decremented, so
     * a load-more that raised a counter above 1 still gets finishLoadMore. Any exception while
     * parsing or binding is printed and dropped, and by then the dialog has already been
     * dismissed.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            try {
                finishLoad()
                when (action) {
                    MyParms.TEAM_RANKING -> {
                        // fastjson getIntValue gives 0 for a missing key, and 0 is shown as not
                        // being in a team.
                        val ranking = body?.getIntValue("ranking")
                        if (ranking != 0) {
                            findViewById<TextView>(R.id.tvTeamTop).text =
                                String.format("您的团队当前排名是第%s名", ranking)
                        } else {
                            findViewById<TextView>(R.id.tvTeamTop).text = "您暂未加入团队"
                        }
                        val jsonArray = body?.getJSONArray("dataList")
                        // A null dataList becomes an empty string; a null or empty parse result
                        // goes to the else branch.
                        val teamRankList = JSON.parseArray((jsonArray ?: "").toString(), TeamRankingBean::class.java)
                        if (teamRankList != null && teamRankList.size > 0) {
                            // Page 1 replaces the list; later pages append to it.
                            if (pageNumRight == 1) {
                                teamList.clear()
                            }
                            teamList.addAll(teamRankList)
                        } else {
                            // An empty first page disables load-more and shows the empty view.
                            if (pageNumRight == 1) {
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                                teamList.clear()
                                findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvEmptyTip).text = "暂未有更多团队~"
                            } else {
                                findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.GONE
                                // An empty later page steps the counter back, so the next
                                // load-more asks for the same page again; for example, an empty
                                // page 3 leaves pageNumRight at 2.
                                pageNumRight--
                            }
                        }
                        rankingListAdapter?.notifyDataSetChanged()
                    }

                    MyParms.PERSONAL_RANKING, MyParms.TEAM_MEMBER_RANKING -> {
                        // For PERSONAL_RANKING a ranking of 0 gets the no-quota text; for
                        // TEAM_MEMBER_RANKING the number is shown as is, 0 included.
                        val ranking = body?.getIntValue("ranking")
                        if (action == MyParms.PERSONAL_RANKING) {
                            if (ranking != 0) {
                                findViewById<TextView>(R.id.tvTeamTop).text =
                                    String.format("您的当前排名是第%s名", ranking)
                            } else {
                                findViewById<TextView>(R.id.tvTeamTop).text = "您未获取自有品牌商品额度，无排名"
                            }
                        } else {
                            findViewById<TextView>(R.id.tvTeamTop).text =
                                String.format("您的当前排名是第%s名", ranking)
                        }
                        val jsonArray = body?.getJSONArray("dataList")
                        val rankList = JSON.parseArray((jsonArray ?: "").toString(), SelfTopBean::class.java)
                        if (rankList != null && rankList.size > 0) {
                            if (pageNumLeft == 1) {
                                listSelf.clear()
                                // 不超过三条时全部显示在前三名中
                                if (rankList.size - 1 in 0..2) {
                                    findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                                    findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvEmptyTip).text = "暂未有更多团员~"
                                    setThreeTop(rankList.subList(0, rankList.size))
                                } else {
                                    findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.GONE
                                    setThreeTop(rankList.subList(0, 3))
                                    listSelf.addAll(rankList.subList(3, rankList.size))
                                }
                            } else {
                                // Later pages are appended whole, because the podium is taken only
                                // from page 1.
                                listSelf.addAll(rankList)
                            }
                        } else {
                            if (pageNumLeft == 1) {
                                findViewById<SmartRefreshLayout>(R.id.sRefresh).setEnableLoadMore(false)
                                listSelf.clear()
                                findViewById<LinearLayout>(R.id.llEmptyLay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvEmptyTip).text = "暂未有更多团员~"
                            } else {
                                // Steps back in the same way as the team branch, so the next
                                // load-more repeats this page.
                                --pageNumLeft
                            }
                        }
                        // Recomputed from listSelf regardless of what the branches above set, so a
                        // first page of 1 to 3 rows still shows the empty view under the podium.
                        findViewById<LinearLayout>(R.id.llEmptyLay).visibility =
                            if (listSelf.size <= 0) View.VISIBLE else View.GONE
                        rankingTeamAdapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * finishLoad runs before rollBackPage, because rolling back first could bring the counter to 1
     * and skip finishLoadMore.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            rollBackPage(action)
            Toast.makeText(applicationContext, error.orEmpty(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            rollBackPage(action)
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Undoes the onLoadMore increment for the endpoint that failed, never going below 1.
     * TEAM_RANKING maps to pageNumRight and every other action maps to pageNumLeft.
     */
    private fun rollBackPage(action: String) {
        if (action == MyParms.TEAM_RANKING) {
            if (pageNumRight > 1) pageNumRight--
        } else if (pageNumLeft > 1) {
            pageNumLeft--
        }
    }

    /**
     * finishLoadMore is called only when a counter is above 1, which happens after a load-more;
     * the dialog is dismissed in every case.
     */
    private fun finishLoad() {
        if (pageNumLeft > 1 || pageNumRight > 1) {
            findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        }
        disLoadDialog()
    }
}
