/*
 * A modal dialog that is centered and sized to its content. It shows a title, a message and two
 * buttons, top and bottom, and tells an OnDialogListener which button was pressed before it
 * closes. onCreate sets the layout and then calls three steps in order. initView fills in the
 * texts and sets which buttons show, initData sizes and places the window, and initListener
 * connects both buttons to onClick. The constructor values are read only in onCreate, so changing
 * them afterwards does not update a dialog that is already shown.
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

class TipCommonVerticalDialog(
    context: Context, var listener: OnDialogListener, var titile: String = "",
    var contextStr: String = "",
    var topBtnStr: String = "",
    var isShowTop: Boolean = true,
    var bottomStr: String = "",
    var isShowBottom: Boolean = true,
    var data1: Int = 1
) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_commone_vertical_view)
        initView()
        initData()
        initListener()
    }


    override fun initView() {
        // An empty title skips this assignment, so the TextView keeps whatever text the layout
        // gives it; the same applies to the message below.
        if (!TextUtils.isEmpty(titile)) {
            findViewById<TextView>(R.id.tvTitle).text = titile
        }

        if (!TextUtils.isEmpty(contextStr)) {
            findViewById<TextView>(R.id.tvContent).text = contextStr
        }

        // A button shows when asked to or when given a label; GONE also removes its space.
        findViewById<Button>(R.id.topBtn).visibility = if (isShowTop || !TextUtils.isEmpty(topBtnStr)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(topBtnStr)) {
            findViewById<Button>(R.id.topBtn).text = topBtnStr
        }

        // The bottom button follows the same rule as the top one: with isShowBottom false and
        // bottomStr empty it is hidden, but a non-empty label still makes it visible.
        findViewById<TextView>(R.id.bottomBtn).visibility =
            if (isShowBottom || !TextUtils.isEmpty(bottomStr)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(bottomStr)) {
            findViewById<TextView>(R.id.bottomBtn).text = bottomStr
        }

    }

    override fun initData() {
        val dialogWindow = window
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes // 获取对话框当前的参数值
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT // 宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        lp?.gravity = Gravity.CENTER

        // The edited parameters are assigned back to the window so that it applies the new size
        // and gravity.
        dialogWindow?.attributes = lp

        // A tap outside the dialog does not dismiss it, so the user has to pick a button.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.topBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.bottomBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The top button reports 1 and the bottom button reports 2; data1 is passed through
        // unchanged and the third argument is always null.
        when (v?.id) {
            R.id.topBtn -> {
                listener.onDialogListener(1, data1, null)
            }
            R.id.bottomBtn -> {
                listener.onDialogListener(2, data1, null)
            }
        }
        // The dialog closes after the listener returns, for any click that reaches this method.
        dismiss()
    }

}
