/*
 * Lets the user pick a logistics company from a server list, optionally filtered by the search
 * text, and hands the chosen entry back to the caller. onCreate builds the title, binds logisList
 * to the adapter, wires the listeners and sends the first request. requestSuccess refills
 * logisList on the UI thread and notifies the adapter. The search button's label switches between
 * cancel and search as the field empties or fills, and onClick reads that label to either close
 * the screen or clear and re-query. Tapping a row returns the item with RESULT_OK.
 */
package com.evnovo.jxih.activity.common

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.LogisCompanyAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.logCompanyBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 *  描述：选择物流公司
 */
class LogisticsCompanyActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener {
    var logisList: ArrayList<logCompanyBean>? = null
    var logisCompanyAdapter: LogisCompanyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics_company_view)
        initView()
        initData()
        initListener()
        requestData()  //网络请求
    }

    /**
     * Only non-blank trimmed text is sent as expressOrgName, so an empty field asks for the
     * unfiltered list. The shared MyParms.maps is cleared right after posting so these keys do not
     * carry into the next request built on it. The search path passes false, so no loading dialog
     * is shown then.
     */
    override fun requestData(isShow: Boolean) {
        val etSearch: EditText = findViewById(R.id.etSearch)
        val content = etSearch.editableText.toString().trim()
        if (!TextUtils.isEmpty(content)) MyParms.maps["expressOrgName"] = content
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest
            .postJsonRequest(this, MyParms.EXPRESS_IST, MyParms.maps, this)
        MyParms.maps.clear()
        if (isShow) showLoadDialog()
    }

    override fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = "选择物流公司"

    }

    override fun initData() {
        logisList = ArrayList()
        // The adapter gets this same list instance. Later code only clears and refills it, never
        // reassigns it, so notifyDataSetChanged is enough to show new rows.
        logisCompanyAdapter = LogisCompanyAdapter(this, logisList)
        logisCompanyAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        val rvList: RecyclerView = findViewById(R.id.rvList)
        rvList.layoutManager = layoutManager
        rvList.adapter = logisCompanyAdapter
    }

    override fun initListener() {
        val ivBack: FrameLayout = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        val tvSearch: TextView = findViewById(R.id.tvSearch)
        tvSearch.setOnClickListener(this)
        val etSearch: EditText = findViewById(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // An empty field labels the button "取消" and any text labels it "搜索". onClick depends
            // on exactly these strings.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    tvSearch.text = "取消"
                } else {
                    tvSearch.text = "搜索"
                }
            }

        })
    }

    /**
     * postion indexes logisList directly. The item is attached under MyParms.PARAMS to the Intent
     * that started this activity, and that Intent is returned as the result.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        val intent = intent
        val bundle = Bundle()
        bundle.putSerializable(MyParms.PARAMS, logisList?.get(postion))
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvSearch -> {
                val tvSearch: TextView = findViewById(R.id.tvSearch)
                val isBlack = tvSearch.text.toString().trim()
                // The label set in afterTextChanged decides the action: cancel closes the screen,
                // search clears the old rows first so stale results are not shown while the new
                // request runs.
                if ("取消" == isBlack) {
                    finish()
                } else {
                    logisList?.clear()
                    logisCompanyAdapter?.notifyDataSetChanged()
                    requestData(false)  //网络请求
                }
            }

        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            if (action == MyParms.EXPRESS_IST) {
                // dataList is turned back into text and parsed as logCompanyBean. A null or empty
                // parsed list leaves logisList empty and shows the "暂无商品" toast.
                val list =
                    JSON.parseArray(
                        body?.getJSONArray("dataList").toString(),
                        logCompanyBean::class.java
                    )
                logisList?.clear()
                if(list!=null&&list.size>0){
                    logisList?.addAll(list)
                }else{
                    Toast.makeText(applicationContext, "暂无商品", Toast.LENGTH_SHORT).show()
                }
                logisCompanyAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Both failure callbacks dismiss the loading dialog and toast the message. A null error shows
     * an empty toast.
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
        logisList?.clear()
    }

    private fun finishLoad() {
        disLoadDialog()
    }
}
