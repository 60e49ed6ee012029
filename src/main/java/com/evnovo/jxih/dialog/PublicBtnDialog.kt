/*
 * Shows a centered dialog with a title, optional content and two buttons, where each string passed
 * in replaces the layout's text only when it contains non-whitespace characters. onCreate sets the
 * layout and then calls initView, initData and initListener in order, so the views exist before
 * they are filled or wired. A click on either button closes the dialog, but only the confirm
 * button notifies the listener.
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
import kotlinx.android.synthetic.main.dialog_public_btn_view.*

class PublicBtnDialog(context: Context,
                      var listener: OnDialogListener,
                      var titile: String = "",//标题
                      var contextStr: String = "",//内容
                      var tip: String = "",//提示
                      var btn: String = "",//确定
                      var btnFinish: String = ""//取消
) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_public_btn_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // isBlank is true for both empty and whitespace-only strings, so "" or " " keeps the
        // layout's default title.
        if (!titile.isBlank() && titile.isNotEmpty())
            tvTitle.text = titile

        if (!contextStr.isBlank() && contextStr.isNotEmpty()) {
            tvContent.text = contextStr
            // The content view is made visible only when contextStr has text; otherwise its
            // visibility stays as the layout sets it.
            tvContent.visibility = View.VISIBLE
        }

        if (!btn.isBlank() && btn.isNotEmpty())
            bindBtn.text = btn

        if (!btnFinish.isBlank() && btnFinish.isNotEmpty())
            tvFinish.text = btnFinish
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
        bindBtn.setOnClickListener(this)
        tvFinish.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bindBtn -> {
                listener?.onDialogListener(1, 11, null)
            }
            // Reports nothing; the shared dismiss below closes the dialog.
            R.id.tvFinish -> {

            }

        }
        dismiss()
    }
}
