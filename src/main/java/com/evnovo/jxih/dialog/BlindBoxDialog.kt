/*
 * Shows a centered popup with an image loaded from lottoPopImgUrl and closes on any tap of its
 * close icon, image or no-reminder text. onCreate sets the layout and then runs initView, initData
 * and initListener in that order, so the views exist before the image is loaded and the clicks are
 * wired. Only the image and the no-reminder text report to the listener before the dialog closes.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

class BlindBoxDialog(context: Context, var lottoPopImgUrl: String, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_blind_box_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // The same drawable is shown while the image loads and when loading fails.
        Glide.with(context).load(lottoPopImgUrl)
                .placeholder(R.mipmap.ic_image_6)
                .error(R.mipmap.ic_image_6)
                .into(findViewById<ImageView>(R.id.ivAct))
    }

    override fun initData() {
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        // Tapping outside the popup does not close it, so it only closes through onClick.
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAct).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNoReminder).setOnClickListener(this)
    }

    /**
     * Every tap closes the dialog; the close icon reports nothing, the image reports code 1 and
     * the no-reminder text code 2, both with 5 as the second argument.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
            }
            R.id.ivAct -> {
                listener?.onDialogListener(1, 5, null)
            }
            R.id.tvNoReminder -> {
                listener?.onDialogListener(2, 5, null)
            }
        }
        dismiss()
    }
}
