/*
 * Shows a list of divisions loaded from the server and lets the user bind their account to one of
 * them, once. The division list request feeds listSys, which the adapter draws. Taps come back
 * through onAdapterViewClick to mark a single selection. The bind button opens a confirmation
 * dialog, whose callback sends the bind request. Both requests report back through the same
 * success and failure callbacks, keyed by action, and a successful bind closes the screen after a
 * short countdown.
 */
package com.evnovo.jxih.activity.common

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.ChooseSystemAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.SystemBean
import com.evnovo.jxih.dialog.common.TipLongCommonBtnDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_choose_system_view.*

class ChooseSystemActivity : BaseActivity(), View.OnClickListener, onRequestResultListener, onAdapterAnyListener,
    OnDialogListener {
    var isSelected = false
    // Shares listSys with the activity, so any change to the list must be followed by
    // notifyDataSetChanged.
    var systemAdapter: ChooseSystemAdapter? = null
    var listSys = ArrayList<SystemBean>()
    var downTime: Disposable? = null
    // Holds -1 while the account is not yet bound; any other value is the bound division and locks
    // the selection.
    var divisionId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_system_view)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun requestData(isShow: Boolean) {
        // MyParms.maps is shared, so parameters are added, posted and then cleared, which keeps
        // keys from carrying over into the next request.
        MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.DIVISION_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        // The loading dialog opens after the request is posted and is dismissed by finishLoad in
        // every result callback.
        if (isShow) {
            showLoadDialog()
        }
    }

    override fun initView() {
        tvTitle.text = "选择所属系"
        divisionId = intent.getIntExtra(MyParms.PARAMS, -1)
        // Both branches start with the button greyed out and disabled; they differ only in the
        // label, and only a tap on an item can enable it.
        if (divisionId != -1) {
            tvBinder.text = "您已绑定所属系"
            tvBinder.background = ContextCompat.getDrawable(applicationContext,R.drawable.hui_da_10_circle_shape_bg)
            tvBinder.isEnabled = false
        } else {
            tvBinder.text = "确认绑定"
            tvBinder.background = ContextCompat.getDrawable(applicationContext,R.drawable.hui_da_10_circle_shape_bg)
            tvBinder.isEnabled = false
        }
    }


    override fun initData() {
        // The activity registers as the adapter's click listener, so item taps arrive in
        // onAdapterViewClick.
        systemAdapter = ChooseSystemAdapter(this, listSys).apply {
            this!!.setAdapterClickListener(this@ChooseSystemActivity)
        }
        val manager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rvList.layoutManager = manager
        rvList.adapter = systemAdapter
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        tvBinder.setOnClickListener(this)
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        // Selection is allowed only while unbound. Each bean is set true only at the tapped index,
        // so exactly one item is selected; tapping index 2 of four items leaves only index 2
        // marked.
        if (divisionId == -1) {
            listSys.forEachIndexed { index, systemBean ->
                systemBean.isSelected = postion == index
            }

            systemAdapter?.notifyDataSetChanged()

            tvBinder.text = "确认绑定"
            tvBinder.background = ContextCompat.getDrawable(applicationContext,R.drawable.red_eb_to_light_red_ten_cricle_shape)
            tvBinder.isEnabled = true
        }
    }

    // The activity is handed to the dialog as its listener; only position 2 sends the bind
    // request.
    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
        when (position) {
            2 -> {
                try {
                    //绑定所属系
                    val list = listSys.filter { it.isSelected }
                    // Takes the first selected bean. If none is selected, list[0] throws and the
                    // catch just prints it, so nothing is posted.
                    MyParms.maps.put("customerNo", SPUtils.spUtils.get(applicationContext, "userId", ""))
                    MyParms.maps.put("divisionId", list[0].divisionId)
                    MyParms.maps.put("sessionContext", PublicTools.tools.getMap(applicationContext))
                    HttpRequest.getHttpRequest().postJsonRequest(
                        this,
                        MyParms.BLIND_DIVISION,
                        MyParms.maps,
                        this@ChooseSystemActivity
                    )
                    MyParms.maps.clear()
                    showLoadDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                //返回
                finish()
            }

            R.id.tvBinder -> {
                //绑定
                val list = listSys.filter { it.isSelected }
                if (list.isEmpty()) {
                    Toast.makeText(applicationContext, "请选择一个系", Toast.LENGTH_SHORT).show()
                } else {

                    TipLongCommonBtnDialog(
                        this,
                        this@ChooseSystemActivity,
                        "温馨提示",
                        String.format("您已选择: %s", list[0].name),
                        "稍后绑定",
                        false,
                        "确认绑定",
                        false,
                        "*所属系一旦绑定不可修改，您是否确认绑定？",
                        1
                    ).show()
                }
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        // Work is wrapped in runOnUiThread so the views and the adapter are touched on the main
        // thread.
        runOnUiThread {
            finishLoad()
            when (action) {
                MyParms.DIVISION_LIST -> {
                    //所属系列表
                    val array = body?.getJSONArray("data").toString()
                    val listString = JSON.parseArray(array, SystemBean::class.java)
                    // The list is cleared before refilling, so a repeated load does not duplicate
                    // entries and an empty response leaves an empty list.
                    listSys.clear()
                    if (listString != null && listString.size > 0) {
                        listSys.addAll(listString)
                        // When already bound, the matching division is marked; a divisionId of 7
                        // marks only the bean whose divisionId is 7.
                        if (divisionId != -1) {
                            listSys.forEachIndexed { index, sb ->
                                sb.isSelected = sb.divisionId == divisionId
                            }
                        }
                    }

                    systemAdapter?.notifyDataSetChanged()
                }

                MyParms.BLIND_DIVISION -> {
                    //绑定系
                    Toast.makeText(applicationContext, "绑定成功", Toast.LENGTH_SHORT).show()
                    // Storing the bound id makes onAdapterViewClick ignore later taps; if no bean
                    // is selected, the old value is kept.
                    divisionId = listSys.firstOrNull { it.isSelected }?.divisionId ?: divisionId
                    tvBinder.text = "您已绑定所属系"
                    tvBinder.background = ContextCompat.getDrawable(applicationContext,R.drawable.hui_da_10_circle_shape_bg)
                    tvBinder.isEnabled = false
                    // Emits 0, 1 and 2 at zero, one and two seconds and then completes, so the
                    // screen finishes about two seconds after success. The Disposable is kept so
                    // onDestroy can stop it.
                    downTime = Flowable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS).observeOn(
                        AndroidSchedulers.mainThread()
                    ).doOnNext {}.doOnComplete {
                        finish()
                    }.subscribe()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // Shows the server's error text, or an empty toast when none is given.
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    // Only dismisses the loading dialog; the user sees no message.
    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
        }
    }

    fun finishLoad() {
        disLoadDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        listSys.clear()
        // Disposing the countdown stops finish from being called on an activity that is already
        // being destroyed.
        downTime?.dispose()
    }
}
