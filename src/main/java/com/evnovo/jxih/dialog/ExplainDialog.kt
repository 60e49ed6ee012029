/*
 * Shows explanatory text with a single acknowledge button that only dismisses. It uses the
 * BaseDialog constructor without a style and inflates the layout. It swaps both explanation texts
 * when showType is 2, then sizes and centers the window and binds tvKnowBtn.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import kotlinx.android.synthetic.main.popupwindow_explain_view.*

class ExplainDialog(context: Context,var showType:Int=1) : BaseDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popupwindow_explain_view)

        initView()
        initData()
        initListener()
    }

    override fun initView() {
        // Any other showType, including the default 1, keeps the texts from the layout. Type 2
        // lists settled earnings in the first view and unsettled earnings in the second.
        if (showType==2){
            tvExplainOne.text="1 自己店铺用户已结算订单的收益\n" +
                    "2 凌霄客用户已结算订单的层级收益\n" +
                    "3 我的凌霄客在自购公社下单,已结算订单的收益"
            tvExplainTwo.text="1 自己店铺用户未结算订单的收益\n" +
                    "2 凌霄客用户未结算订单的层级收益\n" +
                    "3 我的凌霄客在自购公社下单,未结算订单的收益"
        }

    }

    override fun initData() {

        val windowManager = window?.attributes
        windowManager?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.gravity = Gravity.CENTER
        window?.attributes = windowManager
        setCanceledOnTouchOutside(true)

    }

    override fun initListener() {
        tvKnowBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvKnowBtn -> {
                dismiss()
            }
        }

    }


}
