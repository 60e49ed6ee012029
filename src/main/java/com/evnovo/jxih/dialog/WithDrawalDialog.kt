/*
 * Shows a confirmation sheet docked at the bottom of the screen in the ActionSheetDialogStyle
 * theme. onCreate inflates the layout, then sets the window's placement and wires the single
 * button. Any click handled here closes the sheet.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_withdrawal_view.*

/**
 * Describe:提现成功dialog
 */
class WithDrawalDialog(context:Context, var listener:OnDialogListener) : BaseDialog(context,R.style.ActionSheetDialogStyle),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_withdrawal_view)
        initView()
        initListener()
    }

    // Full width with bottom gravity makes the window a sheet across the bottom edge. Unlike the
    // centred dialogs, a touch outside closes it.
    override fun initView() {
        //设置布局的各种属性
        val params = window?.attributes
        params?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        setCanceledOnTouchOutside(true)
    }

    override fun initListener() {
        sureBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.sureBtn->{
            }
            else->{

            }
        }
        // This runs after the when for every id, so the confirm button closes the sheet even
        // though its branch is empty.
        dismiss()
    }

}
