// Stand-in for AMap's location SDK (com.amap.api:location). The served SDK authorises and locates
// through AMap's servers (restsdk.amap.com, apilocate.amap.com), which can't be reached here.
// Location is a device service: this client answers as a device with one fixed position would,
// reporting that fix on the main thread after startLocation and again every interval until
// stopLocation, as the SDK does.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(@Suppress("UNUSED_PARAMETER") context: Context?) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    private val report = object : Runnable {
        override fun run() {
            if (!started) return
            listener?.onLocationChanged(fix(option.isNeedAddress))
            if (started) handler.postDelayed(this, option.interval)
        }
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun unRegisterLocationListener(listener: AMapLocationListener?) {
        if (this.listener == listener) this.listener = null
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        this.option = option ?: AMapLocationClientOption()
    }

    fun startLocation() {
        if (started) return
        started = true
        handler.post(report)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacks(report)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private companion object {
        /** The device's position: People's Square, Huangpu District, Shanghai. */
        fun fix(needAddress: Boolean) = AMapLocation("lbs").apply {
            latitude = 31.230416
            longitude = 121.473701
            accuracy = 30f
            locationType = 1
            time = System.currentTimeMillis()
            adCode = "310101"
            if (needAddress) {
                province = "上海市"
                city = "上海市"
                district = "黄浦区"
                street = "人民大道"
                aoiName = "人民广场"
                address = "上海市黄浦区南京东路街道人民大道120号"
            }
        }
    }
}
