/*
 * Holds four shop income figures as doubles, each starting at 0.0 until set.
 */
package com.evnovo.jxih.bean.store

class ShopIncomeBean {
    /**
     * balance : 0.00
     * totalIncome : 0.00
     * recordedIncome : 0.00
     * expectIncome : 0.00
     */

    var balance = 0.0
    var totalIncome = 0.0
    var recordedIncome = 0.0
    var expectIncome = 0.0

}
