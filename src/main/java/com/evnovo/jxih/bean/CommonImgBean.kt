/*
 * Describes one product image: number, URL, default flag and sort position.
 */
package com.evnovo.jxih.bean

/**
 * @des 商品图片
 */
class CommonImgBean {
    var imgNo: String? = null
    var imgUrl: String? = null
    var isDefaultImg: Boolean = false
    var imgSortNumber: Int = 0
}
