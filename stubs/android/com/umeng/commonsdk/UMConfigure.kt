/*
 * Stand-in for Umeng's UMConfigure (see com/umeng/analytics/MobclickAgent.kt): analytics is a
 * service that can't be reached here, so start-up only records that it was asked for.
 */
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        Log.d("UMConfigure", "preInit $appKey/$channel")
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        Log.d("UMConfigure", "init $appKey/$channel type $deviceType")
    }
}
