package com.evnovo.jxih.base

import android.app.Dialog
import android.content.Context
import android.view.Window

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
}
