/*
 * Holds one customer's browsing summary: photo, nickname, number, view counts for the last seven
 * days and earlier, browsed category names and a date string.
 */
package com.evnovo.jxih.bean

class TracesBean {

    /**
     * categoryNames : ["都市美白","保水补水","细致毛孔","清洁舒缓","防晒美白","眼部护理","面膜","套装","礼品专区","可叶可生","特价专享","助孕优选","夏季养生","营养补充","排毒养颜","减肥瘦身"]
     * last7daysViews : 2
     * earlierViews : 2
     * browseDateTime : 09-25
     */

    var photoUrl: String? = null
    var last7daysViews: Int = 0//近7天 浏览次数
    var customerNickName: String? = null
    var customerNo: String? = null
    var earlierViews: Int = 0//更早之前 浏览次数
    var categoryNames: List<String>? = null
    var browseDateTime: String? = null


}
