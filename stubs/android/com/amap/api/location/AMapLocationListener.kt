// Stand-in for AMap's location SDK (com.amap.api:location). The served SDK calls AMap's servers
// (restsdk.amap.com, apilocate.amap.com) to authorise and to locate, which can't be reached here;
// location is a device service, so a plain stand-in answers for the device (see AMapLocationClient).
package com.amap.api.location

/** Receives the fixes an [AMapLocationClient] reports. */
interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
