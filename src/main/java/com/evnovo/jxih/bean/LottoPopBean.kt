/*
 * Plain mutable holder: skipType starts at 0 and both strings start as null.
 */
package com.evnovo.jxih.bean

class LottoPopBean {

    var lottoPopImgUrl: String?=null
    var skipType: Int=0
    var skipValue: String?=null
}
