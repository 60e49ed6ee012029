/*
 * Mutable holder of three nullable strings, each null until assigned.
 */
package com.evnovo.jxih.bean

class LotteryBean {

    var prizeImgUrl: String?=null
    var receiveCode: String?=null
    var datCreate: String?=null
}
