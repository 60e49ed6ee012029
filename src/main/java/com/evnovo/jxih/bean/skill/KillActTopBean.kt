package com.evnovo.jxih.bean.skill

class KillActTopBean {
    /**
     * activityEndTime : 活动结束时间
     * activityDname : 显示文字
     * activityStartTime : 活动开始时间
     * nowTime : 最新的时间

     */

    var activityEndTime: String? = null
    var activityDname: String? = null
    var activityStartTime: String? = null
    var activityImg: String? = null
    /**
     * nowTime comes with the activity start and end times, all as strings.
     */
    var nowTime: String? = null

}
