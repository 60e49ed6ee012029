/*
 * Shows an address review status in a centered dialog. The constructor stores a status code, and
 * onCreate then inflates the layout, sizes the window, fills in the status text and wires the
 * close button, in that order. The code chooses both the message and its color. The close button
 * or a touch outside the window dismisses the dialog.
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

//地址状态展示提示
class ShowAddressDialog : BaseDialog, View.OnClickListener {
    /**
     * initView reads this status code. 1 shows a red rejection caused by being outside the
     * delivery area, 2 shows pending in orange and 3 shows approved in orange. Any other value
     * leaves the layout's own text and color unchanged.
     */
    var addressType = 1
    constructor(context: Context, addressType: Int) : super(context, R.style.dialog) {
       this.addressType=addressType
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_address_view)
        initData()
        initView()
        initListener()
    }

    override fun initData() {
        val window = window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.setAttributes(params)
        // A tap outside the window closes the dialog, so the close button is not the only way out.
        setCanceledOnTouchOutside(true)
    }

    override fun initView() {
        when (addressType) {
            1->{
                findViewById<TextView>(R.id.tvUpdateStatus).apply {
                    text = "审核拒绝,地址超出配送区域"
                    setTextColor(resources.getColor(R.color.red_ffe))
                }
            }
            2->{
                findViewById<TextView>(R.id.tvUpdateStatus).apply {
                    text = "待审核"
                    setTextColor(resources.getColor(R.color.orange_fe))
                }
            }
            3->{
                findViewById<TextView>(R.id.tvUpdateStatus).apply {
                    text = "审核通过"
                    setTextColor(resources.getColor(R.color.orange_fe))
                }
            }
        }
    }

    override fun initListener() {
        // Only the close button gets this listener, so onClick never sees clicks from other views.
        findViewById<TextView>(R.id.closeBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.closeBtn->{
                dismiss()
            }
        }
    }
}
