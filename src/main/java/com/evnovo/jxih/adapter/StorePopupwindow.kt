/*
 * Full-width popup that shows a vertical store list with dividers. The popup registers itself as
 * the StoreListAdapter's click listener. A row tap is passed on unchanged to the listener given by
 * the caller, and then the popup closes. Tapping emptyView or touching outside also closes it.
 */
package com.evnovo.jxih.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evnovo.jxih.R
import com.evnovo.jxih.bean.StoreInfoBean
import com.evnovo.jxih.iml.onAdapterAnyListener

/**
 * listData is handed to the adapter as the same list object, so later changes to it reach the list
 * only after the adapter is notified.
 */
class StorePopupwindow(
    var context: Context,
    var listData: ArrayList<StoreInfoBean>,
    var listener: onAdapterAnyListener,
) : PopupWindow(), onAdapterAnyListener {
    var rvList: RecyclerView? = null
    var emptyView: View? = null
    var applyAdapter: StoreListAdapter? = null

    init {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // With this set, touches outside the popup's bounds can dismiss it.
        isOutsideTouchable = true
        val view = LayoutInflater.from(context).inflate(R.layout.popupwind_store_view, null, false)
        rvList = view.findViewById(R.id.rvList)
        emptyView = view.findViewById(R.id.emptyView)
        setContentView(view)

        applyAdapter = StoreListAdapter(context, listData)
        applyAdapter?.setAdapterClickListener(this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvList?.let {
            it.layoutManager = layoutManager
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
            it.adapter = applyAdapter
        }
        emptyView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
    }

    /**
     * The outer listener runs before dismiss, so it receives the click while the popup is still
     * showing; the popup closes even if the listener ignores the event.
     */
    override fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?) {
        listener.onAdapterViewClick(postion, data1, data2, data3)
        dismiss()
    }
}
