package com.evnovo.jxih.tools

import android.app.Activity

/**
 * Keeps the activities that are alive, in creation order, so screens can close others (the login
 * screens after binding, everything on logout). MyApplication registers and unregisters every
 * activity through its lifecycle callbacks.
 */
object AppManager {
    private val activities = ArrayList<Activity>()

    @Synchronized
    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every open activity of the given class.
     */
    @Synchronized
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { finish(it) }
    }

    /**
     * Finishes every open activity.
     */
    @Synchronized
    fun finishAllActivity() {
        ArrayList(activities).forEach { finish(it) }
        activities.clear()
    }

    private fun finish(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }
}
