/*
 * Builds a configurable centred dialog whose title, body and two button labels all default to
 * empty strings. An empty string leaves the layout's own text in place, and the two flags can hide
 * either button. onCreate inflates the layout, then applies the texts, sizes the window and wires
 * the buttons. The top button reports 1 and data1 to the listener, and every click closes the
 * dialog.
 */
package com.evnovo.jxih.dialog.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_live_dialog_view.*

/**
 * Describe:直播间倒计时dialog
 */
class LiveDialog(context: Context,var listener: OnDialogListener,var titile:String="",var contextStr:String="",var topBtnStr:String="",var isShowTop:Boolean=true,var bottomBtnStr:String="",var isShowBottom:Boolean=true,var data1:Int=20) :BaseDialog(context,R.style.dialog),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_dialog_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // titile is only applied when non-empty, so the default "" keeps whatever title the layout
        // defines.
        if(!TextUtils.isEmpty(titile)){
            tvTitle.text = titile
        }

        if(!TextUtils.isEmpty(contextStr)){
            tvContent.text = contextStr
        }

        // Visibility and label are set separately, so a hidden button still gets its text when one
        // is given.
        topBtn.visibility = if(isShowTop) View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(topBtnStr)){
            topBtn.text = topBtnStr
        }

        tvBottomBtn.visibility = if(isShowBottom) View.VISIBLE else View.GONE
        if(!TextUtils.isEmpty(bottomBtnStr)){
            tvBottomBtn.text = bottomBtnStr
        }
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
        // Touches outside are ignored, so only a button or the back key closes the dialog.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        topBtn.setOnClickListener(this)
        tvBottomBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.topBtn->{
                // With the defaults, a tap on the top button calls onDialogListener(1, 20, null).
                listener.onDialogListener(1,data1,null)
            }
            R.id.tvBottomBtn->{

            }
            else->{

            }
        }
        // This runs for every id, so the bottom button closes the dialog without calling the
        // listener.
        dismiss()
    }
}
