/*
 * Non-cancellable loading indicator that plays an animated image and closes itself after about one
 * second. A CountDownTimer started in initView dismisses the dialog when it finishes. The
 * overridden dismiss cancels that timer, so an early manual close does not leave it running.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_self_loading.*

class LoadingSelfDialog(context: Context) : BaseDialog(context, R.style.dialog) {
    private var countTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_self_loading)
        setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        initView()
        initData()
    }

    override fun initView() {
        // Total time and interval are both 1000 ms, so onTick has no work and onFinish fires once
        // after one second.
        countTimer = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                dismiss()
            }
        }
        countTimer?.start()
    }

    override fun initData() {
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The later assignment wins, so the window is centred.
        lp?.gravity = Gravity.CENTER  //可以任意设置
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        // The static self_loading image shows while the gif loads and if loading fails.
        Glide.with(context).load(R.mipmap.loading_gif)
                .placeholder(R.mipmap.self_loading)
                .error(R.mipmap.self_loading).into(ivResult)
    }

    override fun dismiss() {
        super.dismiss()
        countTimer?.cancel()
    }
}
