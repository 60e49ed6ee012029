/*
 * Asks the user to add an address in a centered popup. The add button notifies the listener with
 * (6, null, null), while cancel sends nothing, and either button then closes the dialog.
 * initListener runs after setContentView so that findViewById can find both buttons.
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
 * 添加地址提示
 */
class AddAddrDialog(context: Context, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_addr_view)
        initData()
        initListener()
    }

    override fun initData() {
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // This second gravity assignment overwrites the BOTTOM set above, so the window ends up
        // centered.
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.addBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.addBtn -> {
                //添加地址
                listener.onDialogListener(6, null, null)
            }
            R.id.cancelBtn -> {
                //取消
            }
        }
        // Both branches share this call, so cancel closes the dialog without any callback.
        dismiss()
    }
}
