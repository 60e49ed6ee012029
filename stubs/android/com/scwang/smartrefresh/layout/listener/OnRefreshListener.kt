// Stand-in for the v1 package of SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout 1.x),
// which the Maven registry does not serve: this v1 name is an alias of the served v2 listener.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
