package com.evnovo.jxih.iml

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * JS bridge added to the web pages under the name "android": the page calls
 * android.jsPullUpMethod(method, params) and the listener gets the call on the main thread.
 */
class AndroidInterface(private val listener: JsInterfaceListener) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs on the WebView's JavaBridge thread, so the call is posted to the main thread. A missing
     * argument from the page arrives as null and is passed on as "".
     */
    @JavascriptInterface
    fun jsPullUpMethod(method: String?, params: String?) {
        handler.post { listener.jsPullUpMethod(method ?: "", params ?: "") }
    }
}
