/*
 * Shows a list of banks fetched from the server and returns the tapped one to the calling screen.
 * onCreate sets the title, the RecyclerView backed by listBank through BankAdapter and the back
 * button, then sends the BANK_LIST request. The HTTP callbacks are moved onto the UI thread. There
 * a success refills listBank and refreshes the adapter, or shows the empty layout. A row tap comes
 * back through onAdapterViewClick and ends the activity with RESULT_OK and the chosen BankBean in
 * the result bundle.
 */
package com.evnovo.jxih.activity.store

import android.app.Activity
import android.os.Bundle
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
import com.evnovo.jxih.adapter.BankAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.BankBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

/**
 * 选择银行
 */
class SelectBankActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener, onRequestResultListener {

    /**
     * Created in initData and handed to BankAdapter; requestSuccess refills this same instance
     * with clear and addAll instead of replacing it, then notifies the adapter.
     */
    var listBank: ArrayList<BankBean>? = null
    var bankAdapter: BankAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_bank_view)

        initView()
        initData()
        initListener()
        requestData()

    }

    /**
     * MyParms.maps is a shared map: the session context goes in just before the post and the map
     * is cleared right after, so the next request built on it starts empty.
     */
    override fun requestData(isShow: Boolean) {
        MyParms.maps.put("sessionContext", PublicTools.getTools().getMap(applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.BANK_LIST, MyParms.maps, this)
        MyParms.maps.clear()

        showLoadDialog()
    }

    override fun initView() {
        val tvContent = findViewById<TextView>(R.id.tvTitle)
        tvContent.text = "选择银行"
    }

    override fun initData() {
        listBank = ArrayList()
        val layoutManager = LinearLayoutManager(this)
        bankAdapter = BankAdapter(this, listBank)
        bankAdapter!!.setAdapterClickListener(this)

        val rvEnd = findViewById<RecyclerView>(R.id.rvList)
        rvEnd.layoutManager = layoutManager
        rvEnd.adapter = bankAdapter

    }

    override fun initListener() {
        val backIcon = findViewById<FrameLayout>(R.id.ivBack)

        backIcon.setOnClickListener(this)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {

        // Ignores a tap that arrives before data has loaded or names a position past the end; e.g.
        // with 3 banks, postion 3 is greater than the last index 2 and is ignored.
        if (listBank == null || listBank!!.size <= 0) {
            return
        }

        if (postion > listBank!!.size - 1) {
            return
        }

        // The extras go onto the intent that started this activity, and setResult hands it back to
        // the caller with the selected bank under MyParms.PARAMS.
        val intent = intent
        val bundle = Bundle()
        bundle.putSerializable(MyParms.PARAMS, listBank!![postion])
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // All view work for the response, including the dialog and the adapter refresh, runs
        // inside runOnUiThread.
        runOnUiThread {
            try {
                finishLoad()

                if (action == MyParms.BANK_LIST) {
                    // A null body or a missing dataList becomes an empty string. Parsing then
                    // yields no list and the empty layout is shown, or it throws and the catch
                    // below handles it.
                    val aJson: Any = body?.getJSONArray("dataList") ?: ""
                    val listData = JSON.parseArray(aJson.toString(), BankBean::class.java)
                    if (listData != null && listData.size > 0) {
                        listBank?.clear()
                        listBank?.addAll(listData)
                        bankAdapter?.notifyDataSetChanged()
                    } else {
                        val emptyRl = findViewById<LinearLayout>(R.id.llEmtpy)
                        emptyRl.visibility = View.VISIBLE
                    }
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                finishLoad()
            }
        }
    }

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

    private fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        listBank?.clear()
    }
}
