/*
 * Confirms a bind action in a centered popup. The bind button reports (1, null, null) to the
 * listener, the cancel text reports nothing, and either one then closes the dialog. initListener
 * runs after setContentView so that findViewById finds both buttons.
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

class BindDisDialog(context: Context, var listener: OnDialogListener): BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_dis_view)
        initData()
        initListener()
    }

    override fun initData() {
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        // Outside taps are ignored, so tapping the area around the popup does not close it.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.bindBtn -> {
                //绑定
                listener.onDialogListener(1, null, null)
            }
            R.id.cancelBtn -> {
                //取消
            }
        }
        // This runs for both buttons, after the callback in the bind case, so the listener is
        // called while the dialog is still showing.
        dismiss()
    }
}
