package com.evnovo.jxih.tools

import android.content.Context
import android.text.TextUtils
import cn.udesk.PreferenceHelper
import com.calvato.mylibrary.tools.SPUtils

/**
 * Prepares the Udesk customer-service chat before a screen enters it.
 */
class ServiceTools private constructor() {

    /**
     * Gives the chat a stable identity: when no Udesk token is stored yet and a user is logged
     * in, the user id is stored as the token, so that user's chats continue across entries.
     * Logout clears the token again (Setting, CancellationTwo).
     */
    fun initService(context: Context) {
        val token = PreferenceHelper.readString(context, NAME, KEY)
        if (!TextUtils.isEmpty(token)) return
        val userId = SPUtils.spUtils.get(context, "userId", "") as? String
        if (!TextUtils.isEmpty(userId)) {
            PreferenceHelper.write(context, NAME, KEY, userId!!)
        }
    }

    companion object {
        private const val NAME = "init_base_name"
        private const val KEY = "sdktoken"

        @get:JvmName("toolsInstance")
        val tools: ServiceTools by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceTools()
        }

        fun getTools(): ServiceTools = tools
    }
}
