/*
 * Opens a full-width address picker at the bottom of the screen and reports taps to an
 * OnDialogListener, using the second argument as an action code. Tapping "add" sends code 2 with
 * position 0, and tapping a list row sends code 3 with that row's position; neither closes the
 * dialog. onCreate builds the list in initData before initView sizes the window, and only the
 * close icon dismisses the dialog from here.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.AddressSamllAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 选择地址弹窗
 */
class ChooseAddrDialog : BaseDialog, View.OnClickListener, onAdapterAnyListener {

    var listener: OnDialogListener
    /**
     * The adapter is created with only a context, so the rows it shows come from the adapter
     * itself.
     */
    var addressSamllAdapter: AddressSamllAdapter? = null
    constructor(context: Context,  listener: OnDialogListener) : super(context, R.style.ActionSheetDialogStyle) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_address_view)
        initData()
        initView()
        initListener()
    }

    override fun initView() {
        val attr = window?.attributes
        // Bottom gravity, full width and wrap-content height make the window behave as a sheet; it
        // uses the ActionSheetDialogStyle theme.
        attr?.gravity = Gravity.BOTTOM
        attr?.width = WindowManager.LayoutParams.MATCH_PARENT
        attr?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attr
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        addressSamllAdapter = AddressSamllAdapter(context)
        // Routes row taps back to onAdapterViewClick.
        addressSamllAdapter?.setAdapterClickListener(this)
        findViewById<RecyclerView>(R.id.rvList)?.apply {
            var linearLayoutManager = LinearLayoutManager(this@ChooseAddrDialog.context)
            linearLayoutManager.orientation = OrientationHelper.VERTICAL
            layoutManager = linearLayoutManager
            adapter = addressSamllAdapter
        }

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvAdd).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.ivClose -> {
                dismiss()
            }
            R.id.tvAdd -> {
                // Code 2 asks the caller to add an address. The position is fixed at 0 and the
                // dialog stays open.
                listener?.onDialogListener(0,2,null)
            }
        }
    }

    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {

        // Code 3 passes the tapped row's position. The data arguments from the adapter are
        // ignored, and closing the dialog is left to the caller.
        listener?.onDialogListener(postion,3,null)

    }
}
