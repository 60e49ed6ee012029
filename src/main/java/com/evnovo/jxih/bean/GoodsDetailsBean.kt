package com.evnovo.jxih.bean

import java.io.Serializable

/**
 * 商品详情
 */
class GoodsDetailsBean {


    /**
     * 秒杀数据: 只有秒杀商品才返回该数据
     * 秒杀id
     * 秒杀真实价
     * 已上架库存
     */
    var seckillProductDetailData:SeckillBean? = null

    /**
     * Times are kept as strings, so comparing them needs parsing; nowTime arrives in the same
     * object as the start and end times.
     */
    class SeckillBean{
        var limitMaxStock:Int = 0//进货数量
        var saledStock:Int = 0//销售数量
        var seckilStartTime:String? = null//秒杀开始时间
        var nowTime:String? = null//秒杀当前时间
        var seckillEndTime:String? = null//秒杀时间
        var seckillId:Int = 0//  秒杀活动id 活动编号ID
        var seckillPrice:Double = 0.0//  秒杀价
        var seckillStatus:Int = 0//  状态 0正常 1商品下架 2商品失效 3 已结业 4缺货
    }


    var numSales = 0 //幂果商品销售量

    var ownBrand = 0 //是否是自营品牌：0-否  1-是

    var channel = 0 // 1-直播  2-七天无理由售后

    var productNo: String? = null //spu编号

    var productTitle: String? = null //spu名称

    var summary: String? = null //名称概要/副标题

    var ifCertification = 1 // 0没有内码 1有

    var sourceType = 0 // 1京喜 2拼多多

    /**
     * Defaults to 2, and ifCertification to 1, so an unset bean reads as a self-built physical
     * product with an internal code.
     */
    var productType = 2 // 0:京西实物 1京西虚拟 2 自建实物 3 自建虚拟商品 4:鲜花商品 5京喜直播 6拼多多商品 7.pos商品

    var customerAddress: AddressBean? = null //默认收货地址

    var productInfo: String? = null //商品详情

    /**
     * Prices are Doubles, so amounts can carry rounding error; format before display.
     */
    var priceSales = 0.0 //售价

    var priceCost = 0.0 //原价

    var status = 0 //上下架状态:0=已上架,1=待上架,2=已下架(3=已删除)

    var haveStatus = 0

    /**
     * Unlike the 0/1 Int flags around it, this flag is a Boolean.
     */
    var collectionFlag = false //是否收藏  true表示已收藏 false表示未收藏

    var presentIntegral = 0 //赠送积分

    var selfBuyType = 0 //是否支持自购省钱：0-不支持  1-支持

    var integralBuy = 0 //是否可积分购买: 0-否  1-是

    var spuImageUrlList: List<SpuImageUrlListBean>? = null

    var store: StoreBean? = null // 门店信息

    var memo: String? = null // 备注

    var subMemo: String? = null // 表格内容

    var labelInfo: LabelInfoBean? = null // 标签信息 (只有拼多多返回)

    var memberWelfareUrl: String? = null // 会员权益图片的url

    var freigntData: FreigntDataBean? = null // 满额包邮数据

    var freeInsurance: FreeInsuranceBean? = null

    var shareCustomerNo: String? = null // 分享赚钱客户编码

    var shareText: String? = null // 店铺名称->  给分享使用

    var genericSpec: String? = null // 普通规格

    var specialSpec: String? = null // 特殊规格

    var templateNo: String? = null // 模板编码

    var estimatedFreight: String? = null // 预估运费

    var presellStatus: Int = 0 // 预售 0 非预售商品 1 未开始 2预热中 3已开始 4 已停止 5 已取消

    var limitNum: Int = 0 // 限购

    var skuValueJson: String? = null // 多规格数据
    var count: Int = 0 // 库存
    var chooseStatus: String? = null // 选择规格开关 0启用
    var storeFlag: String? = null // 查看门店开关 1启用
    var productContentList: List<ProductContentBean>? = null // 商品详情图


    var limitTimeGroupPurchaseData:LimitPurchaseBean? = null // 拼团数据
    var merchantType: Int = 0// 0 普通  3 代理商

    //会员体系
    var productSource: Int = 1// 商品类型 1 会员 2秒杀 3 订单 拼多多 ->4:极速购 极速购字段
    var productMemberType: Int = 1// 商品会员 1 赠送积分 2 专享价
    var memberIdentity: Int = 1// 会员身份 1 vip会员 2 用户 3 店东 4 合伙人
    /**
     * Defaults to 1, so buying is not blocked until a 2 is set.
     */
    var memberCurrentMonthBuyStatus: Int = 1 // 本月是否购买，如果为2，不能购买
    var productMemberPopupType: Int = 1 // 商品类型（产品类型，仅当productSource为【2:星店会员专享商品】传值 1可以升成vip 会员 2 不足以升成 vip会员）

    /**
     * shopNo	商家ID
     * shopName	商家昵称
     * shopUrl	商家二维码
     * wechatId	商家微信
     */
    class StoreBean : Serializable{
        /**
         * StoreBean is Serializable while the outer bean is not, so it can be stored or passed on
         * its own; every field is a String.
         */
        var shopNo:String? = null
        var shopName:String? = null
        var shopOwner:String? = null // 店东
        var shopUrl:String? = null
        var customerUrl:String? = null // 店东照片
        var wechatId:String? = null // 微信号
        var customerNickname: String? = null
        var levelVal:String? = null // 店铺等级
    }


    class LimitPurchaseBean{
         var startTime:String? = null
         var endTime:String? = null
         var nowTime:String? = null
         var maxPeople:Int = 0
         var attendPeople:Int = 0
         /**
          * Separate from the outer productSource, and defaults to 0 rather than 1.
          */
         var productSource:Int=0
         var deltaPeople:Int = 0
         var detailRemark:String? = null
    }

    class LabelInfoBean{
        var label:Int = 0 // 标签类型 1 已下线 2 推荐 3 商品优质
        var name: String? = null
        var no: String? = null
    }

    class SpuImageUrlListBean {
        var imageUrl: String? = null
    }

    class ProductContentBean {
        var productUrl: String? = null
    }
}
