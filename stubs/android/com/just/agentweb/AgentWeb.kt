// Stand-in for AgentWeb (com.just.agentweb:agentweb), which the Maven registry does not serve.
// It wraps a platform WebView: with(activity)...createAgentWeb().ready().go(url) adds a WebView to the
// given parent, sets the given clients, turns JavaScript on and loads the url. It also gives the
// WebView (webCreator), calls into the page's JavaScript (jsAccessEntrace), adds Java objects to the
// page (jsInterfaceHolder), passes pause/resume/destroy on (webLifeCycle) and goes back in the page
// history (back, handleKeyEvent). The progress indicator, security check and unknown-url
// interception the builder names are accepted and do nothing here.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView

class AgentWeb private constructor(val webCreator: WebCreator) {

    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    val jsAccessEntrace = JsAccessEntrace(webCreator.webView)
    val jsInterfaceHolder = JsInterfaceHolder(webCreator.webView)
    val webLifeCycle = WebLifeCycle(webCreator.webView)

    /** Goes one page back if the WebView can; false when there is no page to go back to. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun handleKeyEvent(keyCode: Int, @Suppress("UNUSED_PARAMETER") event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK && back()

    class AgentBuilder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var webChromeClient: android.webkit.WebChromeClient? = null
        private var webViewClient: android.webkit.WebViewClient? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): AgentBuilder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        fun useDefaultIndicator() = this

        fun setSecurityType(@Suppress("UNUSED_PARAMETER") type: SecurityType) = this

        fun setWebChromeClient(client: android.webkit.WebChromeClient?): AgentBuilder {
            webChromeClient = client
            return this
        }

        fun setWebViewClient(client: android.webkit.WebViewClient?): AgentBuilder {
            webViewClient = client
            return this
        }

        fun interceptUnkownUrl() = this

        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb(): PreAgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webChromeClient?.let { webView.webChromeClient = it }
            webView.webViewClient = webViewClient ?: android.webkit.WebViewClient()
            val lp = layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            val container = parent ?: throw IllegalStateException("AgentWeb needs setAgentWebParent")
            container.addView(webView, lp)
            return PreAgentWeb(AgentWeb(WebCreator(webView)))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrBlank()) agentWeb.webCreator.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}

class WebCreator internal constructor(val webView: WebView)

class JsAccessEntrace internal constructor(private val webView: WebView) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Calls the page function [method] with the string [params], e.g. givePayResult('0'). */
    fun quickCallJs(method: String, vararg params: String) {
        val args = params.joinToString(",") { "'" + it.replace("\\", "\\\\").replace("'", "\\'") + "'" }
        val js = "$method($args)"
        if (Looper.myLooper() === Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null)
        } else {
            mainHandler.post { webView.evaluateJavascript(js, null) }
        }
    }
}

class JsInterfaceHolder internal constructor(private val webView: WebView) {
    @SuppressLint("JavascriptInterface")
    fun addJavaObject(name: String, any: Any): JsInterfaceHolder {
        webView.addJavascriptInterface(any, name)
        return this
    }
}

class WebLifeCycle internal constructor(private val webView: WebView) {
    fun onPause() {
        webView.onPause()
        webView.pauseTimers()
    }

    fun onResume() {
        webView.onResume()
        webView.resumeTimers()
    }

    fun onDestroy() {
        webView.resumeTimers()
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }
}
