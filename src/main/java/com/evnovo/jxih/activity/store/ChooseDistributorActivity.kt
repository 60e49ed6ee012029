/*
 * Lets the user pick one first-level dealer from a server-loaded list, then either bind to it or
 * go on to choose a second-level dealer. onCreate builds the list and adapter, wires the buttons
 * and posts the DEALER_LIST request, and requestSuccess fills the dealerList that the adapter
 * shows. Row taps reach onAdapterViewClick, which keeps at most one dealer checked and stores the
 * tapped index in choosePosition. The bind button opens BindTipDialog, whose callback posts
 * DEALER_BIND for the dealer at choosePosition. Both requests are built in the shared
 * MyParms.maps, which is cleared right after each post.
 */
package com.evnovo.jxih.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChooseDisAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.DealerBean
import com.evnovo.jxih.dialog.BindTipDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

/**
 * 选择经销商
 */
class ChooseDistributorActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    OnDialogListener, onRequestResultListener {
    /**
     * The adapter holds this same list object, so responses must change it in place with clear and
     * addAll rather than replace it, or the adapter would keep showing the old list.
     */
    var dealerList: ArrayList<DealerBean>? = null
    var chooseDisAdapter: ChooseDisAdapter? = null
    /**
     * Index of the last tapped row. It stays set even when that tap unchecked the row. Only the
     * tapped row can ever be checked, so the bind path reads it only after confirming that some
     * dealer is checked.
     */
    var choosePosition = 0
    /**
     * initData must create the list and adapter before requestData runs, because requestSuccess
     * writes into them when the response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_distributor_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * The parameter is not read, and the list request always goes out with an empty dealerNo.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("dealerNo", "")
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.DEALER_LIST, MyParms.maps, this)
        // MyParms.maps is shared, so it is emptied right after the post so the next request starts
        // without these keys.
        MyParms.maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "选择一级经销商"
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this)
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this)
        findViewById<Button>(R.id.nextBtn).setOnClickListener(this)
    }

    override fun initData() {
        dealerList = ArrayList()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        chooseDisAdapter = ChooseDisAdapter(this, dealerList!!)
        chooseDisAdapter!!.setAdapterClickListener(this)
        val rvList: RecyclerView = findViewById(R.id.rvList)
        rvList.layoutManager = linearLayoutManager
        rvList.setAdapter(chooseDisAdapter)
    }

    /**
     * The tapped row is toggled and every other row is unchecked. Tapping row 2 while it is
     * checked leaves no row checked, and the second loop then finds no dealer.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        choosePosition = postion
        var isChecked = false
        var index = 0
        if (dealerList != null) {
            for (bean in dealerList!!) {
                if (postion == index) {
                    bean.isChecked = !bean.isChecked
                } else {
                    bean.isChecked = false
                }
                chooseDisAdapter?.notifyDataSetChanged()
                index++
            }
        }
        // Only a single checked dealer counts as a selection
        var dealerBean: DealerBean? = null
        if (dealerList != null) {
            for (bean in dealerList!!) {
                if (bean.isChecked) {
                    // The first checked bean sets the flag. A second checked bean clears the
                    // result and stops the loop.
                    if (!isChecked) isChecked = true else {
                        dealerBean = null
                        break
                    }
                    dealerBean = bean
                }
            }
        }
        // The buttons are only restyled here: grey when nothing is chosen, red when one dealer is.
        // They stay clickable, so onClick repeats the selection check.
        if (dealerBean == null) {
            findViewById<Button>(R.id.bindBtn)
                .setBackgroundResource(R.drawable.hui_to_light_hui_circle_shape_bg)
            findViewById<Button>(R.id.bindBtn).setTextColor(resources.getColor(R.color.hui_b8))
            findViewById<Button>(R.id.nextBtn)
                .setBackgroundResource(R.drawable.hui_to_light_hui_circle_shape_bg)
            findViewById<Button>(R.id.nextBtn).setTextColor(resources.getColor(R.color.hui_b8))
        } else {
            findViewById<Button>(R.id.bindBtn)
                .setBackgroundResource(R.drawable.hui_to_light_hui_red_circle_shape_bg)
            findViewById<Button>(R.id.bindBtn).setTextColor(resources.getColor(R.color.red_ffe))
            findViewById<Button>(R.id.nextBtn)
                .setBackgroundResource(R.drawable.hui_to_light_hui_red_circle_shape_bg)
            findViewById<Button>(R.id.nextBtn).setTextColor(resources.getColor(R.color.red_ffe))
        }
    }

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        // Only position 1 sends the bind request; any other value does nothing.
        if (position == 1) {
            MyParms.maps.put("dealerNo", dealerList?.get(choosePosition)?.dealerNo)
            // The stored "userId" is sent as customerNo, or an empty string if none is saved.
            MyParms.maps.put("customerNo", SPUtils.spUtils.get(this, "userId", ""))
            MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
            HttpRequest.httpRequest
                .postJsonRequest(this, MyParms.DEALER_BIND, MyParms.maps, this)
            MyParms.maps.clear()
            showLoadDialog()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.nextBtn -> {
                if (dealerList == null || dealerList?.size == 0) {
                    Toast.makeText(applicationContext, "暂无数据，请稍后再试", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Rows are checked again here because the button is never disabled. The first
                    // checked dealer's number is passed on as MyParms.PARAMS.
                    val descPos =
                        dealerList?.filter { bean -> bean.isChecked }
                    if (descPos != null && descPos.size > 0) {
                        val intent = Intent(this@ChooseDistributorActivity, ChooseSecondDistributorActivity::class.java)
                        intent.putExtra(MyParms.PARAMS, descPos[0].dealerNo)
                        startActivity(intent)
                    } else {
                        Toast.makeText(applicationContext, "请选择一个一级经销商", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            R.id.bindBtn -> {
                if (dealerList == null || dealerList?.size == 0) {
                    Toast.makeText(applicationContext, "暂无数据，请稍后再试", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    val descPos =
                        dealerList?.filter { bean -> bean.isChecked }
                    if (descPos != null && descPos.size > 0) {
                        // This activity is passed as the listener, so the dialog's result comes
                        // back through onDialogListener.
                        BindTipDialog(this, this, dealerList?.get(choosePosition)?.dealerName).show()
                    } else {
                        Toast.makeText(applicationContext, "请选择一个一级经销商", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Wrapped in runOnUiThread so the view and Toast work runs on the main thread whatever
        // thread the callback comes on.
        runOnUiThread {
            finishLoad()
            if (action == MyParms.DEALER_BIND) {
                Toast.makeText(applicationContext, "绑定成功", Toast.LENGTH_SHORT).show()
                // Saves the bound dealer's name under MyParms.DEALER_NAME, then posts "2" on the
                // "myInfo" LiveEventBus channel before closing.
                SPUtils.spUtils.put(
                    this@ChooseDistributorActivity,
                    MyParms.DEALER_NAME,
                    dealerList?.get(choosePosition)?.dealerName ?: ""
                )
                LiveEventBus.get("myInfo", String::class.java).post("2")
                finish()
            } else if (action == MyParms.DEALER_LIST) {
                // A missing "dataList" falls back to an empty string before parsing.
                val disStr = body?.getJSONArray("dataList") ?: ""
                val list: List<DealerBean>? = JSON.parseArray(disStr.toString(), DealerBean::class.java)
                if (list != null && list.isNotEmpty()) {
                    dealerList?.clear()
                    dealerList?.addAll(list)
                } else {
                    findViewById<LinearLayout>(R.id.llBtnLay).visibility = View.INVISIBLE
                }
                chooseDisAdapter?.notifyDataSetChanged()
            }

        }
    }

    /**
     * Shows the server's error text, or an empty Toast if it is null.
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

    /**
     * Closes the loading dialog that showLoadDialog opened when each request was posted.
     */
    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        dealerList?.clear()
    }
}
