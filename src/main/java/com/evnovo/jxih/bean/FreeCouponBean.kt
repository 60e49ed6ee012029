package com.evnovo.jxih.bean

import java.util.ArrayList

/**
 * Every field has a default, so a value missing from the data reads as 0 or null.
 */
class FreeCouponBean {
    var totalInviteNum: Int=0
    var exchangeNum: Int=0
    var surplusNum: Int=0
    var marketType: Int = 0

    var couponPageData: CouponPageDataBean? = null
    /**
     * Null when the list is absent, which differs from an empty list, so check it before
     * iterating.
     */
    var newcomerCouponList: ArrayList<NewcomerCouponListBean>? =
        null//新人券列表content
    var oldCustomerCouponList: ArrayList<OldCustomerCouponListBean>? =
        null//老客券列表
    /**
     * Both the list and each of its entries may be null.
     */
    var newcomerAvatar: ArrayList<String?>?=
        null//新人进度列表


    class CouponPageDataBean {
        var activityName: String?=null
        var openStatus: Int=0
        var groupPeopleNum: Int=0
        var backColor: String?=null
        var coverImg: String?=null
        var shareCopywriter: String?=null
        var shareImg: String?=null
        var activityId:String?=null
        var sharePoster: String?=null
    }


    class NewcomerCouponListBean {
        var couponId: Int=0//优惠券id
        var conditionType = 0//领取条件类型(条件类型(0:无门槛 1:满减)
        var couponType: Int=0//优惠券类型(0红包 1现金券 2抵扣券 )
        var cheapType: Int=0//优惠方式(0满减 1折扣
        var fullReduceValue: Double=0.0//满减金额
        var fullReduceNeed = 0.0//满多少
        var directReduceValue: Double=0.0//直减金额

        var discountType = 0//折扣券类型（DiscountTypeEnum）（0无门槛 1满金额 2满商品）
        var discountValue: Double=0.0//折扣(折数）
        var discountProductNum = 0//商品数量

        var grantType = 0//发放类型（0无限制 1新人券 2老客券）
    }


    class OldCustomerCouponListBean {

        var couponId: Int = 0             //优惠券id
        var conditionType: Int = 0        //条件类型(条件类型(0:无门槛 1:满减)
        var cheapType: Int = 0        //优惠方式(0满减 1折扣
        var fullReduceValue: Double = 0.0         //满减金额(满减用)
        var fullReduceNeed: Double = 0.0             //满多少(满减用)
        var directReduceValue: Double = 0.0       //直减金额

        var discountType: Int = 0                             //折扣券类型（DiscountTypeEnum）（0无门槛 1满金额 2满商品）
        var discountValue: Double = 0.0                      //折扣(折数）
        var discountProductNum: Int = 0               //商品数量

        var inviteCount: Int = 0                             //所需邀请数量
        var limitReceiveNum: Int = 0             //限领数量
        var grantType: Int = 0                                //发放类型（0无限制 1新人券 2老客券）

        /**
         * The default 0 matches the "已领取" status, so a missing status reads as already claimed.
         */
        var availableStatus: Int = 0   //优惠券领取状态（0已领取 1可领取 2进度不足 3已领完）

        /**
         * The default 0 reads as "红包" when the value is missing.
         */
        var couponType: Int = 0   //优惠券类型(0红包 1现金券 2抵扣
    }
}
