/*
 * Shows one timed flash-sale activity: a banner header with a countdown, and a paged product list
 * that two tabs switch between. onCreate sets up the views, reads the activity id from the intent,
 * wires the listeners and then sends two POST requests through HttpRequest with this activity as
 * the callback. Both replies come back through requestSuccess or the failure callbacks, keyed by
 * the action string. The banner reply sets the title and image and starts the countdown; the list
 * reply fills limitList, which LimitKillAdapter displays. pageIndex is shared paging state:
 * load-more raises it, selecting a tab resets it, and an empty or failed later page lowers it
 * again.
 */
package com.evnovo.jxih.activity.act

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.adapter.seckill.LimitKillAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.skill.KillActTopBean
import com.evnovo.jxih.bean.skill.SkillBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

//限时秒杀
class LimitedKillActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    TabLayout.OnTabSelectedListener, onRequestResultListener, OnLoadMoreListener {

    /**
     * Read from the intent extra in initData; it is sent as activityNo for the banner and as
     * seckillId for the list, and stays null if the extra is absent.
     */
    var id: String? = null//id
    var limitList: ArrayList<SkillBean> = ArrayList()//活动列表
    var killAdatper: LimitKillAdapter? = null
    /**
     * The page to request next; requestSuccess compares it with 1 to decide whether to replace or
     * append, so it must already hold the requested page when the reply arrives.
     */
    var pageIndex: Int = 1//页码
    /**
     * Held so that onDestroy can cancel it.
     */
    var downTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_limited_kill_view)
        initView()
        initData()
        initListener()
        // initData must run before these requests because it sets id, and requestSkillData reads
        // the tab layout's selected position.
        requestData(true)
        requestSkillData(false)
    }

    //请求顶部数据
    override fun requestData(isShow: Boolean) {
        // The body is built in the shared MyParms.maps, handed to the request and then cleared, so
        // keys from one request are not carried into the next.
        MyParms.maps["activityNo"] = id
        MyParms.maps["queryType"] = 1
        MyParms.maps["sessionContext"] =
            PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this, MyParms.ACTIVITY_BANNER, MyParms.maps, this
        )
        MyParms.maps.clear()
        // The dialog is shown after the post is sent; finishLoad closes it in each of the three
        // callbacks.
        if (isShow) showLoadDialog()
    }

    //请求秒杀列表
    fun requestSkillData(isShow: Boolean = false) {
        MyParms.maps["seckillId"] = id
        // pageNum is put into the pageMap object held by PublicTools.tools itself, not into a new
        // map.
        MyParms.maps["page"] = PublicTools.tools.pageMap.apply { put("pageNum", pageIndex) }
        // Tab 0 asks for seckillType 1 and any other tab asks for 2.
        MyParms.maps["seckillType"] = if (findViewById<TabLayout>(R.id.tabChoose).selectedTabPosition == 0) 1 else 2
        MyParms.maps["sessionContext"] =
            PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(
            this, MyParms.SECKILL_LIST, MyParms.maps, this
        )
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    /**
     * Bolds the label of the initially selected tab. The casts assume the tab strip is the
     * TabLayout's first child, and that each tab view is a LinearLayout whose child at index 1 is
     * the TextView.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "限时秒杀"
        (findViewById<TabLayout>(R.id.tabChoose).getChildAt(0) as LinearLayout)
            .getChildAt(findViewById<TabLayout>(R.id.tabChoose).selectedTabPosition)
            .let { l ->
                (l as LinearLayout).getChildAt(1)
                    .let { t ->
                        (t as TextView).setTextAppearance(t.context, R.style.TabLayoutTextStyle)
                        t.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
            }
    }

    override fun initData() {
        id = intent.getStringExtra(MyParms.PARAMS)
        limitList = ArrayList()
        // The adapter is given the same limitList instance, so clearing or adding to it and then
        // calling notifyDataSetChanged refreshes the list.
        killAdatper = LimitKillAdapter(this, limitList).apply { setAdapterClickListener(this@LimitedKillActivity) }
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@LimitedKillActivity).apply { orientation = LinearLayoutManager.VERTICAL }
            adapter = killAdatper
        }
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabChoose).addOnTabSelectedListener(this)
        findViewById<SmartRefreshLayout>(R.id.sRefresh).setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request; requestSuccess and the failure callbacks step it back when
        // the page comes back empty or fails, so the next load-more asks for the same page again.
        pageIndex++
        requestSkillData(false)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            // The position indexes limitList, and an out-of-range position is caught below instead
            // of crashing.
            val id = limitList[postion].spuNo
            val intent = Intent(this, PublicProductsDetailsActivity::class.java)
            intent.putExtra(MyParms.PARAMS, id)
            startActivity(intent)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            (findViewById<TabLayout>(R.id.tabChoose).getChildAt(0) as LinearLayout)
                .getChildAt(it.position)
                .let { l ->
                    (l as LinearLayout).getChildAt(1)
                        .let { t ->
                            (t as TextView).setTextAppearance(t.context, R.style.TabLayoutTextStyle)
                            t.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                }
        }
        // Reset so that the next list reply replaces the current items instead of appending to
        // them.
        pageIndex = 1
        // Only positions 0 and 2 restyle the countdown and reload; a tab at position 1 only gets
        // the bold label and the page reset.
        when (tab?.position) {
            0 -> {
                setView(1)
                killAdatper?.setShowType(1)
                requestSkillData(true)
            }
            2 -> {
                setView(2)
                killAdatper?.setShowType(2)
                requestSkillData(true)
            }
        }
    }



    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            (findViewById<TabLayout>(R.id.tabChoose).getChildAt(0) as LinearLayout)
                .getChildAt(it.position)
                .let { l ->
                    (l as LinearLayout).getChildAt(1)
                        .let { t ->
                            (t as TextView).setTextAppearance(t.context, R.style.TabLayoutTextStyle)
                            t.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                }
        }
    }

    /**
     * showType 1 styles the header as a red "until end" countdown; any other value gives an orange
     * "until start" countdown.
     */
    private fun setView(showType: Int){
        findViewById<TextView>(R.id.tvTime).apply {
            setTextColor(resources.getColor(if (showType == 1) R.color.red_eb else R.color.orange_fe))
            text = if (showType == 1) "距离结束还有" else "距离开始还有"
        }
        findViewById<TextView>(R.id.tvHour).apply {
            setBackgroundResource(if (showType == 1) R.drawable.red_eb_10_shape_bg else R.drawable.orange_ffb_shape)
        }
        findViewById<TextView>(R.id.tvHourTip).apply {
            setTextColor(resources.getColor(if (showType == 1) R.color.red_eb else R.color.orange_fe))
        }
        findViewById<TextView>(R.id.tvMinute).apply {
            setBackgroundResource(if (showType == 1) R.drawable.red_eb_10_shape_bg else R.drawable.orange_ffb_shape)
        }
        findViewById<TextView>(R.id.tvMinuteTip).apply {
            setTextColor(resources.getColor(if (showType == 1) R.color.red_eb else R.color.orange_fe))
        }
        findViewById<TextView>(R.id.tvSecond).apply {
            setBackgroundResource(if (showType == 1) R.drawable.red_eb_10_shape_bg else R.drawable.orange_ffb_shape)
        }
        findViewById<TextView>(R.id.tvSecondTip).apply {
            setTextColor(resources.getColor(if (showType == 1) R.color.red_eb else R.color.orange_fe))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
        }
    }

    /**
     * Counts down the given number of milliseconds and ticks once per second.
     */
    private fun timeCountDown(timer: Long){
        downTimer= object : CountDownTimer(timer,1000){
            // Nothing runs at the end, so the digits keep their last ticked value.
            override fun onFinish() {
            }

            // Whole days are dropped first, then hours, minutes and seconds are peeled off. For
            // example, 90,061,000 ms leaves 3,661,000 after one day is removed, which gives h=1
            // and then 61,000, min=1 and then 1,000, se=1, shown as 01:01:01. Hours therefore stay
            // within 0 to 23, and single digits get a leading zero.
            override fun onTick(millisUntilFinished: Long) {
                (millisUntilFinished.minus((millisUntilFinished / (24 * 60 * 60 * 1000)) * (24 * 60 * 60 * 1000))).let { l ->
                    (l / (60 * 60 * 1000)).let { h ->
                        (l - h * (60 * 60 * 1000)).let { i ->
                            (i / (60 * 1000)).let { min ->
                                (i - min * (60 * 1000))
                                    .let { s ->
                                        ((s) / 1000).let { se ->
                                                findViewById<TextView>(R.id.tvHour).text = String.format("%s", if (h<10) "0$h" else h)
                                                findViewById<TextView>(R.id.tvMinute).text = String.format("%s", if (min<10) "0$min" else min)
                                                findViewById<TextView>(R.id.tvSecond).text = String.format("%s", if (se<10) "0$se" else se)
                                            }
                                    }
                            }
                        }
                    }
                }
            }
        }.apply { start() }
    }


    override fun requestSuccess(action: String, body: JSONObject?) {
        // Every view change in the reply handling runs inside runOnUiThread.
        runOnUiThread {
            try {
                // Called before parsing, so the spinner and dialog close even if parsing throws.
                finishLoad()
                when(action){
                    MyParms.ACTIVITY_BANNER ->
                        JSON.parseObject(body?.getJSONObject("data")?.toString(),
                            KillActTopBean::class.java).run {
                            if (this != null){
                                findViewById<TextView>(R.id.tvTitle).text = activityDname?:"限时秒杀"
                                Glide.with(this@LimitedKillActivity).load(activityImg)
                                    .placeholder(R.mipmap.ic_image_7)
                                    .error(R.mipmap.ic_image_7)
                                    .into(findViewById<ImageView>(R.id.ivBanner))
                                // Missing server times fall back to "0" before they are converted.
                                // The countdown starts only when the end is not before now, and
                                // the difference is passed as the timer length in milliseconds; a
                                // difference of 9,015,000 shows 02:30:15.
                                val nowTime = PublicTools.tools.Date2TimeStamp(nowTime?:"0")
                                val endTime = PublicTools.tools.Date2TimeStamp(activityEndTime?:"0")
                                if (endTime >= nowTime) timeCountDown(endTime -nowTime)
                            }else{
                                findViewById<TextView>(R.id.tvTitle).text = "限时秒杀"
                            }
                    }

                    MyParms.SECKILL_LIST ->
                        JSON.parseArray(body?.getJSONArray("dataList")?.toString(),
                            SkillBean::class.java).run {
                            // A null array and an empty array are handled the same way.
                            if (this != null && this.size > 0){
                                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                                // Page 1 replaces the list and later pages append to it.
                                if (pageIndex == 1)limitList.clear()
                                limitList.addAll(this)
                                killAdatper?.notifyDataSetChanged()
                            }else{
                                // An empty first page shows the empty view. An empty later page
                                // keeps the current list, steps the page back and shows a toast.
                                if (pageIndex == 1){
                                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                                    findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                                }else{
                                    pageIndex--
                                    Toast.makeText(applicationContext,"没有更多商品了",Toast.LENGTH_SHORT).show()
                                }
                            }
                    }

                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Only a failed later page of the list rolls pageIndex back; banner failures and a
            // failed first page leave it unchanged.
            if (action == MyParms.SECKILL_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            // Same rollback as in requestFailureData, for requests that fault instead of returning
            // an error.
            if (action == MyParms.SECKILL_LIST && pageIndex > 1) pageIndex--
            Toast.makeText(applicationContext,mistake,Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Ends the SmartRefreshLayout load-more footer and dismisses the loading dialog, whichever
     * request finished.
     */
    private fun finishLoad(){
        findViewById<SmartRefreshLayout>(R.id.sRefresh).finishLoadMore()
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        limitList.clear()
        // Cancelling stops onTick from writing to the views after the activity is gone.
        downTimer?.cancel()
    }
}
