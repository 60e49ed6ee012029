/*
 * Mutable holder of three Double amounts, each 0.0 until assigned.
 */
package com.evnovo.jxih.bean

class NewIncomeInfoBean {

    var addIncome: Double=0.toDouble()
    var sureIncome: Double=0.toDouble()
    var predictIncome: Double=0.toDouble()
}
