/*
 * Shows a centered two-button prompt whose title, content and button labels replace the layout's
 * text only when the passed string has non-whitespace characters. onCreate sets the layout, then
 * runs initView, initData and initListener in order. Touching outside is set not to cancel it; a
 * click on either button dismisses it, and only sureBtn calls the listener, passing 1, 1 and null.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_public_tip_view.*

class PublicDialog(context: Context,
                   var listener: OnDialogListener,
                   var title: String = "",
                   var content: String = "",
                   var leftStr:String = "",
                   var rightStr:String = "",
                   var gravity: Int = 3
) : BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_public_tip_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        if (title?.isNotEmpty() == true && title?.isBlank() == false)
            tvTitle?.text = title

        if (content?.isNotEmpty() == true && content?.isBlank() == false){
            tvContent?.text = content
            // The gravity value is applied only together with the content text, so with empty
            // content it has no effect and the layout's alignment stays.
            tvContent?.gravity = gravity
        }

        if (leftStr?.isNotEmpty() == true && leftStr?.isBlank() == false)
            cancelBtn?.text = leftStr

        if (rightStr?.isNotEmpty() == true && rightStr?.isBlank() == false)
            sureBtn?.text = rightStr

    }

    override fun initData() {
        val window = window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.CENTER
        window?.attributes= layoutParams

        this.setCanceledOnTouchOutside(false)


    }

    override fun initListener() {
        cancelBtn.setOnClickListener(this)
        sureBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // cancelBtn has no branch, so it just falls through to dismiss without notifying the
        // listener.
        when (v?.id ) {
            R.id.sureBtn -> {
                listener?.onDialogListener(1, 1,null)
            }

        }
        dismiss()
    }

}
