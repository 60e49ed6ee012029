/*
 * Singleton wrapper that starts the JPush SDK. init switches SDK debug logging off before
 * initialising the SDK with the given context. The single instance is created lazily, under a
 * lock.
 */
package com.evnovo.jxih.tools

import android.content.Context
import cn.jpush.android.api.JPushInterface

class JPush private constructor(){
    fun init(context: Context) {
        // JPush_____________________________________________________________________
        JPushInterface.setDebugMode(false);     // 设置开启日志,发布时请关闭日志
        JPushInterface.init(context);            // 初始化 JPush
    }
    // by lazy默认就是线程安全的，如果明确指定的是多线程环境可以加上参数LazyThreadSafetyMode.SYNCHRONIZED；如果是单线程环境不加参数由于少了锁机制性能相对会好点
    companion object {
       val jPush: JPush by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
           JPush()
        }
    }
}
