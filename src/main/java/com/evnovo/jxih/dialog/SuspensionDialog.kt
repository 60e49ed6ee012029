/*
 * Shows a promotional image loaded from a URL in a centered dialog with three tappable controls.
 * Tapping the image reports 1 and tapping the no-reminder text reports 2, both with 3 as the
 * second argument. The close icon reports nothing. Each of these taps then dismisses the dialog,
 * and outside touches do not close it.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

//活动弹窗
class SuspensionDialog : BaseDialog, View.OnClickListener {
    var lottoPopImgUrl = ""
    var listener: OnDialogListener

    constructor(context: Context, lottoPopImgUrl: String, listener: OnDialogListener) : super(
        context,
        R.style.dialog
    ) {
        this.lottoPopImgUrl = lottoPopImgUrl
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_supension_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // Glide loads the image asynchronously. The same mipmap image is shown while loading and
        // also if the load fails.
        Glide.with(context).load(lottoPopImgUrl)
            .placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6)
            .into(findViewById<ImageView>(R.id.ivAct))
    }

    override fun initData() {
        val window = window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.setAttributes(params)
        // Outside taps are ignored, so the dialog ends only through one of the three wired
        // controls.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAct).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNoReminder).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
            }
            R.id.ivAct -> {
                listener.onDialogListener(1, 3, null)
            }
            R.id.tvNoReminder -> {
                listener.onDialogListener(2, 3, null)
            }
            else -> {
            }
        }
        // Every click reaches this line, so the dialog closes whether or not a callback fired.
        dismiss()
    }

}
