/*
 * Shows a centred, content-sized dialog whose message has two character ranges drawn in red_eb and
 * in bold, and whose one button reports to the listener before the dialog closes. onCreate sets
 * the layout first, then styles the text, sizes the window and wires the button, because the
 * findViewById calls in initView and initListener need setContentView to have run.
 */
package com.evnovo.jxih.dialog.vip

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener

//小会员
class VipSmallDialog(context: Context, var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_small_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tips = "亲爱的云杉铺家人，惊喜汇又一大事来袭，商城会员体系焕新升级，已为您成功解锁 永久小会员（原价9.9元/月），原有购买折扣权益保持不变，此外，特别献上一份升级惊喜，赠送 1年限时大会员权益，尽享更多折扣优惠与福利，具体权益可在会员页查看，如有其他疑问请联系在线客服，感谢您的理解与支持。"
        val spannable = SpannableString(tips)
        // Span offsets are character indices into tips, start inclusive and end exclusive, so 37
        // to 43 marks six characters. Any edit to the text shifts what they cover, and an end
        // beyond the text's length throws.
        spannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.red_eb)),
            37,
            43,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Bold reuses the colour span's range so both styles land on the same characters. The pair
        // at 84 to 93, nine characters, follows the same rule.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            37,
            43,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.red_eb)),
            84,
            93,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            84,
            93,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvContent).text = spannable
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
        findViewById<Button>(R.id.upgradeBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.upgradeBtn -> {
                //升级大会员
                listener.onDialogListener(1, 20, null)
            }
        }
        // Runs for every click, after the listener has been called.
        dismiss()
    }
}
