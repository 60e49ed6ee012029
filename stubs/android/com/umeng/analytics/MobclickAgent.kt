/*
 * Stand-in for Umeng analytics (com.umeng.umsdk:common). The served SDK's classes fail bytecode
 * verification on the JVM that hosts the app here (Robolectric), and it reports to Umeng's
 * servers, which can't be reached. Analytics is a service: page reports are only logged.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onResume(context: Context) {
        Log.d("MobclickAgent", "page resumed: ${context.javaClass.simpleName}")
    }

    @JvmStatic
    fun onPause(context: Context) {
        Log.d("MobclickAgent", "page paused: ${context.javaClass.simpleName}")
    }
}
