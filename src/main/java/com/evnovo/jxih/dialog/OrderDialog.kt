/*
 * Shows a centered confirmation dialog with a message and two buttons. setContentStr must run once
 * onCreate has set the layout, as after show(), because the view references resolve only then.
 * Only delBtn reports to the listener, as onDialogListener(1, 1, null), and either button then
 * closes the dialog.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_order_view.*

class OrderDialog(context: Context, var listener: OnDialogListener)
    : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_order_view)
        initData()
        initListener()
    }

    override fun initData() {
        val window = window
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT  // 设置高度
        lp?.gravity = Gravity.CENTER;
        window?.attributes = lp
        setCanceledOnTouchOutside(true)

    }

    override fun initListener() {
        cancelBtn.setOnClickListener(this)
        delBtn.setOnClickListener(this)
    }

    // The message is always replaced, but a button label changes only for non-empty text, so null
    // or empty keeps the label from the layout.
    fun setContentStr(content: String, leftStr: String? = null, rightStr: String? = null) {
        tvContent.text = content
        if (!TextUtils.isEmpty(leftStr)) {
            cancelBtn.text = leftStr
        }
        if (!TextUtils.isEmpty(rightStr)) {
            delBtn.text = rightStr
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.delBtn -> {
                listener?.onDialogListener(1, 1, null)
            }
        }
        // cancelBtn has no branch, so it only closes the dialog.
        dismiss()
    }
}
