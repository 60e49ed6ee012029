// Stand-in for JPushMessageReceiver of JPush (cn.jiguang.sdk:jpush), which the Maven registry does not
// serve. The broadcast receiver apps extend to hear push events. Push is a service this build cannot
// reach, so nothing delivers those events: onReceive ignores broadcasts and the callbacks do nothing
// unless a subclass overrides them.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    final override fun onReceive(context: Context, intent: Intent) {}

    open fun onRegister(context: Context?, registrationId: String?) {}

    open fun onConnected(context: Context?, isConnected: Boolean) {}

    open fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}

    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}

    open fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {}

    open fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {}
}
