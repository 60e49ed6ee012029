// Stand-in for com.just.agentweb.WebChromeClient of AgentWeb (com.just.agentweb:agentweb), which the
// Maven registry does not serve. As in AgentWeb, the client apps extend and hand to AgentWeb; all
// behaviour is the platform WebChromeClient's.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
