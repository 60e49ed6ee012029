/*
 * Holds one chosen option's image, feature text, prices, count and choice index.
 */
package com.evnovo.jxih.bean

class ChooseSpuBean {

    var attachmentUrl: String? = null
    var ownFeat: String? = null

    var priceSales = 0.0
    var priceCost = 0.0
    var count = 0
    var chooseIndex: String? = null
}
