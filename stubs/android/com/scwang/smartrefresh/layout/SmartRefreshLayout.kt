// Stand-in for the v1 package of SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout 1.x),
// which the Maven registry does not serve. The served v2 (io.github.scwang90:refresh-layout-kernel)
// does the work: this v1 name is an alias of the v2 class, so layouts name the v2 class.
package com.scwang.smartrefresh.layout

typealias SmartRefreshLayout = com.scwang.smart.refresh.layout.SmartRefreshLayout
