/*
 * Base for activities whose content runs under a see-through status bar. onCreate stops the root
 * view from fitting system windows, makes the status bar translucent, and then asks for dark text,
 * using the color 0x55000000 only when that request returns false. The loading dialog, the Umeng
 * resume and pause reports, and the fixed font scale work as in BaseActivity.
 */
package com.evnovo.jxih.base

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.evnovo.jxih.dialog.LoadingDialog
import com.evnovo.jxih.tools.status.StatusBarUtil
import com.umeng.analytics.MobclickAgent

/**
 * 实现沉浸式效果
 */
open class BaseImmerseActivity : AppCompatActivity() {

    var loadDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //透明状态栏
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

    /**
     * Public here, unlike the private version in BaseActivity, so subclasses can apply it again;
     * the fallback color is set only when setStatusBarDarkTheme returns false.
     */
    fun setStatusBar() {
        //设置根视图不适配系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this)
        // 设置状态栏亮色主题，状态栏字体为黑色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //半透明
            StatusBarUtil.setStatusBarColor(this, (0x55000000))
        }
    }

    fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(this)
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
        // updateConfiguration changes this Resources instance itself, so the first call fixes the
        // scale and later calls skip the branch.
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
