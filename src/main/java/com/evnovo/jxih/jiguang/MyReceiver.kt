/*
 * Handles JPush broadcasts by matching on the intent action. Only an opened notification leads to
 * further work. For that case, the notification's extra JSON is read for skipType and skipValue
 * and handed to ClickToTarget.clickToActivity, which opens the matching screen.
 */
package com.evnovo.jxih.jiguang

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.evnovo.jxih.tools.ClickToTarget

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        when (intent.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
                val regId = bundle?.getString("cn.jpush.android.REGISTRATION_ID")
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                val notifactionId = bundle?.getInt("cn.jpush.android.NOTIFICATION_ID")
                val notifactionTitle = bundle?.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
                val msgContent = bundle?.getString("cn.jpush.android.ALERT")
                val extras = bundle?.getString("cn.jpush.android.EXTRA")
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                val extras = bundle?.getString("cn.jpush.android.EXTRA")
                // 按推送附带的跳转类型打开对应页面
                try {
                    // Any exception from parsing the payload or starting the screen is caught and
                    // printed. A malformed payload therefore leaves the app where it is, and the
                    // receiver does not crash.
                    val jsonObject = JSON.parseObject(extras)
                   // fastjson's getIntValue yields 0 when skipType is absent. No branch in
                   // clickToActivity matches 0, so nothing opens.
                   val type = jsonObject.getIntValue("skipType")
                   val value = jsonObject.getString("skipValue")
                    // Passing the application context with isReceiver = true gives the Intent
                    // FLAG_ACTIVITY_NEW_TASK. A missing skipValue is replaced by an empty string.
                    ClickToTarget.tools.clickToActivity(context.applicationContext,type,value?:"",isReceiver = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" -> {
            }
            "cn.jpush.android.intent.CONNECTION" -> {
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
            }
        }
    }

    companion object {
        private val TAG = "MyReceiver"
    }
}
