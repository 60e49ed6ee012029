/*
 * Confirms removing a product; delType chooses the wording and is passed back on confirm. onCreate
 * inflates the layout and rewrites the title and product line when delType is 2. It then sizes and
 * centers the window and binds the two buttons. Only the delete button notifies the listener, with
 * code 2 and delType, and either button dismisses.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_dle_product_view.*

class DelProdectDialog(context: Context, var delType:Int=1,var productName:String="",var listener: OnDialogListener) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_dle_product_view)

        initView()
        initData()
        initListener()
    }

    override fun initView() {

        // For any other delType, including the default 1, the layout's own texts stay and
        // productName is never shown.
        if (delType==2){
            val title = findViewById<TextView>(R.id.tvTitle)
            val pName = findViewById<TextView>(R.id.tvProName)
            title.text="删除商品"
            pName.text=String.format("从购物车中删除商品: %s",productName)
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
        cancelBtn.setOnClickListener(this)
        delBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Cancel sends nothing to the listener; the dismiss below still closes the dialog.
            R.id.cancelBtn ->{ //取消

            }
            R.id.delBtn -> {
                //清空
                listener?.onDialogListener(2,delType,null)
            }
        }
        dismiss()
    }


}
