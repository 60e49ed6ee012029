// Stand-in for JPushMessage of JPush (cn.jiguang.sdk:jpush), which the Maven registry does not serve.
// The result of an alias operation as JPushMessageReceiver.onAliasOperatorResult gets it; the app only
// logs it.
package cn.jpush.android.api

class JPushMessage {
    var alias: String? = null
    var sequence = 0
    var errorCode = 0

    override fun toString() = "JPushMessage{alias='$alias', sequence=$sequence, errorCode=$errorCode}"
}
