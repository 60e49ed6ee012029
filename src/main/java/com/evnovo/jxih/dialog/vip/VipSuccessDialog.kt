/*
 * Shows a centred, content-sized dialog that ignores outside taps. Tapping the tvGo image passes
 * 0, 21 and null to the listener, and then the dialog closes. onCreate sets the layout before
 * initListener looks up the image.
 */
package com.evnovo.jxih.dialog.vip

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

class VipSuccessDialog(context: Context, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_success_view)
        initData()
        initListener()
    }

    override fun initData() {
        val m = window?.attributes
        m?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        m?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        m?.gravity = Gravity.CENTER
        window?.attributes = m
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.tvGo).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvGo -> {
                listener.onDialogListener(0, 21, null)
            }
        }
        // Every handled click closes the dialog, but only after the listener call returns.
        dismiss()
    }
}
