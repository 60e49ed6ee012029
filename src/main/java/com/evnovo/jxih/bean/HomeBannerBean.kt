package com.evnovo.jxih.bean

/**
 * 首页banner
 */
class HomeBannerBean {

    //banner 展示图 比例284:145
    var img: String? = null

    //标题
    var title: String? = null

    //背景色,前五位为颜色属性，后五位为透明度
    var bgCls: String? = null

    //跳转类型: 0-不跳转     1-优惠专区     2-每日好礼    3-商城banner      4-商城超值购     5-每日拼团
    var skipType: Int = 0

    //跳转id 当跳转类型为：商城banner，跳转值为商品spu id,当跳转类型为每日拼团，跳转值为活动id
    var skipValue: String? = null

    //banner跳转的活动ID
    var activityId: String? = null
}
