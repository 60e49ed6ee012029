package com.evnovo.jxih.bean

class SpecDialogBean {
    //参数
    var dimgPath: String? = null  //图片地址
    var dprice: String? = null    //显示的价格
    var doldMoney: String? = null  //划线价格
    var dspuNo: String? = null   //商品编号
    var dstatus: Int = 0             //是否有货
    /**
     * Unlike dstatus, this defaults to 1, so an unset value reads as in stock.
     */
    var dhaveStatus = 1             //状态 1有货 0无货

    var channel: Int = 0 //分销渠道：1-会员分销；2-供应链分销
    var dpresellStatus: Int = 0  //是否是预售 0否1是

    /**
     * Defaults to 1, the ordinary product code, unlike SkuBean's 0.
     */
    var productSource: Int = 1// 1普通商品2 拼购3 限时达4 代付3天达5 代付5天达6 直接下单
    var ifCertification: Int = 1//是否保税跨境 0待认证 1认证通过☑️，2暂未开通
    var templateNo: String? = null

    var defAddress: AddressBean? = null

    //额外
    var productImg: String? = null
    var productSpuNo: String? = null
}
