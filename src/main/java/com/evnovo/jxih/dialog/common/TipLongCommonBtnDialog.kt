/*
 * A modal dialog that is centered and sized to its content. It has a title, a message, left and
 * right buttons and an optional tip line, and it tells an OnDialogListener which button was
 * pressed before it closes. onCreate sets the layout and then calls initView, initData and
 * initListener in that order, so the click handlers are attached to views that already exist. The
 * button visibility rules and the callback codes follow the same pattern as the vertical dialog,
 * but data1 defaults to 20 here.
 */
package com.evnovo.jxih.dialog.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

class TipLongCommonBtnDialog(
    context: Context, var listener: OnDialogListener, var titile: String = "",
    var contextStr: String = "",
    var leftBtnStr: String = "",
    var isLeftShow: Boolean = true,
    var rightBtnStr: String = "",
    var isRightShow: Boolean = true,
    var tipStr: String = "",
    var data1: Int = 20
) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_long_commone_btn_dialog_view)
        initView()
        initData()
        initListener()
    }


    override fun initView() {
        if (!TextUtils.isEmpty(titile)) {
            findViewById<TextView>(R.id.tvTitle).text = titile
        }

        if (!TextUtils.isEmpty(contextStr)) {
            findViewById<TextView>(R.id.tvContent).text = contextStr
        }

        // The left button is hidden only when isLeftShow is false and leftBtnStr is empty; either
        // a true flag or a label is enough to show it.
        findViewById<Button>(R.id.leftBtn).visibility = if (isLeftShow || !TextUtils.isEmpty(leftBtnStr)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(leftBtnStr)) {
            findViewById<Button>(R.id.leftBtn).text = leftBtnStr
        }

        // The right button uses the same rule with isRightShow and rightBtnStr.
        findViewById<Button>(R.id.rightBtn).visibility =
            if (isRightShow || !TextUtils.isEmpty(rightBtnStr)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(rightBtnStr)) {
            findViewById<Button>(R.id.rightBtn).text = rightBtnStr
        }


        // The tip line is shown only when it has text; unlike the title and message, it is removed
        // with GONE when empty, so no blank row is left.
        if (!TextUtils.isEmpty(tipStr)) {
            findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTip).text = tipStr
        } else {
            findViewById<TextView>(R.id.tvTip).visibility = View.GONE
        }

    }

    override fun initData() {
        val dialogWindow = window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes // 获取对话框当前的参数值
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT // 宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        lp?.gravity = Gravity.CENTER

        // The window applies the changed width, height and gravity only once the parameters are
        // assigned back to it.
        dialogWindow?.attributes = lp

        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.leftBtn).setOnClickListener(this)
        findViewById<Button>(R.id.rightBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The left button reports 1 and the right button reports 2, each with data1 and a null
        // third argument.
        when (v?.id) {
            R.id.leftBtn -> {
                listener.onDialogListener(1, data1, null)
            }
            R.id.rightBtn -> {
                listener.onDialogListener(2, data1, null)
            }
        }
        // The dialog closes after the callback, whichever button was pressed.
        dismiss()
    }

}
