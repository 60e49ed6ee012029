/*
 * Shows a promotional image in a centered popup and reports which control closed it. onCreate sets
 * the layout first, then loads the image, sizes the window and wires the clicks, because the later
 * steps look up views inside that layout. Every click on the close icon, the image or the
 * no-reminder text dismisses the dialog; only the image and the no-reminder text notify the
 * listener.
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

/**
 * 优惠活动
 */
class ActivityDialog(context: Context, var actImg: String, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // The placeholder and the error image are the same drawable, so a slow or failed load both
        // leave this default picture in place.
        Glide.with(context).load(actImg).placeholder(R.mipmap.ic_image_6).error(R.mipmap.ic_image_6).into(findViewById<ImageView>(R.id.ivAct))
    }

    override fun initData() {
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAct).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNoReminder).setOnClickListener(this)
    }

    /**
     * The image tap sends (1, 1, null) and the no-reminder tap sends (2, 1, null), so the first
     * argument is what tells the listener which choice was made.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ivClose -> {
                //关闭
            }
            R.id.tvNoReminder -> {
                //不再提示
                listener.onDialogListener(2, 1, null)
            }
            R.id.ivAct -> {
                //点击活动图片
                listener.onDialogListener(1, 1, null)
            }
        }
        // This runs after every branch, so the dialog closes on any of the three clicks, and the
        // close icon closes it without a callback.
        dismiss()
    }
}
