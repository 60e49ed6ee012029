/*
 * Shows the user's saved addresses in a pull-to-refresh list loaded from the server, and lets the
 * user add, edit or delete them, or pick one to hand back to the caller. onCreate builds the list
 * and adapter, then sends the list request. requestSuccess, run on the UI thread, either refills
 * the shared list or removes the deleted row, and switches between the list and the empty layout.
 * Adding and editing open AddOrEditAddressActivity with request code 666, and its OK result
 * reloads the list. Deleting records the row in etPosition, shows DelDialog, and that dialog's
 * listener sends the delete request.
 */
package com.evnovo.jxih.activity.other

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.AddressAdapter
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.bean.AddressBean
import com.evnovo.jxih.dialog.DelDialog
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.RecycleViewDivider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import com.calvato.mylibrary.tools.SPUtils
import kotlinx.android.synthetic.main.activity_address_manager_view.*

import java.util.LinkedList

/**
 * 功能介绍：地址管理列表
 */
class AddressManagerActivity : BaseActivity(), View.OnClickListener, onAdapterAnyListener,
    onRequestResultListener, OnRefreshListener {

    /**
     * The adapter holds this same list instance, so rows change by mutating it in place and then
     * notifying the adapter.
     */
    var addressList: LinkedList<AddressBean>? = null
    var addressAdapter: AddressAdapter? = null
    /**
     * Index of the row waiting for deletion, or -1 for none; the dialog callback reads it because
     * it is not passed the row.
     */
    var etPosition: Int = -1
    var typeVa = 1 //1:默认查看地址列表 2：点击地址，并返回所选地址
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager_view)
        initView()
        initListener()
        // initData has to run before requestData because the response handler fills the list
        // created there.
        initData()
        requestData()
    }

    override fun initView() {
        tvTitle.text = "地址管理"

    }

    override fun initData() {
        // Without the extra the screen stays in view mode (1), so tapping a row returns nothing.
        typeVa = intent.getIntExtra(MyParms.PARAMS, 1)
        addressList = LinkedList()

        // The recycle_anim animation is wrapped as a layout animation, so each row animates in as
        // the list lays out.
        val animation: LayoutAnimationController =
            AnimationUtils.loadAnimation(this, R.anim.recycle_anim).run {
                LayoutAnimationController(this)
            }
        // The same list is passed without copying, so later clear, addAll and removeAt calls show
        // up after a notify.
        addressAdapter = AddressAdapter(this, addressList!!)
        addressAdapter!!.setAdapterClickListener(this)
        rvList.run {
            layoutAnimation = animation
            layoutManager = LinearLayoutManager(this@AddressManagerActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            addItemDecoration(
                RecycleViewDivider(
                    this.context,
                    LinearLayoutManager.VERTICAL, 0,
                    resources.getColor(R.color.white)
                )
            )
            adapter = addressAdapter
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        addBtn.setOnClickListener(this)
        sRefresh.setOnRefreshListener(this)
    }

    override fun requestData(isShow: Boolean) {
        // Falls back to an empty string when no userId is stored.
        val userId = SPUtils.spUtils[this, "userId", ""] as String
        // The parameters go through the shared MyParms.maps, which is cleared right after posting
        // so that the next request starts empty.
        MyParms.maps["customerNo"] = userId
        MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
        HttpRequest.httpRequest.postJsonRequest(this, MyParms.ADDRESS_LIST, MyParms.maps, this)
        MyParms.maps.clear()
        // Pull-to-refresh passes false, so only the refresh indicator shows and not the loading
        // dialog as well.
        if (isShow) showLoadDialog()
    }

    /**
     * A failed cast of data1 or a bad row index is caught below and only printed.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        //data1:1:编辑地址 2：删除地址 3：点击地址
        try {
            val position = data1 as Int
            when(position){
                1->{
                    val bean = addressList?.get(postion)
                    val bundle = Bundle().run {
                        putParcelable(MyParms.PARAMS, bean)
                        this
                    }
                    var intent = Intent(this, AddOrEditAddressActivity::class.java).apply {
                        putExtras(bundle)
                    }
                    // Request code 666 is checked in onActivityResult to reload the list after
                    // saving.
                    startActivityForResult(intent, 666)
                }
                2->{
                    // The row index is kept because the dialog callback does not receive it.
                    etPosition = postion
                    DelDialog(this,listener).show()
                }
                3->{
                    if (typeVa == 2){
                        // Reuses the launching intent, adds the chosen bean under PARAMS_OTHER and
                        // returns it with RESULT_OK.
                        var intent = this.intent.apply {
                            val bundle = Bundle().apply {
                                putParcelable(MyParms.PARAMS_OTHER, addressList?.get(postion))
                            }
                            putExtras(bundle)
                        }
                        setResult(RESULT_OK,intent)
                        finish()
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.addBtn -> {
                var intent = Intent(this, AddOrEditAddressActivity::class.java)
                startActivityForResult(intent, 666)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the editor, leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 666) {
            requestData()
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishRefreshOrDialo()
            // Posts "refresh" on the "type" channel after every successful request, whether a list
            // load or a delete.
            LiveEventBus.get("type", String::class.java).post("refresh")

            when (action) {
                MyParms.ADDRESS_DELETE -> {
                    // Removes only a valid index: with 3 rows, 0 to 2 pass, and -1 (nothing
                    // pending) is skipped.
                    if (etPosition >= 0 && etPosition <= (addressList?.size ?: 0) - 1) {
                        addressList?.removeAt(etPosition)
                        addressAdapter?.notifyItemRemoved(etPosition)
                        etPosition = -1
                        if (addressList != null && addressList!!.size > 0) {
                            llEmptyLay.visibility = View.GONE
                            rvList.visibility = View.VISIBLE
                        } else {
                            llEmptyLay.visibility = View.VISIBLE
                            rvList.visibility = View.GONE
                        }

                        addressAdapter?.notifyDataSetChanged()
                    }
                }
                MyParms.ADDRESS_LIST -> {
                    // The dataList array is turned back into JSON text and parsed into AddressBean
                    // objects by fastjson.
                    val dataList = body?.getJSONArray("dataList").toString()
                    val beans = JSON.parseArray(dataList, AddressBean::class.java)

                    if (beans != null && beans.size > 0) {
                        llEmptyLay.visibility = View.GONE
                        rvList.visibility = View.VISIBLE

                        // Replaces the contents instead of appending, so each reload does not
                        // duplicate rows.
                        addressList?.clear()
                        addressList?.addAll(beans)
                        addressAdapter?.notifyDataSetChanged()
                    } else {
                        // When nothing comes back, the old entries stay in addressList and only
                        // the visibility changes.
                        llEmptyLay.visibility = View.VISIBLE
                        rvList.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Like requestFault below, it stops both loading indicators, then shows the message; a null
     * error gives an empty toast.
     */
    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishRefreshOrDialo()
            Toast.makeText(applicationContext, error ?: "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishRefreshOrDialo()
            Toast.makeText(applicationContext, mistake, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops the refresh animation and the loading dialog together, whichever one was started.
     */
    private fun finishRefreshOrDialo() {
        sRefresh.finishRefresh()
        disLoadDialog()
    }

    private val listener = object : OnDialogListener {
        override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {
            // Only code 1 sends the delete request; other codes do nothing.
            when (position) {
                1 -> {
                    try {
                        if (addressList != null) {
                            if (addressList!!.size > 0
                                && etPosition <= (addressList!!.size - 1)
                            ) {
                                // Uses the addressNo of the pending row, or an empty string if it
                                // is null.
                                MyParms.maps["addressNo"] = addressList?.get(etPosition)?.addressNo ?: ""
                                MyParms.maps["sessionContext"] = PublicTools.tools.getMap(applicationContext)
                                HttpRequest.httpRequest.postJsonRequest(
                                    this@AddressManagerActivity,
                                    MyParms.ADDRESS_DELETE,
                                    MyParms.maps,
                                    this@AddressManagerActivity
                                )
                                MyParms.maps.clear()
                            }
                        }
                        showLoadDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the list and nulls the field, so later callbacks skip the list work through their
        // ?. calls.
        if (addressList != null) {
            addressList!!.clear()
            addressList = null
        }
    }
}
