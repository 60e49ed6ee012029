package com.evnovo.jxih.bean.city

/**
 * 区 (city picker); id is sent as addressDistrictNo.
 */
class DistrictBean {
    var id: String? = null
    var name: String? = null
}
