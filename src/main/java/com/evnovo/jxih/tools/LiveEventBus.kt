/*
 * Singleton that configures the LiveEventBus library once with a context.
 */
package com.evnovo.jxih.tools

import android.content.Context

class LiveEventBus private constructor(){
    fun init(context: Context) {
        // The library class is fully qualified because this class has the same simple name.
        com.jeremyliao.liveeventbus.LiveEventBus
            .config()
            .setContext(context)
            .lifecycleObserverAlwaysActive(false)//生命周期感知
            .autoClear(false)
    }
    companion object {
       val bus: LiveEventBus by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
           LiveEventBus()
        }
    }
}
