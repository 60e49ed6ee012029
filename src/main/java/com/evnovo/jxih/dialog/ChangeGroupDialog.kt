/*
 * Lets the user move a team record into one group and submits that choice. onCreate builds the
 * adapter over groupMemList before reqeustData posts GET_GROUP_LIST for teamNo. The response fills
 * that list and flags the row whose groupNo matches the current one. A row tap marks just that row
 * as chosen, and the confirm button posts JOIN_GROUP with recordId and the chosen groupNo. On
 * success the listener gets code 1 with data1 and the dialog closes. Every network callback
 * switches to the UI thread and hides the shared loading dialog; request parameters go through the
 * shared MyParms.maps, which is cleared right after each post.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.team.ChangeGroupAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.team.GroupMemBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.lzy.okgo.utils.HttpUtils
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest

class ChangeGroupDialog(context: Context,
                        var listener: OnDialogListener,
                        var teamNo: String,
                        var recordId: String,
                        var groupNo: String = "",
                        var groupMaxNum: Int = 30,
                        var data1: Int = 20) : BaseDialog(context, R.style.dialog), View.OnClickListener, onAdapterAnyListener, onRequestResultListener {

    /**
     * The adapter gets this same list, so addAll followed by notifyDataSetChanged refreshes the
     * rows; dismiss empties it.
     */
    var groupMemList = ArrayList<GroupMemBean>()
    var changeGroupAdapter: ChangeGroupAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_group_view)
        initView()
        initData()
        initListener()
        // The fetch runs after initData so the adapter already exists when the group list arrives.
        reqeustData()
    }

    override fun initView() {
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER
        }
        window?.attributes = params
    }

    override fun initData() {
        changeGroupAdapter = ChangeGroupAdapter(context, groupMemList, groupMaxNum)
        changeGroupAdapter!!.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        val recyclerView: RecyclerView = findViewById(R.id.rvList)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = changeGroupAdapter
    }

    /**
     * Keeps a single selection: tapping position 2 in a four-row list sets isClick true for index
     * 2 and false for indexes 0, 1 and 3.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            groupMemList.forEachIndexed { index, groupMemBean ->
                groupMemList[index].isClick = (postion == index)
            }
            changeGroupAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.cancelBtn).setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancelBtn -> {
                dismiss()
            }
            R.id.sureBtn -> {
                // Under single selection at most one row matches; with none chosen nothing is sent
                // and the dialog stays open.
                val groupMemBeans = groupMemList.filter {
                    return@filter it.isClick
                }
                if (groupMemBeans.isNotEmpty()) {
                    MyParms.maps["recordId"] = recordId
                    MyParms.maps["groupNo"] = groupMemBeans[0].groupNo
                    MyParms.maps["sessionContext"] = PublicTools.tools.getMap(context.applicationContext)
                    HttpRequest.httpRequest.postJsonRequest(context, MyParms.JOIN_GROUP, MyParms.maps, this)
                    // Cleared right after the post so the next request does not carry these keys.
                    MyParms.maps.clear()
                    showLoadDialog()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        HttpUtils.runOnUiThread {
            try {
                disLoadDialog()
                // The action string tells which of the two requests this response answers.
                if (action.equals(MyParms.JOIN_GROUP)) {
                    Toast.makeText(context.applicationContext, "操作成功", Toast.LENGTH_SHORT).show()
                    listener.onDialogListener(1, data1, null)
                    dismiss()
                } else if (action.equals(MyParms.GET_GROUP_LIST)) {
                    // A missing body or dataList becomes an empty string before parsing.
                    val dataList = body?.getJSONArray("dataList") ?: ""
                    val groupList = JSON.parseArray(dataList.toString(), GroupMemBean::class.java)
                    // A null or empty group list shows a toast asking the user to create a group
                    // first.
                    if (groupList != null && groupList.size > 0) {
                        groupMemList.addAll(groupList)
                        // Rows whose groupNo equals the current groupNo get setHui(1) and all
                        // others setHui(0); with groupNo "G2", only rows with groupNo "G2" get 1.
                        groupMemList.forEachIndexed { index, groupMemBean ->
                            if (groupMemBean.groupNo == groupNo) {
                                groupMemBean.setHui(1)
                            } else {
                                groupMemBean.setHui(0)
                            }
                        }
                        changeGroupAdapter?.notifyDataSetChanged()
                    } else {
                        Toast.makeText(context.applicationContext, "请先创建小组，在进行分组", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null error still hides the loader and shows an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        HttpUtils.runOnUiThread {
            disLoadDialog()
            Toast.makeText(context.applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same handling as requestFailureData, but the message is never null.
     */
    override fun requestFault(action: String, mistake: String) {
        HttpUtils.runOnUiThread {
            disLoadDialog()
            Toast.makeText(context.applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Created on first use and reused by both requests.
     */
    private var loadDialog: LoadingDialog? = null

    fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(context)
        }
        // Skips show when the loader is already visible, so back-to-back requests do not stack it.
        if (loadDialog != null && !loadDialog!!.isShowing) {
            loadDialog?.show()
        }
    }

    fun disLoadDialog() {
        if (loadDialog != null && loadDialog!!.isShowing) {
            loadDialog?.dismiss()
        }
    }

    private fun reqeustData() {
        MyParms.maps["teamNo"] = teamNo
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(context.applicationContext)
        HttpRequest.httpRequest.postJsonRequest(context, MyParms.GET_GROUP_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        showLoadDialog()
    }

    /**
     * Runs on every close, including the one after a successful join, so the list is always
     * emptied when the dialog goes away.
     */
    override fun dismiss() {
        super.dismiss()
        groupMemList?.clear()
    }
}
