/*
 * Holds one sku name with an isClick flag that starts true.
 */
package com.evnovo.jxih.bean

class SpecBean {
    var skuName: String? = null
    var isClick: Boolean = true
}
