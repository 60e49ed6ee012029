/*
 * Shows the user's prize records from the server and reloads them, with a loading dialog, every
 * time the screen resumes. Tapping a record passes its receiveCode to PublicTools.tools.copyTxt
 * and toasts "复制成功". When the response holds no records, the list is hidden, an empty-state layout
 * is shown and lottoUrl is read from the same response. The tvToLuck button opens lottoUrl through
 * ClickToTarget, or asks the user to try later while no url is known.
 */
package com.evnovo.jxih.activity.common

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
import com.evnovo.jxih.adapter.LotteryRecordAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.LotteryBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.ClickToTarget
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 *  描述：抽奖记录
 */
class LotteryRecordActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener {
    /**
     * Created eagerly and never reassigned, so the adapter built in initData keeps seeing the same
     * instance that requestSuccess refills.
     */
    var lotterList: ArrayList<LotteryBean> = ArrayList()
    var lotteryRecordAdapter: LotteryRecordAdapter? = null
    var lottoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottery_record_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Requesting here instead of in onCreate refreshes the records whenever the user comes back to
     * this screen.
     */
    override fun onResume() {
        super.onResume()
        requestData(true)
    }

    override fun requestData(isShow: Boolean) {
        // Only the session context is sent. The shared map is cleared after posting so the key
        // does not leak into later requests.
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest
            .postJsonRequest(this, MyParms.MYPRIZE_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "抽奖记录"
    }

    override fun initData() {
        lotteryRecordAdapter = LotteryRecordAdapter(this, lotterList)
        lotteryRecordAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        val rvList: RecyclerView = findViewById(R.id.rvList)
        rvList.adapter = lotteryRecordAdapter
        rvList.layoutManager = layoutManager
    }

    override fun initListener() {
        val ivBack: FrameLayout = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        val tvToLuck: TextView = findViewById(R.id.tvToLuck)
        tvToLuck.setOnClickListener(this)
    }

    /**
     * An out-of-range postion throws and is caught and logged. A null or empty receiveCode still
     * copies the empty string and still shows the success toast.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            val receiveCode = lotterList[postion].receiveCode
            var isCo = ""
            if (TextUtils.isEmpty(receiveCode)) {
                isCo = ""
            } else {
                isCo = receiveCode!!
            }
            PublicTools.tools.copyTxt(this, isCo)
            Toast.makeText(applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvToLuck -> {
                // lottoUrl is assigned only when a response has no records, so it stays null until
                // such a response arrives, and it keeps an earlier value if later responses
                // contain records.
                if (!lottoUrl.isNullOrBlank()) {
                    ClickToTarget.tools.clickToActivity(
                        this, 5, lottoUrl ?: ""
                    )
                } else {
                    Toast.makeText(applicationContext, "请稍后再试", Toast.LENGTH_SHORT).show()

                }

            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.MYPRIZE_LIST) {
                // A missing dataList is replaced by empty text before parsing, so the check below
                // treats it like an empty list.
                val list =
                    JSON.parseArray(
                        (body?.getJSONArray("dataList") ?: "").toString(), LotteryBean::class.java
                    )
                val rvList: RecyclerView = findViewById(R.id.rvList)
                val llEmptyLay: LinearLayout = findViewById(R.id.llEmptyLay)
                // A non-empty result shows the list and replaces its contents. Otherwise the list
                // view is hidden and the empty layout is shown without touching lotterList.
                if (list != null && list.size > 0) {
                    rvList.visibility = View.VISIBLE
                    llEmptyLay.visibility = View.GONE
                    lotterList.clear()
                    lotterList.addAll(list)
                    lotteryRecordAdapter?.notifyDataSetChanged()
                } else {
                    lottoUrl = body?.getString("lottoUrl")
                    rvList.visibility = View.GONE
                    llEmptyLay.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Both failure callbacks close the loading dialog before toasting. A null error gives an empty
     * toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lotterList.clear()
    }

    private fun finishLoad() {
        disLoadDialog()
    }
}
