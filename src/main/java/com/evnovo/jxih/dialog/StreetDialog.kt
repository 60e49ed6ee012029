/*
 * Lets the user pick one street from a list in a bottom sheet built on a NumberPickerView wheel.
 * onCreate fills the wheel from the StreetBean list, then pins the window to the bottom at full
 * width and wires the confirm and close controls. Confirming reports the selected position, which
 * is an index into the same list. Every click on either control closes the sheet.
 */
package com.evnovo.jxih.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseDialog
import com.evnovo.jxih.bean.StreetBean
import com.evnovo.jxih.iml.OnDialogListener

class StreetDialog : BaseDialog, View.OnClickListener {
    var listener: OnDialogListener
    /**
     * The wheel's entries follow this list's order, so the position the listener receives maps
     * back to the element at that index.
     */
    var daces: List<StreetBean> = arrayListOf()

    constructor(context: Context, listener: OnDialogListener, daces: List<StreetBean>) : super(
        context,
        R.style.ActionSheetDialogStyle
    ) {
        this.listener = listener
        this.daces = daces
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_street_view)
        initData()
        initView()
        initListener()
    }

    override fun initView() {
        val window: Window? = window
        val lp: WindowManager.LayoutParams? = window?.getAttributes()
        lp?.gravity = Gravity.BOTTOM
        lp?.width =  WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
        setCanceledOnTouchOutside(true)
    }

    override fun initData() {
        val shows =ArrayList<String>()
        // A null areaName becomes an empty entry instead of being skipped, so entry positions stay
        // aligned with list indices.
        daces.forEach { street ->
            shows.add(street.areaName ?: "")
        }
        findViewById<NumberPickerView>(R.id.numView).displayedValues = shows.toTypedArray()
        findViewById<NumberPickerView>(R.id.numView).minValue = 0
        // The range runs from 0 to size minus one. For example, three streets give positions 0, 1
        // and 2, and the wheel starts at the first one.
        findViewById<NumberPickerView>(R.id.numView).maxValue = daces.size - 1
        findViewById<NumberPickerView>(R.id.numView).value = 0
    }

    override fun initListener() {
        findViewById<Button>(R.id.sureBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Close sends no callback, but the dismiss below still runs.
            R.id.ivClose->{
            }
            R.id.sureBtn->{
                // The wheel's current value is passed as the first argument, so a caller holding
                // the same list can index it to get the chosen StreetBean.
                listener.onDialogListener(findViewById<NumberPickerView>(R.id.numView).value,null,null)
            }
        }
        dismiss()
    }
}
