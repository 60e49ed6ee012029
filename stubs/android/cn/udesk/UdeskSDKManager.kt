// Stand-in for Udesk's UdeskSDKManager (Udesk SDK, a vendor module the Maven registry does not serve).
// Customer-service chat is a service this build cannot reach, so this is a plain stand-in that lets the
// code run: initApiKey keeps the account keys, entryChat keeps the user's sdktoken where the SDK keeps it
// (PreferenceHelper "init_base_name"/"sdktoken", which the app reads back) and logs instead of opening a
// chat screen, logoutUdesk ends the (logged) session.
package cn.udesk

import android.content.Context
import android.util.Log
import cn.udesk.config.UdeskConfig

class UdeskSDKManager private constructor() {
    private var domain: String? = null
    private var appKey: String? = null
    private var appId: String? = null
    private var sdkToken: String? = null

    fun initApiKey(context: Context, domain: String, appKey: String, appId: String) {
        this.domain = domain
        this.appKey = appKey
        this.appId = appId
    }

    fun entryChat(context: Context, config: UdeskConfig, sdkToken: String) {
        this.sdkToken = sdkToken
        PreferenceHelper.write(context, "init_base_name", "sdktoken", sdkToken)
        Log.i(TAG, "entryChat: chat service is not available here (domain=$domain, appId=$appId, sdktoken=$sdkToken)")
    }

    fun logoutUdesk() {
        Log.i(TAG, "logoutUdesk: $sdkToken")
        sdkToken = null
    }

    companion object {
        private const val TAG = "UdeskSDKManager"
        private val manager by lazy { UdeskSDKManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
