/*
 * Holds insurance names, links and number as nullable strings, with an integer status defaulting
 * to zero.
 */
package com.evnovo.jxih.bean

class FreeInsuranceBean {
    var productInsuranceName: String? = null
    var applyInsuranceUrl: String? = null
    var insuranceUrl: String? = null
    var insuranceName: String? = null
    var insuranceNo: String? = null
    var insuranceStatus: Int = 0
}
