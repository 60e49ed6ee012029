/*
 * Holds an activity code and its copywriting text, both nullable strings.
 */
package com.evnovo.jxih.bean

class FirstOrderBean {

    /** 活动编码 */
    var activityNo: String? = null

    /** 活动文案 */
    var copywriting: String? = null
}
