/*
 * Fragment version of BaseActivity. onActivityCreated, when the host activity exists, sets dark
 * status-bar text on it and uses the color 0x55000000 if that fails. It keeps one lazily created
 * LoadingDialog bound to the host activity and dismisses it in onDestroyView; the init hooks are
 * empty.
 */
package com.evnovo.jxih.base

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.evnovo.jxih.dialog.LoadingDialog
import com.evnovo.jxih.tools.status.StatusBarUtil

open class BaseFragment : Fragment() {

    var loadDialog: LoadingDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //设置状态栏
        setStatusBar()
    }

    private fun setStatusBar() {
        if (!StatusBarUtil.setStatusBarDarkTheme(activity, true)) {
            StatusBarUtil.setStatusBarColor(activity, (0x55000000))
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
            // activity!! throws if the fragment is not attached, so showLoadDialog works only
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
}
