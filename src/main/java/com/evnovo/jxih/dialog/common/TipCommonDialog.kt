/*
 * Shows a centered, content-sized prompt with a title, a message, a top button and a bottom tvTip
 * text that also acts as a second action. onCreate inflates the layout, then fills the views,
 * sizes the window and wires the clicks. A tap on either action tells the listener which one was
 * chosen and then closes the dialog.
 */
package com.evnovo.jxih.dialog.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

/**
 * 通用提示弹框
 *
 */
class TipCommonDialog(
    context: Context, var listener: OnDialogListener,var titile:String= "",var contextStr:String="",var topBtnStr:String="",var isShowTop:Boolean = true,
    var bottomStr:String="",var isShowBottom:Boolean = true,var data1: Int = 20
) : BaseDialog(context, R.style.dialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_commone_dialog_view)
        initView()
        initData()
        initListener()
    }

    /**
     * The title and message are set only when non-empty; otherwise the layout's own text stays.
     */
    override fun initView() {
        if(!TextUtils.isEmpty(titile)){
            findViewById<TextView>(R.id.tvTitle).text = titile
        }
        if(!TextUtils.isEmpty(contextStr)){
            findViewById<TextView>(R.id.tvContent).text = contextStr
        }
        findViewById<Button>(R.id.topBtn).visibility = if (isShowTop || !TextUtils.isEmpty(topBtnStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(topBtnStr)){
            findViewById<Button>(R.id.topBtn).text = topBtnStr
        }
        // tvTip shows when isShowBottom is true or bottomStr is non-empty; with isShowBottom=false
        // and bottomStr "" it is GONE and cannot be tapped.
        findViewById<TextView>(R.id.tvTip).visibility = if (isShowBottom || !TextUtils.isEmpty(bottomStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(bottomStr)){
            findViewById<TextView>(R.id.tvTip).text = bottomStr
        }
    }

    override fun initData() {
        val attributes = window?.attributes
        if (attributes != null) {
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
        }
        window?.attributes = attributes
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.topBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTip).setOnClickListener(this)
    }

    /**
     * The top button reports code 1 and tvTip code 2, both with data1 as given (20 by default);
     * dismiss runs after the checks whichever view was tapped.
     */
    override fun onClick(v: View?) {
        val vID = v?.id
        if (vID == R.id.topBtn) {
            listener?.onDialogListener(1,data1,null)
        }
        if (vID == R.id.tvTip) {
            listener?.onDialogListener(2,data1,null)
        }
        dismiss()
    }
}
