/*
 * Holds one flash-sale section as plain mutable fields: colours and time strings for the section,
 * plus an optional list of nested Seckill entries with their own image, price and time window.
 */
package com.evnovo.jxih.bean.skill

class HomeSeckillBean {
    /**
     * seckillBackColor : 背景颜色
     * nowTime : 现在的时间
     * seckillFontColor : 限时秒杀文字的颜色
     */

    var seckillFontColor: String? = null
    var seckillId: String? = null
    var seckillEndTime: String? = null
    var nowTime: String? = null
    var seckillBackColor: String? = null
    var seckilStartTime: String? = null


    /**
     * Null until set, so readers must check it before use.
     */
    var seckillList: List<Seckill>? = null

    class Seckill {

        /**
         * productMainImgUrl : 商品主图地址
         */

        var productMainImgUrl: String? = null

        /**
         * seckillPrice : 1.0  秒杀价格
         */
        var seckillPrice = 0.0
        var seckillNo: String? = null
        var startTime: String? = null
        var endTime: String? = null

    }
}
