/*
 * Shows a centered, content-sized prompt with a title, a message and up to two buttons, and tells
 * an OnDialogListener which button was tapped. onCreate inflates the layout, then fills the views,
 * sizes the window and wires both clicks. Labels and flags are read only at that point, so
 * changing them later does not update an open dialog.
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
class TipCommonBtnDialog(
    context: Context, var listener: OnDialogListener,var titile:String= "",var contextStr:String="",var leftBtnStr:String="",var isLeftShow:Boolean = true,
    var rightBtnStr:String="",var isRightShow:Boolean = true,var data1: Int = 20
) : BaseDialog(context, R.style.dialog), View.OnClickListener {


    /**
     * setContentView has to run first, since each later step looks up views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_commone_btn_dialog_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // An empty title or message keeps whatever text the layout already holds.
        if(!TextUtils.isEmpty(titile)){
            findViewById<TextView>(R.id.tvTitle).text = titile
        }
        if(!TextUtils.isEmpty(contextStr)){
            findViewById<TextView>(R.id.tvContent).text = contextStr
        }
        // A button is shown if its flag is true or it has a label: isLeftShow=false with
        // leftBtnStr "" hides it, but isLeftShow=false with leftBtnStr "OK" still shows it.
        findViewById<Button>(R.id.leftBtn).visibility = if (isLeftShow || !TextUtils.isEmpty(leftBtnStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(leftBtnStr)){
            findViewById<Button>(R.id.leftBtn).text = leftBtnStr
        }
        findViewById<Button>(R.id.rightBtn).visibility = if (isRightShow || !TextUtils.isEmpty(rightBtnStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(rightBtnStr)){
            findViewById<Button>(R.id.rightBtn).text = rightBtnStr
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
        findViewById<Button>(R.id.leftBtn).setOnClickListener(this)
        findViewById<Button>(R.id.rightBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val vID = v?.id
        // The left button reports code 1 and the right button code 2, each passing data1
        // unchanged; the dialog closes after either one.
        if (vID == R.id.leftBtn) {
            listener?.onDialogListener(1,data1,null)
        }
        if (vID == R.id.rightBtn) {
            listener?.onDialogListener(2,data1,null)
        }
        dismiss()
    }
}
