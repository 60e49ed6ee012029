/*
 * Holds one place as nullable strings: a title, an address, province, city and district names, and
 * a district number, and is Serializable.
 */
package com.evnovo.jxih.bean

import java.io.Serializable

class PlaceBean : Serializable {
    /**
     * 标题
     */
    var title: String? = null

    /**
     * 地址
     */
    var snippet: String? = null

    /**
     * 省名称
     */
    var provinceName: String? = null

    /**
     * 市名称
     */
    var cityName: String? = null

    /**
     * 区（县）名称
     */
    var adName: String? = null

    /**
     * 区（县）编号
     */
    var addressDistrictNo: String? = null
}
