// Stand-in for NotificationMessage of JPush (cn.jiguang.sdk:jpush), which the Maven registry does not
// serve. A push notification as the JPushMessageReceiver callbacks get it; the app only logs it.
package cn.jpush.android.api

class NotificationMessage {
    @JvmField var msgId: String? = null
    @JvmField var notificationTitle: String? = null
    @JvmField var notificationContent: String? = null
    @JvmField var notificationExtras: String? = null

    override fun toString() =
        "NotificationMessage{msgId='$msgId', title='$notificationTitle', content='$notificationContent', extras='$notificationExtras'}"
}
