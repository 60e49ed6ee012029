// Stand-in for JPushInterface of JPush (cn.jiguang.sdk:jpush), which the Maven registry does not serve.
// Push is a service this build cannot reach, so this is a plain stand-in that lets the code run: it
// keeps the debug flag and the alias it is given and logs; no push connection is made and no receiver
// callback follows.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    private const val TAG = "JPushInterface"
    private var debugMode = false
    private var alias: String? = null

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        if (debugMode) Log.d(TAG, "init ${context.packageName}: push service is not available here")
    }

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String?) {
        this.alias = alias
        if (debugMode) Log.d(TAG, "setAlias($sequence, $alias)")
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        if (debugMode) Log.d(TAG, "deleteAlias($sequence, $alias)")
        alias = null
    }
}
