/*
 * Lets the user pick one payment method from payList in a bottom sheet and confirms the choice
 * through the listener. The isChecked flags on the payList items hold the selection the adapter
 * draws. initData and onAdapterViewClick both rewrite the flag on every item so that at most one
 * is checked, and each records that item's payType. onCreate runs initView, initData and
 * initListener in that order after setting the layout. On sureBtn, onClick checks for a needed app
 * for some payType values, may remap payType, and calls onDialogListener(payType, 2, payIndex)
 * before dismissing.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.evnovo.jxih.R
import com.evnovo.jxih.adapter.PayMentAdapter
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.PayMentBean
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.iml.onAdapterAnyListener
import com.evnovo.jxih.tools.SystemUtils
import com.unionpay.UPPayAssistEx
import kotlinx.android.synthetic.main.dialog_pay_choose_view.*

class PayChooseDialog(context: Context, var listener: OnDialogListener, var payList: ArrayList<PayMentBean>
                      , var payIndex:Int = 0) : BaseDialog(context, R.style.ActionSheetDialogStyle), View.OnClickListener, onAdapterAnyListener {
    // Created in initData and null until then, hence the safe call in onAdapterViewClick.
    var payAdapter: PayMentAdapter? = null
    // payType of the checked item; it stays 0 if payIndex matches no position in payList.
    var payType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_choose_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val window = window
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 设置高度
        window?.attributes = lp
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        // Sets the initial selection from payIndex; for example, payIndex 1 checks only the second
        // item. The items are changed in place, so the caller's list holds the same flags.
        for ((index,item) in payList.withIndex()) {
            if (payIndex == index) {
                payType = item.payType
                item.isChecked = true
            }else{
                item.isChecked = false
            }
        }

        payAdapter = PayMentAdapter(context, payList).apply {
            setAdapterClickListener(this@PayChooseDialog)
        }
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        rvPayList.run {
            adapter = payAdapter
            setLayoutManager(layoutManager)
        }
    }

    override fun initListener() {
        ivClose.setOnClickListener(this)
        ((sureBtn)).setOnClickListener(this)
    }

    // Adapter callback for a tapped row, where only postion is used. It rechecks all items and
    // redraws the whole list, which clears the previous choice.
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        try {
            payIndex = postion
            for ((index,item) in payList.withIndex()) {
                if (index == postion) {
                    item.isChecked = true
                    payType = item.payType
                }else{
                    item.isChecked = false
                }
            }
            payAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sureBtn -> {
                // Mapping: 1 or 2 keep their value, 4 becomes 3, 8 or 16 become 4 or 5, and any
                // other value passes through unchanged.
                when (payType) {
                    1,2 ->{
                        if (!SystemUtils.getTools().isWeixinAvilible(context)) {
                            var toast = Toast.makeText(context.applicationContext, "请先安装微信", Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                            // Returning skips both the listener and dismiss, so the dialog stays
                            // open for another choice.
                            return
                        }
                    }
                    4 ->{
                        payType =3
                        if (!SystemUtils.getTools().isAliPayInstalled(context)) {
                            var toast = Toast.makeText(context.applicationContext, "请先安装支付宝", Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                            return
                        }
                    }
                    8, 16 ->{
                        // 5 when the UnionPay wallet is missing, otherwise 4
                        payType = if (!UPPayAssistEx.checkWalletInstalled(context)) {
                            5
                        }else {4}
                    }
                }
                // The second argument is 2 on this path, and the third is the chosen row index.
                listener?.onDialogListener(payType, 2, payIndex)
            }
        }
        // Also reached from ivClose, which closes the dialog without notifying the listener.
        dismiss()
    }
}
