// Stand-in for AMap's location SDK (com.amap.api:location): one fix, an android.location.Location
// with the address fields AMap adds. See AMapLocationClient.
package com.amap.api.location

import android.location.Location

open class AMapLocation(provider: String) : Location(provider) {
    /** 0 for a fix; anything else names why there is none (errorInfo says it in words). */
    var errorCode = 0
    var errorInfo: String? = "success"
    var province: String? = ""
    var city: String? = ""
    var district: String? = ""
    var adCode: String? = ""
    var aoiName: String? = ""
    var address: String? = ""
}
