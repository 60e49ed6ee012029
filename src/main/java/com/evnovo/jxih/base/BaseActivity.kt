/*
 * Base for activities: onCreate asks StatusBarUtil for dark status-bar text and paints the bar
 * white if that call returns false. It owns one LoadingDialog, created by showLoadDialog and
 * dismissed in onDestroy. It reports resume and pause to Umeng's MobclickAgent and fixes the font
 * scale at 1. initView, initData, initListener and requestData are empty hooks that this class
 * never calls.
 */
package com.evnovo.jxih.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.evnovo.jxih.R
import com.evnovo.jxih.dialog.LoadingDialog
import com.evnovo.jxih.tools.status.StatusBarUtil
import com.umeng.analytics.MobclickAgent

open class BaseActivity : AppCompatActivity() {

    var loadDialog: LoadingDialog? = null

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
            if (resources != null) StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.white))
        }
    }

    /**
     * Creates the dialog on the first call and then reuses it; the isShowing check keeps a repeat
     * call from showing it again.
     */
    fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(this)
        }

        if (loadDialog != null && !loadDialog!!.isShowing) {
            loadDialog?.show()
        }
    }

    /**
     * Does nothing if no dialog was created or if it is already hidden.
     */
    fun disLoadDialog() {
        if (loadDialog != null && loadDialog!!.isShowing) {
            loadDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disLoadDialog()
    }

    /**
     * Returns at once on a null list. For each view, it hides the keyboard bound to that view's
     * window token; HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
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

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * 字体缩放固定为1，不受系统字体大小的影响
     */
    override fun getResources(): Resources {
        // With a system font scale of 1.3, the shared configuration is rewritten to 1.0 and
        // applied, so sp sizes resolve as at the default; later calls see 1.0 and skip the update.
        val resources: Resources = super.getResources()
        if (resources != null && resources.configuration.fontScale != 1.0f) {
            //非默认值
            val configuration: Configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }
}
