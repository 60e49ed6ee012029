package com.evnovo.jxih.tools.status

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Status bar helpers for activities and fragments. Every method accepts a null activity (a
 * fragment that is not attached) and then does nothing.
 */
object StatusBarUtil {

    /**
     * Sets fitsSystemWindows on the root view of the activity's content. It has an effect only
     * once the content view exists.
     */
    fun setRootViewFitsSystemWindows(activity: Activity?, fitSystemWindows: Boolean) {
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.childCount > 0) {
            content.getChildAt(0)?.fitsSystemWindows = fitSystemWindows
        }
    }

    /**
     * Makes the status bar transparent and lets the content draw underneath it.
     */
    fun setTranslucentStatus(activity: Activity?) {
        val window = activity?.window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Sets the status bar colour (an ARGB value, not a resource id).
     */
    fun setStatusBarColor(activity: Activity?, color: Int) {
        val window = activity?.window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * Dark (true) or light (false) status bar text and icons. Returns false where the system
     * cannot do it (before Android 6), so callers can fall back to a status bar colour.
     */
    fun setStatusBarDarkTheme(activity: Activity?, dark: Boolean): Boolean {
        val window = activity?.window ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }

    /**
     * Height of the status bar in pixels, 0 if the system does not say.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
