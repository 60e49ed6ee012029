/*
 * Receives JPush SDK callbacks for registration, connection state, alias operations, custom
 * messages, and notification arrival or opening. Each override first passes the event to the JPush
 * base class, then logs the argument's string form at error level, tagged with the callback's
 * name. No navigation or storage happens here. A null argument logs as "null", because Kotlin's
 * toString on a nullable value returns that text instead of throwing.
 */
package com.evnovo.jxih.jiguang

import android.content.Context
import android.util.Log
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class JgReceiver : JPushMessageReceiver() {
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        Log.e("onRegister", registrationId.toString())
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)
        Log.e("onConnected", isConnected.toString())
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        Log.e("onAliasOperatorResult", jPushMessage.toString())
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        Log.e("onMessage", customMessage.toString())
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, notificationMessage)
        Log.e("onNotifyMessageArrived", notificationMessage.toString())
    }

    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Log.e("onNotifyMessageOpened", notificationMessage.toString())
    }
}
