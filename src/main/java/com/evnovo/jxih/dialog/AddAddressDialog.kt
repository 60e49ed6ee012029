/*
 * Presents an address-entry popup whose region field hands control back to the listener, which
 * receives (0, 4, null). Unlike the other dialogs here, a click does not dismiss by default. Only
 * the cancel button closes it, so after a region tap the dialog is still showing.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

/**
 * 添加地址
 */
class AddAddressDialog(context: Context, var listener: OnDialogListener, var title: String = "", var content: String = "", var leftStr: String = "", var rightStr: String = "", var gravity: Int = Gravity.LEFT): BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_address_tip_view)
        initView()
        initData()
        initListener()
    }


    override fun initView() {

    }

    override fun initData() {
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        // Outside taps are ignored, so the dialog cannot be closed by touching the dimmed area
        // around it.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.cancelBtn).setOnClickListener(this)
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegion).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // No dismiss follows this callback, so the dialog stays open while the listener
            // handles the region choice.
            R.id.tvRegion -> {
                //选择地址
                listener.onDialogListener(0, 4, null)
            }
            R.id.sureBtn -> {
                //确定
            }
            R.id.cancelBtn -> {
                //取消
                dismiss()
            }
        }
    }
}
