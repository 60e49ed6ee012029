/*
 * Shows a full-width menu pinned to the top of the window with a home entry and, only when
 * isOnLine is true, create and share entries. onCreate sets the layout before initView and
 * initListener, since both use the synthetic view references from that layout. Each entry click
 * reports a fixed code to the listener (3 home, 4 create, 5 share), then the dialog closes.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.iml.OnDialogListener
import kotlinx.android.synthetic.main.dialog_more_view.*

class MoreDialog(context: Context, var listener: OnDialogListener, var isOnLine: Boolean = false)
    : BaseDialog(context, R.style.TopDialogStyle), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_view)
        initView()
        initListener()
    }

    override fun initView() {
        var window = window
        val lp = window?.attributes
        lp?.gravity = Gravity.TOP
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT // 设置高度
        window?.attributes = lp
        setCanceledOnTouchOutside(true)

        // Hidden entries use INVISIBLE rather than GONE, so the layout keeps their space.
        if(isOnLine){
            llCreateLay.visibility = View.VISIBLE
            llShareLay.visibility = View.VISIBLE
        }else{
            llCreateLay.visibility = View.INVISIBLE
            llShareLay.visibility = View.INVISIBLE
        }
    }

    override fun initListener() {
        ivClose.setOnClickListener(this)
        llHomeLay.setOnClickListener(this)
        llCreateLay.setOnClickListener(this)
        llShareLay.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llHomeLay -> {
                listener?.onDialogListener(3, null, null);
            }
            R.id.llCreateLay -> {
                listener?.onDialogListener(4, null, null);
            }
            R.id.llShareLay -> {
                listener?.onDialogListener(5, null, null);
            }
        }
        // Runs after every click, including ivClose, which has no branch above and so only closes
        // the dialog.
        dismiss()
    }
}
