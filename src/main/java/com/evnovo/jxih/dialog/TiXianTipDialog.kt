/*
 * Tells the user that a withdrawal exceeds what their membership allows. It shows the amount and,
 * for showType 2, switches to gold text and an upgrade prompt. The constructor stores the amount
 * and type, and onCreate fills the views, centers the window and wires two buttons. The main
 * button reports code 1 with 12 or 13 depending on the type. Either button then closes the dialog,
 * but outside touches do not.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import java.math.BigDecimal
import java.math.RoundingMode

//大会员提现超出条件类型：1:不是大会员   2：大会员
class TiXianTipDialog : BaseDialog, View.OnClickListener {
    var listener: OnDialogListener
    /**
     * The amount is shown in tvPrice rounded half-up to two decimal places.
     */
    var price=0.0
    //大会员提现超出条件类型：1:不是大会员   2：大会员
    var showType=1

    constructor(context: Context, listener: OnDialogListener,price:Double = 0.0,showType:Int = 1) : super(context, R.style.dialog) {
        this.listener = listener
        this.price=price
        this.showType=showType
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tx_tip_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvPrice).apply {
            // BigDecimal.valueOf(Double) uses the Double's decimal string before rounding, e.g. 2.5 shows
            // "2.50" and 1.005 shows "1.01".
            this.text=BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }
        // Any showType other than 2, including the default 1, keeps the layout's default texts,
        // colors and button background.
        if(showType==2){
            findViewById<TextView>(R.id.tvFuHao).setTextColor(context.resources.getColor(R.color.jin_fea))
            findViewById<TextView>(R.id.tvPrice).setTextColor(context.resources.getColor(R.color.jin_fea))
            findViewById<TextView>(R.id.tvTip).apply {
                this.text="升级为大会员可获得提现特权"
            }
            findViewById<TextView>(R.id.tvTip).setTextColor(context.resources.getColor(R.color.hui_66))
            findViewById<Button>(R.id.bindBtn).apply {
                this.text="去升级"
                background=context.resources.getDrawable(R.drawable.jin_20_cricle_shape)
            }
            findViewById<TextView>(R.id.tvFinish).apply {
                this.text="暂不升级"
            }
        }
    }

    override fun initData() {
        val window = window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.setAttributes(params)
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<Button>(R.id.bindBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFinish).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bindBtn->{
               // The second argument tells the listener which variant was shown: 12 for showType
               // 1, and 13 for any other value, including 2.
               listener.onDialogListener(1,if(showType==1) 12 else 13,null)
            }
        }
       // This runs for both buttons, so tvFinish closes the dialog without any callback.
       dismiss()
    }



}
