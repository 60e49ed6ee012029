/*
 * Shows a full-width share sheet anchored to the bottom of the screen; its buttons report the
 * choice to the OnDialogListener passed in and then close the sheet. The moments option is shown
 * only when the constructor's isShow is true. A friend tap reports (0, 1, null) and a moments tap
 * reports (0, 2, null); cancel and any other click only dismiss the sheet.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

class ShareDialog : BaseDialog, View.OnClickListener {

    var listener: OnDialogListener
    var isShow: Boolean

    /**
     * isShow defaults to false, so callers that omit it get a sheet with only the friend option.
     */
    constructor(context: Context, listener: OnDialogListener, isShow: Boolean = false) : super(context, R.style.ActionSheetDialogStyle) {
        this.listener = listener
        this.isShow = isShow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_share_view)

        initData()
        initView()
        initListener()
    }

    override fun initView() {
        if (isShow) {
            findViewById<LinearLayout>(R.id.llWxqLay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llWxqLay).visibility = View.GONE
        }

        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        // Unlike ShareCouponDialog, tapping outside this sheet closes it.
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.llWxLay).setOnClickListener(this)
        findViewById<Button>(R.id.cancelBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llWxqLay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llWxLay -> {
                listener.onDialogListener(0, 1, null)
            }
            R.id.llWxqLay -> {
                listener.onDialogListener(0, 2, null)
            }
        }
        // Runs after every click, including cancelBtn, which has no branch of its own.
        dismiss()
    }

}
