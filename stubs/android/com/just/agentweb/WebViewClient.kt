// Stand-in for com.just.agentweb.WebViewClient of AgentWeb (com.just.agentweb:agentweb), which the Maven
// registry does not serve. As in AgentWeb, the client apps extend and hand to AgentWeb; all behaviour is
// the platform WebViewClient's.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
