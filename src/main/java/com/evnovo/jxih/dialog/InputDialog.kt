/*
 * Centred dialog for editing a purchase quantity. It opens with the given count in the field and
 * the soft keyboard raised, checks the entry on confirm and passes the accepted number to the
 * listener. initView runs before initData, so the field is filled and focused as soon as the
 * layout is set.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_input_view.*

class InputDialog(context: Context, var listener: OnDialogListener, var count: Int) :
        BaseDialog(context, R.style.dialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_view)
        initView()
        initData()
        initListener()
    }

    override fun initView() {
        etCount.setText(count.toString())
        showInput(etCount)
    }

    override fun initData() {
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER  //可以任意设置
        window?.attributes = lp
        setCanceledOnTouchOutside(true)
    }

    override fun initListener() {
        cancelBtn.setOnClickListener(this)
        sureBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Nothing is done here; the click falls through to the dismiss at the end.
            R.id.cancelBtn -> {
            }
            R.id.sureBtn -> {
                hideSoftKeyboard(context, arrayListOf(sureBtn))
                //数量提醒
                val countStr =etCount.editableText.toString()
                val countStrTrim = countStr.trim()
                // Blank or zero input shows a toast and returns before dismiss, so the dialog
                // stays open for another try.
                if (TextUtils.isEmpty(countStrTrim)) {
                    Toast.makeText(context?.applicationContext, "请输入购买数量", Toast.LENGTH_SHORT).show()
                    return
                }
                var purchaseCount = countStrTrim.toInt()
                if (purchaseCount == 0) {
                    Toast.makeText(context?.applicationContext, "购买数量有误", Toast.LENGTH_SHORT).show()
                    return
                }
                // Values above 100 are capped, so 250 is reported as 100.
                if (purchaseCount > 100) {
                    purchaseCount = 100
                }
                // Reports code 1, with the quantity as the third argument.
                listener?.onDialogListener(1, null, purchaseCount)
            }
        }
        dismiss()
    }

    fun showInput(et: EditText) {
        et.requestFocus()
        // If the service lookup yields null, the safe call skips the keyboard request.
        val imm: InputMethodManager? =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(et, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
