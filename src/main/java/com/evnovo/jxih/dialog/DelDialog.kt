/*
 * Asks the user to confirm clearing something and reports the choice through OnDialogListener.
 * onCreate inflates the layout, then centers a wrap-content window, then binds both buttons to
 * onClick. Cancel calls the listener with 0 and delete calls it with 1, each with null for the
 * other two arguments.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_dle_view.*

class DelDialog(context: Context, var listener:OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initListener, because the synthetic cancelBtn and delBtn lookups need
        // this layout inflated.
        setContentView(R.layout.dialog_dle_view)

        initData()
        initListener()
    }

    override fun initData() {

        val windowManager = window?.attributes
        windowManager?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.gravity = Gravity.CENTER
        window?.attributes = windowManager
        setCanceledOnTouchOutside(true)

    }

    override fun initListener() {
        cancelBtn.setOnClickListener(this)
        delBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancelBtn -> {
                //取消
                listener?.onDialogListener(0,null,null)
            }
            R.id.delBtn -> {
                //清空
                listener?.onDialogListener(1,null,null)

            }
        }

        // Runs after any click, so the dialog closes whichever listener call was made.
        dismiss()
    }


}
