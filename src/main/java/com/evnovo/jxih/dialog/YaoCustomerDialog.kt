/*
 * Asks whether to phone customer service in a centred, content-sized dialog that a touch outside
 * can close. onCreate inflates the layout, then sizes the window and wires three views. Confirm
 * reports 1 to the listener and cancel reports 2, with both extra arguments null. The close view
 * reports nothing, and any click closes the dialog.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_yao_customer_view.*

/**
 * Describe:是否电话联系客服
 */
class YaoCustomerDialog(context: Context, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yao_customer_view)
        initData()
        initListener()
    }

    override fun initData() {
        //设置布局的各种属性
        val params = window?.attributes
        params?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        window?.attributes = params
        // A touch outside closes the dialog without calling the listener, as the close view also
        // does.
        setCanceledOnTouchOutside(true)
    }

    override fun initListener() {
        llClose.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
        sureBtn.setOnClickListener(this)
    }

    // Each branch reports before the shared dismiss at the end, so the listener always runs while
    // the dialog is still showing.
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llClose->{

            }
            R.id.cancelBtn->{
                listener?.let {
                    it.onDialogListener(2,null,null)
                }
            }
            R.id.sureBtn->{
                listener?.let {
                    it.onDialogListener(1,null,null)
                }
            }
            else->{

            }
        }
        dismiss()
    }
}
