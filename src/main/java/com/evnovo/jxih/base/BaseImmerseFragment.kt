/*
 * Applies the immersive status-bar setup of BaseImmerseActivity to the host activity from
 * onActivityCreated, when that activity exists. It also keeps one lazily created LoadingDialog
 * bound to the activity, dismissed in onDestroyView, and offers hideSoftKeyboard for a list of
 * views.
 */
package com.evnovo.jxih.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.evnovo.jxih.dialog.LoadingDialog
import com.evnovo.jxih.tools.status.StatusBarUtil

open class BaseImmerseFragment : Fragment() {

    var loadDialog: LoadingDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //透明状态栏
        setStatusBar()
    }

    fun setStatusBar() {
        //设置根视图不适配系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(activity, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(activity)
        // 设置状态栏亮色主题，状态栏字体为黑色
        if (!StatusBarUtil.setStatusBarDarkTheme(activity, true)) {
            //半透明
            StatusBarUtil.setStatusBarColor(activity, 0x55000000)
        }
    }

    protected open fun initView() {
    }

    protected open fun initData() {
    }

    protected open fun initListener() {
    }

    fun showLoadDialog() {
        if (loadDialog == null) {
            // activity!! throws when the fragment is detached, so the dialog can be created only
            // while the fragment is attached.
            loadDialog = LoadingDialog(activity!!)
        }

        if (loadDialog != null && !loadDialog!!.isShowing) {
            loadDialog?.show()
        }
    }

    fun disLoadDialog() {
        if (loadDialog != null && loadDialog!!.isShowing) {
            loadDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disLoadDialog()
    }

    /**
     * Returns at once on a null list. Each view's window token goes to hideSoftInputFromWindow
     * with HIDE_NOT_ALWAYS, so a keyboard opened with SHOW_FORCED stays up.
     */
    fun hideSoftKeyboard(context: Context, viewList: List<View>?) {
        if (viewList == null)
            return
        val inputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        for (view in viewList) {
            inputMethodManager.hideSoftInputFromWindow(view
                    .windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
