/*
 * Shows a centered consent dialog whose four clickable views each report to the supplied
 * OnDialogListener, passing 1 to 4 as the first argument and 20 as the second. onCreate sets the
 * layout, then runs initView, initData and initListener in that order.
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
import kotlinx.android.synthetic.main.dialog_privacy_policy_view.*

class PrivacyPolicyDialog(context: Context, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initListener, because the synthetic view references are looked up in
        // this content view.
        setContentView(R.layout.dialog_privacy_policy_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
    }

    override fun initData() {
        val window = window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.CENTER
        // Reassigning the modified attributes is what makes the window apply the wrap-content size
        // and centering.
        window?.attributes= layoutParams


    }

    override fun initListener() {
        tvUserAgreement.setOnClickListener(this)
        tvPrivacyPolicy.setOnClickListener(this)
        agreeBtn.setOnClickListener(this)
        exitBtn.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.agreeBtn -> {
                listener?.onDialogListener(3, 20,null)
                dismiss()
            }
            R.id.exitBtn -> {
                listener?.onDialogListener(4, 20,null)
                dismiss()
            }
            // Reports without dismissing, so the dialog stays open while the link is handled.
            R.id.tvUserAgreement -> {//用户协议
                listener?.onDialogListener(1, 20,null)
            }
            R.id.tvPrivacyPolicy -> {//隐私政策
                listener?.onDialogListener(2, 20,null)
            }
        }
    }

}
