package com.evnovo.jxih.tools

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng statistics start-up. Page reports are sent by BaseActivity and BaseImmerseActivity
 * through MobclickAgent.
 */
class Umeng private constructor() {

    fun init(context: Context) {
        UMConfigure.preInit(context, APP_KEY, CHANNEL)
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    companion object {
        private const val APP_KEY = "YOUR_UMENG_APP_KEY"
        private const val CHANNEL = "Umeng"

        val um: Umeng by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Umeng()
        }
    }
}
