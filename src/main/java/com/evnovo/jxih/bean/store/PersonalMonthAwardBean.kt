/*
 * Holds the month-award state: a popup flag defaulting to 2, the current month and the prize list.
 */
package com.evnovo.jxih.bean.store

import java.util.ArrayList

class PersonalMonthAwardBean {
    /**
     * popupToReceive : 2  有月奖要领取,会自动打开领取的弹窗,
     * monthPrizeList : []
     * currentMonth : 5  现在几个月
     */

    var popupToReceive = 2
    var currentMonth = 0
    var monthPrizeList: ArrayList<MonthPrizeListBean>? = null


}
