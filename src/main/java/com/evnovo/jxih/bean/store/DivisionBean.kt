/*
 * Holds a division's numeric id, name and customer and division codes.
 */
package com.evnovo.jxih.bean.store

class DivisionBean {

    var divisionId = 0
    var divisionName: String? = null
    var customerNo: String? = null
    var divisionNo: String? = null

}
