package com.evnovo.jxih.bean

/**
 * 首页广告
 */
class AdBean {
    var advertNo: String? = null//广告编号
    var advertTerminal: String? = null//广告终端(广告适配终端: 1:PC端，2:WAP端，3:WECHAT端，4:客户端，5:供应商PC)
    var advertTitle: String? = null//主标题(非必传)
    var advertSubTitle: String? = null//	子标题(非必传)
    /**
     * Defaults to 0 when unset, which matches none of the listed slots (1 to 10).
     */
    var pos: Int = 0//广告位置(广告位置: 1:首页大Banner,2:首页小banner,3:APP首页,4:分类页,5:我的页面顶部,6:我的页面底部,7:探索更多广告,8:分享赚钱广告,9:访问量奖励 10:交易量奖励)
    var imageUrl: String? = null//推广图片地址(adUrl（图片地址）
    var img: String? = null//透明底图片
    var desc: String? = null//说明
    var enableStatus: Int = 0//启用状态(启用状态)
    var datAdvertEnd: String? = null//结束时间
    var datAdvertStart: String? = null//开始时间
    /**
     * skipValue is read according to this code, and 0 is not a listed type.
     */
    var skipType: Int = 0//链接类型(链接类型)
    var skipValue: String? = null//广告跳转参数
    var haveStatus: Int = 0//是否有效(是否有效状态)
}
