/*
 * Shows the signed-in user's team screen. On creation it posts a team inquiry and a share-info
 * request, both built in the shared MyParms.maps map, and both replies come back to requestSuccess
 * keyed by action. The inquiry reply picks one of three layouts (no team, pending review, has
 * team), stores the team header and status flags, and shows or hides leader-only controls. The
 * share reply is kept in appletBean for the invite button. Taps in onClick read these stored
 * fields to open child screens or gated dialogs, and returning from any child screen refetches the
 * inquiry.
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.team.AppletBean
import com.evnovo.jxih.bean.team.TeamHeadBean
import com.evnovo.jxih.dialog.common.TipCommonDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.ImageLoadUtils
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 * 我的团队
 */
class MyTeamActivity : BaseActivity(), View.OnClickListener, OnDialogListener,
    onRequestResultListener {
    /**
     * Creation gate from the inquiry reply; 2 blocks team creation with a notice, and any other
     * value lets signStatus decide.
     */
    var allowStatus = 0
    /**
     * Sign status from the inquiry reply; 2 allows team creation, any other value routes the
     * create button to the claim-quota dialog.
     */
    var signStatus = 1
    /**
     * Team role, taken from headBean once a team page loads and also passed to the ranking screen;
     * 1 is treated as leader, and it stays 2 until data arrives or when the bean has no identity.
     */
    var identity = 2
    var headBean: TeamHeadBean? = null
    var appletBean: AppletBean? = null
    /**
     * Cleared after the first has-team reply, so the below-minimum tip appears at most once per
     * activity instance.
     */
    var isShowTip = true
    /**
     * Member cap from the reply; it is read only when the user's identity is 1.
     */
    var maxNum = 0
    /**
     * Quota-claim page URL; it is refreshed only when a reply has signStatus 1, otherwise the
     * earlier value is kept.
     */
    var signUrl :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team_view)
        initView()
        initListener()
        //请求数据
        requestData()
        // Share data loads without a loading dialog; its reply only fills appletBean, which the
        // invite button needs.
        requestApplet(false)
    }

    /**
     * The isShow argument is not read here, so every call, including the refresh after a child
     * screen, shows the loading dialog.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.TEAM_INQUIRY,
            MyParms.maps,
            this
        )
        // The map is shared, so it is cleared after each post and the next request built on it
        // starts with only the keys it adds.
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * Same shared-map pattern as requestData, but the loading dialog appears only when isShow is
     * true.
     */
    private fun requestApplet(isShow:Boolean) {
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this,
            MyParms.TEAM_SHARE,
            MyParms.maps,
            this
        )
        MyParms.maps.clear()
        if (isShow){
            showLoadDialog()
        }
    }
    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "我的团队"
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCreate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvJoin).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTeamMem).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlJoinTeam).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTeamLevel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTeamAch).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvitation).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHistory).setOnClickListener(this)
    }

    /**
     * dialog回调
     * @param position Int
     * @param data1 Any?
     * @param data2 Any?
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        //来判断是什么DialogId
        try {
            // The cast throws when data1 is null or not an Int, and the catch below logs it; only
            // id 30, the claim-quota dialog from tvCreate, acts on confirmation.
            when (data1 as Int) {
                30 -> {
                    //去领取额度
                    val intent = Intent(this, MyWebActivity::class.java)
                    // signUrl may still be null if no reply with signStatus 1 has arrived yet.
                    intent.putExtra(MyParms.PARAMS, signUrl)
                    startActivityForResult(intent, 666)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> this@MyTeamActivity.finish()
            //团队成员
            R.id.rlTeamMem -> {
                // Leaders (identity 1) get TeamHeadActivity and everyone else TeamMemActivity;
                // with headBean still null the check is true, so TeamMemActivity opens with null
                // extras.
                if (headBean?.identity != 1) {
                    val intent = Intent(this, TeamMemActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, headBean?.teamName)
                    intent.putExtra(MyParms.PARAMS_VALUE, headBean?.teamNo)
                    intent.putExtra(MyParms.PARAMS_OTHER, headBean?.teamNum)
                    startActivityForResult(intent, 666)
                } else {
                    val intent = Intent(this, TeamHeadActivity::class.java)
                    intent.putExtra(MyParms.PARAMS, headBean?.teamName)
                    intent.putExtra(MyParms.PARAMS_VALUE, headBean?.teamNo)
                    intent.putExtra(MyParms.PARAMS_OTHER, headBean?.teamNum)
                    startActivityForResult(intent, 666)
                }

            }

            //加入团队申请
            R.id.rlJoinTeam -> {
                val intent = Intent(this, TeamToExamineActivity::class.java)
                intent.putExtra(MyParms.PARAMS_VALUE, headBean?.teamNo)
                startActivityForResult(intent, 666)
            }
            //团队等级
            R.id.rlTeamLevel -> {
                //跳转到排行榜界面
                val intent = Intent(this, RankingListActivity::class.java)
                // The constant 2 goes in PARAMS_VALUE and the current role in PARAMS_OTHER for the
                // ranking screen.
                intent.putExtra(MyParms.PARAMS_VALUE, 2)
                intent.putExtra(MyParms.PARAMS_OTHER, identity)
                startActivity(intent)
            }
            //团队业绩
            R.id.rlTeamAch -> {
                val intent = Intent(this, TeamPerformanceActivity::class.java)
                intent.putExtra(MyParms.PARAMS, headBean?.teamNo)
                startActivity(intent)
            }

            //创建团队
            R.id.tvCreate -> {
                // The checks run in order: allowStatus 2 shows a plain notice (dialog id 0, no
                // action), then signStatus 2 opens creation, else the quota dialog. For example
                // allowStatus 1 and signStatus 1 give dialog id 30.
                if(allowStatus == 2){
                    TipCommonDialog(
                        this, this,
                        "温馨提示", "当前仅部分用户可创建团队",
                        "知道啦", false,
                        "", false, 0
                    ).show()
                }else if(signStatus == 2){
                    val intent = Intent(this, CreateTeamActivity::class.java)
                    startActivityForResult(intent, 666)
                } else {
                    // Id 30 is the value onDialogListener matches to open the quota web page with
                    // signUrl.
                    TipCommonDialog(
                        this, this,
                        "温馨提示", "您需先领取自有品牌商品额度，再继续创建团队~",
                        "去领取", false,
                        "", false, 30
                    ).show()

                }
            }
            R.id.tvJoin -> {

            }
            //分享好友
            R.id.tvInvitation -> {
                // Nothing happens until the share reply has filled appletBean.
                if (appletBean != null) {
                    // Builds the mini-program page path, e.g. teamNo T01 gives
                    // packageA/team/applyJoin/applyJoin?teamNo=T01; a null teamNo is formatted as
                    // the text null.
                    val path = String.format(
                        "%s?teamNo=%s",
                        "packageA/team/applyJoin/applyJoin", headBean?.teamNo
                    )
                    val imgPath = appletBean?.sharePoster
                    val title = appletBean?.shareCopywriting ?: ""

                    // A non-empty poster URL is downloaded off the main thread and shared with the
                    // copywriting title; if the download gives null, nothing is shared.
                    if (!TextUtils.isEmpty(imgPath)) {
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<Void, Void, Bitmap>() {
                            override fun doInBackground(vararg params: Void?): Bitmap? {
                                return ImageLoadUtils.getBitmap(
                                    this@MyTeamActivity,
                                    imgPath
                                )
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                super.onPostExecute(result)
                                if (result != null) {
                                    PublicTools.tools.shareToWxProudct(
                                        applicationContext,
                                        path, result, title, true
                                    )
                                }
                            }
                        }.execute()
                    } else {
                        // Without a poster, the bundled image is shared through the three-argument
                        // overload, which takes no title.
                        val bm = BitmapFactory.decodeResource(resources, R.mipmap.ic_image_6)
                        PublicTools.tools.shareToWxProudct(
                            this,
                            path, bm
                        )
                    }
                }

            }
            R.id.tvHistory -> {
                val intent = Intent(this, HistoryLeagueMemberActivity::class.java)
                intent.putExtra(MyParms.PARAMS, headBean?.teamNo)
                startActivity(intent)
            }
        }
    }

    /**
     * Every return from a child screen, whatever the request or result code, reloads team data so
     * changes made there show up; the share data is not reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //返回刷新页面
        requestData(true)

    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Network callbacks can arrive off the main thread, and the view updates below need the UI
        // thread.
        runOnUiThread {

            finishLoad()
            when (action) {
                MyParms.TEAM_SHARE -> {
                    val data = body?.getJSONObject("data")
                    appletBean = JSON.parseObject(
                        (data ?: "").toString(),
                        AppletBean::class.java
                    )
                }
                MyParms.TEAM_INQUIRY -> {
                    //设置allowStatus
                    allowStatus = body?.getIntValue("allowStatus")?:2
                    signStatus = body?.getIntValue("signStatus")?:1
                    if(signStatus == 1){
                        signUrl = body?.getString("signUrl")?: ""
                    }
                    //showPage:1代表无团队，2代表加入团队审核中页面，3代表有团队页面 根据page切换视图
                    when (body?.getIntValue("showPage")) {
                        // showPage 1, 2 and 3 each make exactly one of the three layouts visible;
                        // any other value leaves the current layout as it is.
                        1 -> {
                            //无团队页面
                            findViewById<RelativeLayout>(R.id.llNoTeamLay).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llTeamLay).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llToExamineLay).visibility = View.GONE
                        }
                        2 -> {
                            //加入团队审核中页面
                            findViewById<TextView>(R.id.tvTitle).text = "审核中"
                            findViewById<RelativeLayout>(R.id.llNoTeamLay).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llTeamLay).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llToExamineLay).visibility = View.VISIBLE
                        }
                        3 -> {
                            //有团队页面
                            findViewById<RelativeLayout>(R.id.llNoTeamLay).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llTeamLay).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llToExamineLay).visibility = View.GONE
                        }
                    }
                    // Team details are parsed only for the has-team page; a missing data object
                    // becomes the text "" before parsing.
                    if(body?.getIntValue("showPage") == 3){
                        val data = body.getJSONObject("data")
                        headBean = JSON.parseObject(
                            (data ?: "").toString(),
                            TeamHeadBean::class.java
                        )
                        headBean?.let {
                            findViewById<TextView>(R.id.tvTeamName).text = it.teamName
                            val teamNum = it.teamNum?:0
                            findViewById<TextView>(R.id.tvTeamNum).text =
                                String.format("团队人数: %s人", teamNum)
                            // The role is stored in the field so onClick and the ranking screen
                            // see the same value.
                            identity = it.identity?:2
                            // minNum and maxNum come from the top level of the reply, not from
                            // data.
                            val minNum = body.getIntValue("minNum")
                            if (identity == 1) {
                                findViewById<TextView>(R.id.tvHistory).visibility = View.VISIBLE
                                maxNum = body.getIntValue("maxNum")
                                // At or over the cap the invite button is disabled and greyed,
                                // e.g. maxNum 10 with teamNum 10 shows the limit notice.
                                if(teamNum >= maxNum){
                                    findViewById<TextView>(R.id.tvInvitation).isEnabled = false
                                    findViewById<TextView>(R.id.tvInvitation).isClickable = false
                                    findViewById<TextView>(R.id.tvInvitation).background = resources.getDrawable(R.drawable.hui_10_da_shape_bg)
                                    findViewById<TextView>(R.id.tvTopLimit).visibility = View.VISIBLE
                                    // The message shows the current teamNum.
                                    findViewById<TextView>(R.id.tvTopLimit).text = String.format("您的团队成员%s人，已达到团队人数上限", teamNum)
                                }
                                findViewById<RelativeLayout>(R.id.rlJoinTeam).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvInvitation).visibility = View.VISIBLE
                                findViewById<RelativeLayout>(R.id.rlTeamAch).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.tvHistory).visibility = View.INVISIBLE
                                findViewById<RelativeLayout>(R.id.rlJoinTeam).visibility = View.GONE
                                findViewById<TextView>(R.id.tvInvitation).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rlTeamAch).visibility = View.GONE
                            }
                            // Example: minNum 3 and teamNum 2 on the first has-team reply shows
                            // the tip; later refreshes skip it because isShowTip is then false.
                            if (teamNum < minNum && isShowTip) {
                                var tip =
                                    String.format("团队成团至少需要%s名团员，您\n的团队还未达到成团条件", minNum)
                                TipCommonDialog(this, this,
                                    "温馨提示",
                                    tip, "知道啦", false, "",
                                    false, 0
                                ).show()
                            }

                        }
                        // Set even when headBean parsed to null, so the tip chance is used up by
                        // the first has-team reply.
                        isShowTip = false
                    }


                }
            }

        }
    }

    /**
     * Server-reported failure: dismisses the loader and toasts the message, or an empty toast when
     * error is null.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            val toast: Toast =
                Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Request-level fault: same handling as requestFailureData, with a non-null message.
     */
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            val toast: Toast =
                Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the share data with the activity.
        appletBean = null
    }
}
