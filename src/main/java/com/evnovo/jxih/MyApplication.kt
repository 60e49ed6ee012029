/*
 * Keeps AppManager's record of live activities in step with the lifecycle: an activity is added
 * when it is created and removed when it is destroyed. After that, the bus is set up with the
 * application context, and the other five callbacks do nothing.
 */
package com.evnovo.jxih

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.evnovo.jxih.tools.AppManager
import com.evnovo.jxih.tools.LiveEventBus

/**
 * Application class (android:name in the manifest): tracks activities for AppManager and
 * configures the LiveEventBus used between screens.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppManager.addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppManager.removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // This runs inside Application.onCreate, which finishes before any activity is created, so
        // screens can use the bus from their own onCreate.
        LiveEventBus.bus.init(this)
    }
}
