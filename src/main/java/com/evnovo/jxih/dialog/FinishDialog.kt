/*
 * Shows a centred message dialog that back presses and outside taps cannot close. setShowData can
 * replace its text, and its one button reports a click to the listener and then closes it.
 * onCreate sets the layout before initData and initListener, since both use the window and the
 * views built from that layout.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_finish_view.*

class FinishDialog(context: Context, var listener: OnDialogListener) :
        BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_finish_view)
        initData()
        initListener()
    }

    override fun initData() {
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER  //可以任意设置
        window?.attributes = lp
        // With both flags off, the button is the only way to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun initListener() {
        backBtn.setOnClickListener(this)
    }

    /**
     * contentStr 内容
     * strBtn 按钮
     */
    fun setShowData(
            contentStr: String = "",
            strBtn: String = ""
    ) {
        // Empty arguments, including the defaults, keep the layout's own text. The views exist
        // only after onCreate has set the content view.
        if (!TextUtils.isEmpty(contentStr)) {
            tvContent.text = contentStr
        }
        if (!TextUtils.isEmpty(strBtn)) {
            backBtn.text = strBtn
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backBtn -> {
                // The listener gets 0, 20 and null before the dialog closes.
                listener?.onDialogListener(0,20,null)
                dismiss()
            }
        }
    }

}
