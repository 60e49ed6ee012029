/*
 * Shows the second-level dealers under the dealer number passed in the PARAMS extra and binds the
 * user to the one they pick. onCreate runs initData before requestData, so the list and adapter
 * exist before the DEALER_LIST reply fills them. A row tap toggles one selection and recolours the
 * bind button. The button opens a BindTipDialog, and confirming it posts DEALER_BIND. Both
 * requests fill the shared MyParms.maps and clear it right after posting. All replies come back
 * through requestSuccess or the two failure callbacks, which switch to the UI thread and close the
 * loading dialog.
 */
package com.evnovo.jxih.activity.store

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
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
import com.evnovo.jxih.iml.MyParms.Companion.DEALER_BIND
import com.evnovo.jxih.iml.MyParms.Companion.DEALER_LIST
import com.evnovo.jxih.iml.MyParms.Companion.DEALER_NAME
import com.evnovo.jxih.iml.MyParms.Companion.PARAMS
import com.evnovo.jxih.iml.MyParms.Companion.maps
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.PublicTools
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

class ChooseSecondDistributorActivity : BaseActivity(), View.OnClickListener,
        onAdapterAnyListener, OnDialogListener, onRequestResultListener {

    /**
     * One list instance, created in initData and handed to the adapter; later replies change it in
     * place, so the adapter always renders this same object.
     */
    var dealerList: ArrayList<DealerBean>? = null
    var chooseDisAdapter: ChooseDisAdapter? = null
    /**
     * Index of the last tapped row. Each tap clears every other row, so whenever any row is
     * checked it is the row at this index.
     */
    var choosePosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_second_distributor_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    /**
     * Request keys go into the shared companion map and are cleared after posting, so the bind
     * request starts from an empty map; the reply arrives with action DEALER_LIST.
     */
    override fun requestData(isShow: Boolean) {
        val dealerNo = intent.getStringExtra(PARAMS)
        MyParms.maps["dealerNo"] = dealerNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.getHttpRequest().postJsonRequest(this, DEALER_LIST, maps, this)
        maps.clear()
        showLoadDialog()
    }

    override fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "选择二级经销商"
    }

    override fun initListener() {
        findViewById<FrameLayout>(R.id.ivBack).setOnClickListener(this@ChooseSecondDistributorActivity)
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this@ChooseSecondDistributorActivity)
    }

    override fun initData() {
        dealerList = ArrayList<DealerBean>()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        chooseDisAdapter = ChooseDisAdapter(this, dealerList)
        chooseDisAdapter!!.setAdapterClickListener(this@ChooseSecondDistributorActivity)
        findViewById<RecyclerView>(R.id.rvList).let {
            it.layoutManager = layoutManager
            it.adapter = chooseDisAdapter
        }
    }

    /**
     * Tapping the checked row unchecks it, leaving nothing selected; tapping row 2 while row 0 is
     * checked checks row 2 and clears row 0. notifyDataSetChanged runs once per row inside the
     * loop.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        choosePosition = postion
        dealerList?.forEachIndexed { index, bean ->
            if (postion == index) {
                bean.isChecked = !bean.isChecked
            } else {
                bean.isChecked = false
            }
            chooseDisAdapter?.notifyDataSetChanged()
        }

        // singleOrNull gives null when no row is checked (the loop above leaves at most one), so
        // null means the button shows the grey style and any selection shows the red one.
        if (dealerList?.singleOrNull { bean -> bean.isChecked } == null) {
            findViewById<Button>(R.id.bindBtn).setBackgroundResource(R.drawable.hui_to_light_hui_circle_shape_bg)
            findViewById<Button>(R.id.bindBtn).setTextColor(resources.getColor(R.color.hui_b8))
        } else {
            findViewById<Button>(R.id.bindBtn).setBackgroundResource(R.drawable.hui_to_light_hui_red_circle_shape_bg)
            findViewById<Button>(R.id.bindBtn).setTextColor(resources.getColor(R.color.red_ffe))
        }
    }

    /**
     * Position 1 is the dialog's bind confirmation; any other position does nothing.
     */
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        if (position == 1) { //绑定
            // The chosen row supplies dealerNo, and the stored "userId" (empty string if absent)
            // is sent as customerNo.
            maps["dealerNo"] = dealerList?.get(choosePosition)?.dealerNo
            maps["customerNo"] = SPUtils.spUtils.get(this, "userId", "")
            maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
            HttpRequest.getHttpRequest().postJsonRequest(this, DEALER_BIND, maps, this)
            maps.clear()
            showLoadDialog()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.bindBtn -> {
                // With rows loaded and one checked, confirm first; with an empty or missing list,
                // report no data; with rows but none checked, ask for a selection.
                if (dealerList != null && dealerList!!.size != 0 && dealerList!!.filter { it.isChecked }.isNotEmpty()) {
                    val disPosition = dealerList?.get(choosePosition)
                    val dialog = BindTipDialog(this@ChooseSecondDistributorActivity,
                            this@ChooseSecondDistributorActivity, disPosition?.dealerName)
                    dialog.show()
                } else if (dealerList == null || dealerList!!.size == 0) {
                    Toast.makeText(applicationContext, "暂无数据，请稍后再试", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, "请选择一个二级经销商", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Callbacks may run off the main thread, so all UI work is posted to it and routed by action.
     */
    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == DEALER_BIND) {
                Toast.makeText(applicationContext, "绑定成功", Toast.LENGTH_SHORT).show()
                // Saves the chosen dealer's name under DEALER_NAME, or an empty string if the row
                // or name is missing, before this screen and ChooseDistributorActivity are closed.
                SPUtils.spUtils.put(this@ChooseSecondDistributorActivity, DEALER_NAME, dealerList?.get(choosePosition)?.dealerName ?: "")
                AppManager.finishActivity(ChooseDistributorActivity::class.java)
                // Tells "myInfo" observers, with the value "2", that the binding changed.
                LiveEventBus.get("myInfo", String::class.java).post("2")
                finish()
            } else if (action == DEALER_LIST) {
                // A missing dataList becomes an empty string. A null or empty parse result takes
                // the empty-state branch.
                val array = body?.getJSONArray("dataList")?.toString() ?: ""
                val disList = JSON.parseArray(array, DealerBean::class.java)
                if (null != disList && disList.size > 0) {
                    // Contents are replaced rather than the list reassigned, because the adapter
                    // holds this list object.
                    dealerList?.clear()
                    dealerList?.addAll(disList)
                } else {
                    // Empty state: show the placeholder and hide the list. INVISIBLE keeps the
                    // button's layout space while making it untappable.
                    findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                    findViewById<Button>(R.id.bindBtn).visibility = View.INVISIBLE
                }
                chooseDisAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Server-side failure: a null message shows an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, error
                    ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad() {
        disLoadDialog()
    }

    /**
     * Clears the rows the adapter still references once the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        dealerList?.clear()
    }

}
