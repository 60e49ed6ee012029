package com.evnovo.jxih.bean

/**
 * 月度任务
 */
class TaskBean {
    var year: Int? = null
    var month: Int? = null
    var status: Int = 0 //1进行中 2结算中 3未完成 4已完成
    var taskSum: Double = 0.0 //已完成
    var monthTaskSum: Double = 0.0 //目标
}
