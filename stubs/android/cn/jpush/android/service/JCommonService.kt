// Stand-in for JCommonService of JPush (cn.jiguang.sdk:jcore), which the Maven registry does not serve.
// The service apps extend so JPush can keep its connection alive; there is no push connection here, so
// it binds nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
