package com.evnovo.jxih.bean

import com.evnovo.jxih.bean.store.ShopIncomeBean

class UserBean {
    /**
     * customerGender : M
     * gradeNum : 3
     * levelSum : 7
     * 1)会员状态  2、未开通  3、开通  4、降级
     * 1)店铺状态 1.已开店 2.未开店 3.待审核 4.待上传档口 5.待上传营业执照 6.待业务员划分大区 ,
     * realStatus : 1
     */
    var invite: String? = null//留在我家 推荐码
    var customerType: Int = 0
    var openMemberUrl: String? = null//开通会员链接
    var customerGender: String? = null
    var customerNickname: String? = null
    var customerMobile: String? = null
    var wechatId: String? = null
    var gradeNum: Int = 0
    var levelSum: Int = 0
    var photoUrl: String? = null
    var realStatus: Int = 0
    var showWholesale: Int = 0
    var wholesaleBannerImgUrl: String? = null
    var wholesaleUrl: String? = null

    var stockRightStoreTaskUrl: String? = null//股权任务链接
    var stockRightNeedInviteNum: Int = 0//没有入股权资格为0，有则大于0表示需累计的推荐好友数

    var gradeOwnBrandProgressUrl: String? = null//自有品牌链接
    var memberPrefectureUrl: String? = null//会员专区链接
    var memberWelfareUrl: String? = null //会员福利链接

    /**
     * blindboxIcon and shopCenterIncomeDTO are nested objects and stay null unless filled.
     */
    var blindboxIcon: BoxIconBean? = null

    var shopCenterIncomeDTO: ShopIncomeBean? = null

    //会员福利icon  是否为会员 1:会员 2:不是会员
    var memberWelfareIcon = 2
    //是否开通大会员 1可开通 2不可开通
    var bigMemberPrompt = 2
    //代理商主账号标识，代理商账号类型 1:主账号 2:子账号
    var customerOwnerType = 2
    /**
     * The three flags above default to 2: not a member, cannot open, sub-account. memberType
     * instead defaults to 0.
     */
    var memberType: Int = 0
}
