// Stand-in for OkGo's com.lzy.okgo.utils.HttpUtils (com.lzy.net:okgo), which the Maven registry does
// not serve. The app calls only runOnUiThread(Runnable); like OkGo's, it posts the runnable to the main
// Looper, so callbacks from OkHttp threads touch views on the UI thread.
package com.lzy.okgo.utils

import android.os.Handler
import android.os.Looper

object HttpUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }
}
