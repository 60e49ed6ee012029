/*
 * Builds a one-button message dialog from optional strings. onCreate fills the title, tip and
 * button label, then centers the window and wires the button. A press of the button reports code 1
 * to the OnDialogListener and then closes the dialog. Touches outside the window do not close it.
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

//单选框
class SingleDialog : BaseDialog, View.OnClickListener {
    var listener: OnDialogListener
    var titile = ""
    var contextStr = ""
    var tip = ""
    /**
     * When false, initView hides the tip view even if tip has text. When true, the tip view is
     * made visible only if tip is non-blank; otherwise the layout's default visibility stays.
     */
    var isShowTip=true
    var btn = ""

    constructor(
        context: Context, listener: OnDialogListener, titile: String = "",contextStr:String = "", tip: String = "",isShowTip:Boolean = true,
        btn: String = ""
    ) : super(context, R.style.dialog) {
        this.listener = listener
        this.titile = titile
        this.contextStr=contextStr
        this.tip = tip
        this.isShowTip=isShowTip
        this.btn = btn
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_single_view)
        initView()
        initData()
        initListener()
    }

    /**
     * Each text is applied only when it is non-blank, so the empty defaults keep whatever the
     * layout defines for that view.
     */
    override fun initView() {
        if (titile != null && !titile.isBlank() && titile.length > 0) {
            findViewById<TextView>(R.id.tvTitle).text = titile
        }
        if (contextStr != null && !contextStr.isBlank() && contextStr.length > 0) {
            findViewById<TextView>(R.id.tvTitle).text = contextStr
        }
        if(isShowTip){
            if (tip != null && !tip.isBlank() && tip.length > 0) {
                findViewById<TextView>(R.id.tvTip).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tvTip).text = tip
            }
        }else{
            findViewById<TextView>(R.id.tvTip).visibility=View.GONE
        }
        if (btn != null && !btn.isBlank() && btn.length > 0) {
            findViewById<Button>(R.id.bindBtn).text = btn
        }
    }

    override fun initData() {
        val window = window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.setAttributes(params)
        // Outside taps are ignored, so the button is the on-screen way to leave the dialog.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bindBtn -> {
                // The first argument is always 1 here and the other two are null, so the listener
                // can only learn that the button was pressed.
                listener.onDialogListener(1, null, null)
            }
        }
        // This runs after the callback, so the listener is called while the dialog is still
        // showing.
        dismiss()
    }

}
