/*
 * Holds one division's name, number and numeric id, plus a selection flag that starts false.
 */
package com.evnovo.jxih.bean

class SystemBean {
    /**
     * "name" : "B区",
     * "divisionNo" : "DM1810291451494698",
     * "divisionId" : 23
     */

    var name: String? = null
    var divisionNo: String? = null
    var divisionId: Int = 0
    var isSelected: Boolean = false
}
