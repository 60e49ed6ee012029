/*
 * Announces granted equity shops from a StockRightBean and waits for the user to press the action
 * button. onCreate inflates the layout and centers a wrap-content window that ignores outside
 * touches. It then fills two texts from stockQuota and binds actBtn. A click on actBtn reports 0
 * and 2 to the listener and then dismisses.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.StockRightBean
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_equity_shop_view.*

class EquityShopDialog(context: Context, var listener: OnDialogListener, var stockQuota: StockRightBean) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_equity_shop_view)

        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val windowManager = window?.attributes
        windowManager?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.gravity = Gravity.CENTER
        window?.attributes = windowManager
        // With outside touches disabled, actBtn is the only button here that closes the dialog.
        setCanceledOnTouchOutside(false)
    }

    override fun initData() {
        tvTitle.text=String.format("恭喜你获得%s个股权店铺",stockQuota.stockRightNum)
        // The first %s takes needInviteNum and the second takes stockRightStoreQuota; the \n
        // breaks fix where the lines wrap.
        tvNumCount.text=String.format("邀请%s名新用户且销售一份自\n有品牌商品，可自动激活%s\n自有品牌商品额度",stockQuota.needInviteNum,stockQuota.stockRightStoreQuota)
    }

    override fun initListener() {
        actBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.actBtn -> {
                listener?.onDialogListener(0,2,null)
                dismiss()
            }
        }
    }


}
