/*
 * Shows a festival cash-coupon notice with the money highlighted and two buttons that both report
 * to onDialogListener before dismissing. onCreate builds the highlighted sentence, centers a
 * wrap-content window that ignores outside touches, and binds tvUser and tvCancel. tvUser sends 1,
 * 21 and h5Str, while tvCancel sends 1, 22 and an empty string.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import com.evnovo.jxih.tools.PublicTools
import kotlinx.android.synthetic.main.dialog_festival_view.*

class FestivalDialog(context: Context,var onDialogListener: OnDialogListener,var money:String,var h5Str:String) : BaseDialog(context, R.style.dialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_festival_view)

        initView()
        initData()
        initListener()
    }

    override fun initView() {
        val tmpStr = "您在女王节活动中获得%s元自有品牌现金券"
        val str = String.format(tmpStr,money)
        // The colored range starts just after the first 得 in the formatted text and runs to its
        // end, so it covers money and the rest of the sentence. Because the template's 得 comes
        // before %s, that character is the one found even if money contains 得.
        val start = str.indexOf("得")+1
        val end = str.length
        val strLs = PublicTools.getTools().strCarryColor(str,start,end,ContextCompat.getColor(context,R.color.red_eb))
        tvMoney.text=strLs
    }

    override fun initData() {
        val windowManager = window?.attributes
        windowManager?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        windowManager?.gravity = Gravity.CENTER
        window?.attributes = windowManager
        setCanceledOnTouchOutside(false)
    }

    override fun initListener() {

        tvUser.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvUser -> {
                onDialogListener.onDialogListener(1,21,h5Str)
            }
            R.id.tvCancel -> {
                onDialogListener.onDialogListener(1,22,"")
            }
        }
        dismiss()

    }


}
