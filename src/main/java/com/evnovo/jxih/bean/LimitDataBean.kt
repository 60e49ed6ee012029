/*
 * Holds one time-limited purchase section: its title, colors as strings, and a list of
 * LimitTimeBean items.
 */
package com.evnovo.jxih.bean

/**
 * 限时购数据
 */
class LimitDataBean {

    var codBackgColor: String? = null
    var codFontColor: String? = null
    var limitTimeTitle: String? = null
    var limitTimeDataList: List<LimitTimeBean>? = null
}
