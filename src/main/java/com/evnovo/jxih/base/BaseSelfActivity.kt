/*
 * Base activity like BaseActivity but with LoadingSelfDialog. onCreate asks for dark status-bar
 * text and paints the bar white if that returns false. One dialog is created on the first
 * showLoadDialog, reused, and dismissed in onDestroy. The init and requestData hooks are empty and
 * left for subclasses.
 */
package com.evnovo.jxih.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.evnovo.jxih.R
import com.evnovo.jxih.dialog.LoadingSelfDialog
import com.evnovo.jxih.tools.status.StatusBarUtil

open class BaseSelfActivity : AppCompatActivity() {

    var loadDialog: LoadingSelfDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //状态栏字体为黑色，不支持时状态栏颜色为白色
        setStatusBar()

    }

    protected open fun initView() {
    }

    protected open fun initData() {
    }

    protected open fun initListener() {
    }

    protected open fun requestData(isShow: Boolean = true) {

    }

    private fun setStatusBar() {
        //状态栏字体设为黑色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //设置失败时改用白色状态栏
            StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.white))
        }
    }

    /**
     * The isShowing check keeps repeated calls from showing the same dialog twice.
     */
    fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadingSelfDialog(this)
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

    override fun onDestroy() {
        super.onDestroy()
        disLoadDialog()
    }
}
