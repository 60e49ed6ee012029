/*
 * Pops up a vertical list of AfterReasonBean items drawn by ApplyAdapter. The popup registers
 * itself as that adapter's listener, passes every click on to the listener given at construction,
 * and then closes itself. All setup happens in the constructor, so the popup is ready to show as
 * soon as it is built.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.AfterReasonBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * 申请弹窗
 */
class ApplyPopupwindow : PopupWindow, onAdapterAnyListener {

    var context : Context
    var rvList: RecyclerView? = null
    var listener: onAdapterAnyListener
    var applyAdapter: ApplyAdapter? = null
    var listData: MutableList<AfterReasonBean>

    constructor(context : Context,listener: onAdapterAnyListener, listData: MutableList<AfterReasonBean>){
        this.context = context
        this.listener = listener
        this.listData = listData

        // The popup takes the size of its content, since the inflated root has no parent to take
        // layout params from.
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isOutsideTouchable = true

        val view = LayoutInflater.from(context).inflate(R.layout.popupwind_apply_view, null,false)
        rvList = view.findViewById(R.id.rvList)

        contentView = view

        applyAdapter = ApplyAdapter(context, listData)
        // Registering this, rather than the outer listener, lets every click pass through the
        // handler below, which also closes the popup.
        applyAdapter?.setAdapterClickListener(this)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvList?.layoutManager = layoutManager
        rvList?.adapter = applyAdapter

    }

    /**
     * The arguments are forwarded unchanged before dismiss, so the outer listener runs while the
     * popup is still showing; every item click closes it.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        listener.let {
            it.onAdapterViewClick(postion, data1, data2, data3)
        }

        dismiss()
    }
}
