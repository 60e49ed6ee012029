package com.evnovo.jxih.bean.city

/**
 * 市 (city picker)
 */
class CityBean {
    var id: String? = null
    var name: String? = null
}
