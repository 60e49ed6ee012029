package com.evnovo.jxih.tools

import android.content.Context
import android.content.pm.PackageManager

/**
 * Installed-app checks for the payment choices, and reading of bundled asset files.
 */
class SystemUtils private constructor() {

    /** True when WeChat is installed. */
    fun isWeixinAvilible(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

    /** True when Alipay is installed. */
    fun isAliPayInstalled(context: Context): Boolean =
        isInstalled(context, "com.eg.android.AlipayGphone")

    private fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Text of the asset fileName (for example express.json, which maps an express company code to
     * its name), or null if it cannot be read.
     */
    fun getLogJson(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        @get:JvmName("toolsInstance")
        val tools: SystemUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SystemUtils()
        }

        fun getTools(): SystemUtils = tools
    }
}
