/*
 * Displays an authentication result whose look depends on showType. Type 1 shows success and
 * closes itself after a five-second countdown, 2 shows failure with showStr in red, and 3 shows a
 * plain notice with the button relabelled. The dialog cannot be cancelled by back or outside taps,
 * so it ends only through the sure button or the timer. Both paths pass showType to the listener
 * and then dismiss. The overridden dismiss cancels countTimer, so a manual close stops the
 * countdown from sending a second callback.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

/**
 * 认证结果
 */
class AuthDialog(context: Context, var showType: Int, var showStr: String, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    /**
     * This is only assigned for showType 1 and stays null otherwise, which the safe calls in
     * dismiss allow for.
     */
    var countTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_auth_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Any other showType leaves the layout's default title, image and text untouched.
        when(showType) {
            1 -> {
                //认证成功 5s后自动关闭
                findViewById<TextView>(R.id.tvTitle).text = "认证成功"
                findViewById<ImageView>(R.id.ivShow).setImageResource(R.mipmap.auth_success)
                findViewById<TextView>(R.id.tvContent).setTextColor(context.resources.getColor(R.color.hui_ff9))
                // This is the starting label, shown until the first tick replaces it.
                findViewById<TextView>(R.id.tvContent).text = "5s"
                startTimer()
            }
            2 -> {
                //认证失败
                findViewById<TextView>(R.id.tvTitle).text = "认证失败"
                findViewById<ImageView>(R.id.ivShow).setImageResource(R.mipmap.auth_fail)
                findViewById<TextView>(R.id.tvContent).setTextColor(context.resources.getColor(R.color.red_ffe))
                findViewById<TextView>(R.id.tvContent).text = showStr
            }
            3 -> {
                //提示
                findViewById<TextView>(R.id.tvTitle).text = "提示"
                findViewById<ImageView>(R.id.ivShow).visibility  = View.GONE
                findViewById<TextView>(R.id.tvContent).setTextColor(context.resources.getColor(R.color.hui_ff9))
                findViewById<TextView>(R.id.tvContent).text = showStr
                findViewById<Button>(R.id.sureBtn).text = "关闭"
            }
        }
    }

    private fun startTimer() {
        countTimer = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                listener.onDialogListener(showType, null, null)
                dismiss()
            }

            override fun onTick(timer: Long) {
                // Integer division truncates, so 3999 ms remaining shows as 3s.
                findViewById<TextView>(R.id.tvContent).text = "${timer / 1000}s"
            }

        }
        countTimer?.start()
    }

    override fun initListener() {
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
    }

    override fun dismiss() {
        super.dismiss()
        // dismiss is also reached from onFinish, where the timer has already run out and
        // cancelling it has no further effect.
        countTimer?.cancel()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.sureBtn -> {
                //确定
                listener.onDialogListener(showType, null, null)
                dismiss()
            }
        }
    }

    override fun initData() {
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        setCanceledOnTouchOutside(false)
    }
}
