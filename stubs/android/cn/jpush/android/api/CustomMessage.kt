// Stand-in for CustomMessage of JPush (cn.jiguang.sdk:jpush), which the Maven registry does not serve.
// A custom (in-app) push message as JPushMessageReceiver.onMessage gets it; the app only logs it.
package cn.jpush.android.api

class CustomMessage {
    @JvmField var messageId: String? = null
    @JvmField var message: String? = null
    @JvmField var extra: String? = null

    override fun toString() = "CustomMessage{messageId='$messageId', message='$message', extra='$extra'}"
}
