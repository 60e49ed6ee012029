/*
 * Shows a centered, content-sized prompt whose message is a SpannableString, so styled spans in it
 * reach the screen, plus an optional extra tip line and up to two actions. onCreate inflates the
 * layout, fills the views, sizes the window and wires the clicks, in that order. The top action
 * reports code 1 and the bottom action code 2 to the listener, each with data1, and either one
 * closes the dialog.
 */
package com.evnovo.jxih.dialog.common

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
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
class TipCommonColorDialog(
    context: Context, var listener: OnDialogListener,var titile:String= "",var contextStr:SpannableString,var tipContent:String,var topBtnStr:String="",var isShowTop:Boolean = true,
    var bottomStr:String="",var isShowBottom:Boolean = true,var data1: Int = 1
) : BaseDialog(context, R.style.dialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_color_dialog_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        if(!TextUtils.isEmpty(titile)){
            findViewById<TextView>(R.id.tvTitle).text = titile
        }
        if(!TextUtils.isEmpty(contextStr)){
            findViewById<TextView>(R.id.tvContent).text = contextStr
        }
        // Unlike the title, the tip line is hidden when tipContent is empty and shown again
        // otherwise, so an empty tip takes up no space in the layout.
        if(TextUtils.isEmpty(tipContent)){
            findViewById<TextView>(R.id.tvTipContent).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvTipContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTipContent).text = tipContent
        }

        findViewById<Button>(R.id.topBtn).visibility = if (isShowTop || !TextUtils.isEmpty(topBtnStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(topBtnStr)){
            findViewById<Button>(R.id.topBtn).text = topBtnStr
        }
        // The bottom action is handled as a TextView here and in initListener; like the top one,
        // it shows when its flag is true or its label is non-empty.
        findViewById<TextView>(R.id.bottomBtn).visibility = if (isShowBottom || !TextUtils.isEmpty(bottomStr))  View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(bottomStr)){
            findViewById<TextView>(R.id.bottomBtn).text = bottomStr
        }
        
    }

    override fun initData() {
        val attributes = window?.attributes
        if (attributes != null) {
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.CENTER
        }
        // The edited attributes are assigned back to the window so that the wrap-content size and
        // centering take effect; touches outside the dialog then do not dismiss it.
        window?.attributes = attributes
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.topBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.bottomBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val vID = v?.id
        if (vID == R.id.topBtn) {
            listener?.onDialogListener(1,data1,null)
        }
        if (vID == R.id.bottomBtn) {
            listener?.onDialogListener(2,data1,null)
        }
        dismiss()
    }
}
