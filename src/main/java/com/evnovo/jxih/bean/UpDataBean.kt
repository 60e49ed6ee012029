/*
 * Holds upgrade fields as nullable strings, except codVersionType, an Int defaulting to 0,
 * alongside download link and version code.
 */
package com.evnovo.jxih.bean

class UpDataBean {
    var codDownUrl: String? = null
    var codUpgradeTitle: String? = null
    var codVersionType: Int = 0
    var codMemo: String? = null
    var codUpgradeDesc: String? = null
    var versionNo: String? = null
    var codVersionCode: String? = null
    var codApp: String? = null
    var codRecordNo: String? = null

}
