// Stand-in for Udesk's PreferenceHelper (Udesk SDK, a vendor module the Maven registry does not serve).
// As in the SDK, it reads and writes strings in the SharedPreferences file of the given name; a missing
// value reads as "".
package cn.udesk

import android.content.Context

object PreferenceHelper {
    @JvmStatic
    fun readString(context: Context, fileName: String, key: String): String =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null) ?: ""

    @JvmStatic
    fun write(context: Context, fileName: String, key: String, value: String?) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
