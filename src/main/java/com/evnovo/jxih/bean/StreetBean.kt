package com.evnovo.jxih.bean

/**
 * 街道
 */
class StreetBean {
    var areaName: String? = null
}
