/*
 * Pairs a dealer's name and number with a selection flag that starts false.
 */
package com.evnovo.jxih.bean

class DealerBean {

    var dealerName: String? = null
    var dealerNo: String? = null
    var isChecked: Boolean = false
}
