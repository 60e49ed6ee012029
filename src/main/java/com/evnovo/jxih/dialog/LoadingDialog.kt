/*
 * Builds a small loading panel in code and shows it as a centered dialog that wraps its content.
 * onCreate attaches the panel first, then initData adjusts the window that now holds it. The panel
 * is a rounded, semi-transparent black box with a spinner above a white label, with every size
 * given in dp and converted through the screen density.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog

/**
 * The shared "loading" indicator of activities, fragments and dialogs. Unlike LoadingSelfDialog
 * it stays until the caller dismisses it. The back key closes it; outside taps do not.
 */
class LoadingDialog(context: Context) : BaseDialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContent())
        initData()
    }

    private fun createContent(): LinearLayout {
        // Each dp size is multiplied by density; at density 2.0, the 20dp padding becomes 40px and
        // the 100dp minimum width becomes 200px.
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            minimumWidth = (100 * density).toInt()
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                // In ARGB, an alpha of 0xCC (204/255) makes the black about 80% opaque.
                setColor(0xCC000000.toInt())
            }
            addView(ProgressBar(context), LinearLayout.LayoutParams(
                (36 * density).toInt(), (36 * density).toInt()))
            addView(TextView(context).apply {
                text = "加载中..."
                textSize = 13f
                setTextColor(Color.WHITE)
                setPadding(0, (10 * density).toInt(), 0, 0)
            })
        }
    }

    override fun initData() {
        // A transparent window background hides the default dialog frame, so only the rounded
        // panel shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }
}
