package com.evnovo.jxih.base

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

/**
 * Base of the app's dialogs. Each subclass sets its own layout in onCreate and then calls
 * initView, initData and initListener itself, in the order it needs, so this class does not call
 * them.
 */
open class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, themeResId) {

    init {
        // Must happen before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    open fun initView() {
    }

    open fun initData() {
    }

    open fun initListener() {
    }

    /**
     * Closes the soft keyboard opened for any of viewList's windows. A null list does nothing.
     */
    fun hideSoftKeyboard(context: Context, viewList: List<View>?) {
        if (viewList == null) return
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        for (view in viewList) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
