/*
 * Holds one logistics tracking node: its text and its time as a string.
 */
package com.evnovo.jxih.bean

/**
 * 物流信息
 */
class LogisticsBean {

    var nodeTxt: String? = null
    var timeStr: String? = null
}
