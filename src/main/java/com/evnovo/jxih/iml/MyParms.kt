/*
 * Holds settings shared across the app: a mutable map, string keys, endpoint paths for the server
 * and a few page addresses. REQUEST_URL and the page addresses are built on every read by
 * resolving a root-relative path against HttpRequest.baseUrl, so they follow whatever that value
 * is at the moment of the read. The endpoint paths are mutable vars with no leading slash and are
 * kept apart from REQUEST_URL. The map and every var live in one companion object, so a write from
 * any caller is seen by all later readers. Four explicit getter functions sit beside properties
 * whose generated getters are renamed with @get:JvmName, so the two JVM signatures do not clash.
 */
package com.evnovo.jxih.iml

import android.util.ArrayMap
import com.wb.myapp.tools.HttpRequest
import java.net.URI

interface MyParms {
    /**
     * Holds state for the whole process: the map and every var keep their values as long as the
     * class stays loaded. A page getter built from HttpRequest.baseUrl throws URISyntaxException
     * if that base cannot be parsed as a URI. The trim() in page only strips surrounding
     * whitespace, which would otherwise be an illegal character.
     */
    companion object{
        /**存字段的map集合*/
        @get:JvmName("mapsProperty")
        val maps = ArrayMap<String, Any>()
        fun getMaps() = maps

        /** A page address on the host of HttpRequest.baseUrl (the one server setting), read when used. */
        private fun page(path: String) = URI(HttpRequest.baseUrl.trim()).resolve(path).toString()

        /**
         * Recomputed on each read. Because "/v1/" starts with a slash, resolve replaces any path
         * on the base and keeps only its scheme, host and port. A base whose path is "/api/"
         * therefore gives the same host with path "/v1/". The endpoint strings below have no
         * leading slash, so resolving one against this value keeps the prefix:
         * "shop/customer/login" becomes "/v1/shop/customer/login", while a leading slash would
         * drop "/v1/".
         */
        val REQUEST_URL: String get() = page("/v1/")

        /**
         * These const vals are compile-time strings, so Kotlin copies each value into the code
         * that uses it. If a value changes, every caller must be recompiled to pick it up.
         */
        const val PHOTO_URL = "photoUrl"
        const val PHONE = "phone"
        const val NICK_NAME = "customerNickname"
        const val MEMBER_TYPE = "member_type"
        const val CUSTOMER_NAME = "customerName"
        const val OWNER_TYPE = "owner_type"  //股东类型
        const val REAL_STATUS = "real_status"  //实名状态
        const val LEVEL_SUM = "level_sum"  //总推荐
        const val CUSTOMER_MOBILE = "customerMobile"
        const val INVITE = "invite"
        const val CUSTOMER_LEVEL = "customerLevel"
        const val CUSTOMER_TYPE = "customerType"
        const val BE_INVITE = "be_invite"
        const val USER_ID = "userId"
        /**
         * The value is used exactly as written here, and code that reads it must match that
         * spelling character for character.
         */
        const val AUTHORIZATION = "authorization_berear"

        /**
         * This shared, mutable Int starts at 1, and any caller may reassign it. PAY_METHED below
         * works the same way and starts at 0. From here on the declarations are var or plain val
         * rather than const, so reads go through companion getters at run time and are not
         * inlined.
         */
        var AUTHOR_TYPE:Int=1

        //支付方式
        var PAY_METHED = 0

        /*********服务地址************************************************************************************/
        //注销账号
        var CANCEL_ACCOUNT = "shop/customer/cancel/account"

        //盲盒拆分
        var BLIND_DIVISION = "shop/division/blindDivision"

        //盲盒列表
        var DIVISION_LIST = "shop/division/getDivisionList"

        //查询-奖励优惠券商品
        var COUPON_PRODUCT = "shop/market/coupon/getRewordCouponProduct"

        //转赠优惠券
        var DONATION_COUPON = "shop/market/coupon/donationCoupon"

        //转赠优惠券前校验
        var COUPON_CHECK = "shop/market/coupon/donationCouponCheck"

        //查询-历史成员列表
        var HISTORY_MEMBER = "shop/store/team/getHistoryMemberPageList"
        //移除成员
        var REMOVE_MEMBER = "shop/store/team/remove/member"

        //加入组团
        var JOIN_GROUP = "shop/store/team/member/joinGroup"

        //组成员列表
        var TEAM_MEM_LIST = "shop/store/team/getGroupMemberPageList"

        //删除组
        var GROUP_DELETE = "shop/store/team/group/delete"

        //重命名组
        var GROUP_RENAME = "shop/store/team/group/rename"

        //创建组
        var CREATE_GROUP = "shop/store/team/group/create"

        //业绩分组列表
        var GET_GROUP_LIST = "shop/store/team/getGroupList"

        //月度业绩奖
        var PERSONAL_AWARD = "shop/store/team/personal/month/award/receive"

        //月度业绩结算查询
        var SETTLE_AMOUNT = "shop/store/team/settleAmount/info/inquiry"

        //会员-直推人数排行榜
        var TEAM_MEMBER_RANKING = "shop/store/team/getTeamMemberRankingPageList"

        //团队业绩排行榜
        var TEAM_RANKING = "shop/store/team/getTeamRankingPageList"

        //个人业绩排行榜
        var PERSONAL_RANKING = "shop/store/team/getPersonalRankingPageList"

        //查询-团队分享码信息
        var TEAM_SHARE = "shop/store/team/share"

        //组队审核
        var JOIN_CHECK = "shop/store/team/joinCheck"

        //组队审核列表
        var JOIN_CHECKPAGELIST = "shop/store/team/getJoinCheckPageList"

        //成员列表
        var GETMEMBER_PAGELIST = "shop/store/team/getMemberPageList"

        //创建团队
        var TEAM_CREATE = "shop/store/team/create"

        //查询-加入的团队信息
        var TEAM_INQUIRY = "shop/store/team/inquiry"

        //客户-钱包
        var CENTER_BALANCE = "shop/customer/center/balance"

        //提现手续费计算
        var PAYMENT_FEE = "shop/withdraw/payment/fee"

        //提现
        var WITHDRAW_PAYMENT = "shop/withdraw/payment"

        //文件上传-新
        var FILE_UPLOAD_NEW = "shop/file/upload/new"

        //常规提现
        var PERS_REGISTER = "shop/withdraw/pers/register"

        //查询-提现额度限制
        var PAYMENT_LIMIT = "shop/withdraw/payment/limit"

        //查询-提现记录
        var INCOME_DETAIL = "shop/customer/center/incomeDetail"

        //查询-重选门店(样式图)
        var RESELECT_STORE = "shop/order/commit/reselectStore/inquiry"

        //查询-首页热销产品
        var GETHOT_PRODUCT = "shop/home/getHotProduct"

        //查询-首页数据
        var GETHOME_DATA = "shop/home/getHomeData"

        //查询-启动配置
        var LAUNCH_CONFIG = "shop/launch/config/inquiry"

        //查询-我的奖品列表
        var MYPRIZE_LIST = "shop/market/lotto/myPrize/list/inquiry"

        //查询-现金商城我的推广资格
        var NETWORK_MYINVITE = "shop/store/buy/network/myInvite/inquiry"

        /**
         * Several endpoints in this block hold the same path under different names. MAINTENANCE
         * and SUSPEND_MAINTENANCE are one such pair, and RECORD_DETAIL and ORDER_DETAIL are
         * another. STORE_ORDER_DETAIL and INQUIRY_DETAIL, SHOP_ADVERT and LIST_INQUIRY, and
         * COLLECTION_DEL and FAVORITE_MAINTENANCE are the same. Each name is its own var, so
         * reassigning one leaves its twin unchanged.
         */
        var BUY_MYTASK = "shop/store/buy/network/myTask/inquiry"

        //暂停服务
        var SUSPEND_MAINTENANCE = "shop/customer/config/suspend/maintenance"

        //零售页支付方式控制查询
        var PAYMENT_INQUIRY = "shop/payment/terminal/inquiry"

        //查询-生鲜商品评论列表
        var COMMENT_LIST = "shop/product/comment/page/list/inquiry"

        //查询-最新评论项
        var COMMENT_INQUIRY = "shop/order/record/comment/inquiry"

        //提交评论
        var COMMENT_ADD = "shop/order/record/comment/add"

        //生鲜记录浏览商铺
        var RECORD_STORE = "shop/record/customer/browsing/store"

        //生成二维码
        var STORE_QRCODE = "shop/customer/store/share/qrcode"

        /**
         * Like every endpoint here, this is a mutable var rather than a constant. If some caller
         * reassigns it, every read after that returns the new path, and reads made earlier are not
         * affected.
         */
        var STORE_TRACE = "shop/customer/store/trace/inquiry"

        //查询-业主品牌额度详情
        var OWNER_DETAIL = "shop/owner/brand/quota/detail/inquiry"

        //查询-秒杀活动商品列表
        var SECKILL_LIST = "shop/market/seckill/page/list/inquiry"

        //优惠券商品
        var MARKET_COUPON = "shop/market/coupon/list/inquiry"

        //优惠券兑换
        var COUPON_EXCHANGE = "shop/coupon/exchange"

        //兑换后返回优惠券
        var COUPON_PRICES = "shop/market/coupon/product/prices/inquiry"

        //查询-裂变页面信息
        var RECORD_INQUIRY = "shop/market/invited/record/page/inquiry"

        //微信分享二维码
        var WX_COUPON = "shop/market/wx/create/shareImg"

        //新人优惠券
        var NEWCOMER_COUPON = "shop/market/newcomer/registration/coupon/inquiry"

        //可接组团
        var GROUP_WORK = "shop/customer/recent/hour/order/inquiry"

        //免单商品信息
        var FREE_INSURANCE = "shop/product/free/insurance/inquiry"

        //查询-商品规格
        var SKU_NEW = "shop/product/sku/condition/inquiry/new"

        //查询-购物车-新
        var CART_NEW = "shop/product/cart/list/inquiry/new"

        //通知-查询详情
        var INFORM_DETAIL = "shop/inform/detail/inquiry"

        //查询-某商品支持的门店列表
        var STORE_SPUNO = "shop/detail/chooseStoreListBySpuNo"

        //查询-联营商家
        var MERCHANT_DETAIL = "shop/merchant/detail/inquiry"

        //查询-街道列表
        var STREET_INQUIRY = "shop/address/street/inquiry"

        //查询-生成商品分享二维码
        var CUSTOMER_SHARE = "shop/customer/share/product"

        //查询-我的分享列表
        var SHARE_LIST = "shop/customer/share/productList"

        //查询-分享记录
        var SHARE_INFO = "shop/customer/share/info"

        //查询-店铺详情
        var INQUIRY_INFO = "shop/customer/store/inquiryInfo"

        //------查询-我的店铺------
        var MY_STORE = "shop/customer/store/homePage/mystore"

        //------保存详情------
        var STORE_REFRESH = "shop/customer/store/homePage/refresh"

        //------查询-首页推荐产品------
        var STORE_HOMEPRODUCT = "shop/customer/store/homePageProduct/inquiry"

        //------查询-打烊详情------
        var STORE_HOMEPAGE = "shop/customer/store/homePage/inquiry"

        //批量删除
        var DELETE_BATCH = "shop/cart/product/deleteBatch"

        //秒赚列表
        var LXK_LIST = "shop/store/mylingxiaoke/list/inquiry"

        //秒赚
        var XIAO_KE = "shop/store/lingxiaoke/inquiryDetail"

        //银行名称列表
        var BANK_LIST = "shop/realname/banklist"

        //实名认证状态
        var REALNAME_DETAIL = "shop/customer/realname/detail"

        //实名认证
        var REAL_NAME = "shop/customer/realname/add"

        //经销商开通
        var DEALER_BIND = "shop/customer/dealer/bind"

        //经销商列表
        var DEALER_LIST = "shop/dealer/list/inquiry"

        //查询--更多商品
        var CART_RECOMMEND = "shop/product/cart/recommend/list"

        //店铺自给自足详情
        var SELF_SUSTAINMENT = "shop/customer/store/selfsustainment/detail/inquiry"

        //获取红包列表
        var TASK_LIST = "shop/customer/task/list/inquiry"

        //APP版本检查更新
        var APP_UPDATA = "shop/dsy/app/check/version"

        //查询-广告轮播图
        var SHOP_ADVERT = "shop/advert/list/inquiry"

        //客户-注销
        @get:JvmName("customerMaintenanceProperty")
        var CUSTOMER_MAINTENANCE = "shop/customer/maintenance"
        fun getCUSTOMER_MAINTENANCE() = CUSTOMER_MAINTENANCE

        //查询-实名认证返回
        var DETAIL_INFO = "shop/customer/detailInfo/inquiry"

        //查询-微信扫码是否下单成功--支付结果查询
        var PAY_RESULT = "shop/pay/result/inquiry"

        //微信扫码支付
        var PAY_APPLY = "shop/pay/apply"

        //查询-申请售后订单详情
        var MY_ORDER_RETURN = "shop/serve/order/detail/inquiry"

        //提交维修信息
        var ORDER_RETURN = "shop/customer/order/serve/confirm"

        //取消售后
        var SERVER_CANCEL = "shop/order/server/cancel"

        //------店铺审核------
        var SERVE_AUDITED = "shop/store/order/serve/audited"

        //------物流公司列表------
        var EXPRESS_IST = "shop/express/org/list/inquiry"

        //------查询-店铺主订单详情------
        var STORE_ORDER_MAINTENANCE = "shop/store/order/mast/detail/inquiry"

        //------修改发货价格------
        var ORDER_CHANGE_PRICE = "shop/store/order/price/maintenance"

        //------店铺普通订单详情------
        var STORE_ORDER_DETAIL = "shop/store/order/detail/inquiry"

        //查询-付款后更多记录列表
        var STORE_ORDER_RECORD = "shop/store/order/morerecord/page/list/inquiry"

        //查询-订单记录列表
        var ORDER_RECORD = "shop/order/record/page/list/inquiry"

        //查询-已取消待付款订单详情
        var PAY_INQUIRY = "shop/order/detail/payandcancel/inquiry"

        //查询-首页分区品牌信息
        var BRAND_DETAIL = "shop/home/getBrandAreaDetail"

        //维护中
        var MAINTENANCE = "shop/customer/config/suspend/maintenance"

        //程序维护中
        var SUSPEND_SHOW = "shop/customer/config/suspend/inquiry"

        //查询-首页产品列表（分页）
        var HOME_LIST = "shop/home/getShopHomeProductListPage"

        //查询-悬浮球客服
        var SHOPHOME_DETAIL = "shop/home/getShopHomeDetail"

        //生成分享二维码
        var CREATE_SHAREIMG = "shop/wx/create/shareImg"

        //提交维修地址
        var SERVE_CONFIRM = "shop/store/order/serve/confirm"

        //------查询-店铺服务详情------
        var SHOP_SERVICE = "shop/store/serve/order/detail/inquiry"

        //------查询-店铺订单详情------
        var INQUIRY_DETAIL = "shop/store/order/detail/inquiry"

        //------客户保存------
        var STORE_MAINTENANCE = "shop/store/order/maintenance"

        //------查询-店铺服务订单列表------
        var STORE_SERVE = "shop/store/serve/order/page/list/inquiry"

        //------查询-店铺订单列表------
        var STORE_ORDER = "shop/store/order/page/list/inquiry"


        //查询-订单详情
        var RECORD_DETAIL = "shop/order/record/detail/inquiry"

        //客户-确认收货
        var CONFIRM_ORDER = "shop/customer/confirm/order"

        //查询-申请售后
        var CUSTOMER_SERVE = "shop/customer/order/serve/app"

        //查询-原因列表
        var SERVE_LIST = "shop/serve/list/inquiry"

        //物流追踪
        var EXPRESS_LOG = "shop/expressLog/list/inquiry"

        //查询-订单详情
        var ORDER_DETAIL = "shop/order/record/detail/inquiry"

        //查询-售后列表
        var SERVE_ORDER = "shop/serve/order/page/list/inquiry"

        //取消订单
        var ORDER_CANCEL = "shop/customer/cancel/order"

        //查询-订单
        var ORDER_LIST = "shop/order/page/list/inquiry"

        //文件上传
        var FILE_UPLOAD = "shop/file/img/upload"

        //客户-下单
        var CUSTOMER_ORDER = "shop/customer/place/order"

        //查询-商品门店信息
        var STORE_INQUIRY = "shop/store/detail/inquiry"

        //查询-店铺列表
        var STORE_LIST = "shop/customer/store/list/inquiry"

        //查询-附近店铺产品
        var STORE_PRODUCT = "shop/store/product/inquiry"

        //查询-门店商品统计
        var PRODUCT_COUNT = "shop/store/product/count/inquiry"

        //查询-门店
        var STORE_DETAIL = "shop/customer/store/detail/inquiry"

        //物流运费
        var FREIGHT_PRICE = "shop/freightPrice/calculate"

        //查询-收藏列表
        var COLLECTION_LIST = "shop/favorite/page/list/inquiry"

        //取消收藏
        var COLLECTION_DEL = "shop/favorite/maintenance"

        //门店列表
        var STORE_LIST_SPUNO = "shop/home/getStoreListPageBySpuNo"

        //店铺搜索
        var STORE_SEARCH = "shop/store/search/page/list/inquiry"

        //产品搜索订单
        var PRODUCT_SEARCH = "shop/product/search/page/list/inquiry"

        //添加收藏
        var FAVORITE_ADD = "shop/favorite/addition"

        //修改收藏
        var FAVORITE_MAINTENANCE = "shop/favorite/maintenance"

        //购物车-删除商品
        var CART_DEL = "shop/cart/product/delete"

        //内部云仓购物车列表
        var CART_LIST = "shop/product/cart/list/inquiry"

        //运费模板
        var FREIGHT_TEMPLE = "shop/freighttemple/selectprice"

        //内部云仓购物车
        var CART_ADDITION = "shop/cart/product/addition"

        //内部云仓-商品详情图
        var PRODUCT_IMAGE = "shop/product/detailimage/inquiry"

        //内部云仓-商品规格
        var PRODUCT_SKU = "shop/product/sku/condition/inquiry"

        //内部云仓-活动商品列表
        var ACTIVITY_PRODUCT = "shop/activity/product/page/list/inquiry"

        //内部云仓-活动轮播图
        var ACTIVITY_BANNER = "shop/activity/detail/inquiry"

        //商品详情
        var PRODUCT_DETAIL = "shop/product/detail/inquiry"

        //商品列表
        var PRODUCT_LIST = "shop/product/page/list/inquiry"

        //热卖商品列表
        var HOT_LIST = "shop/hot/product/page/list/inquiry"

        //商品分类信息
        var CATEGORY_LIST = "shop/category/list/inquiry"

        //tv-广告位和活动
        var MENU_INQUIRY = "shop/activity/page/list/inquiry"

        //查询-首页菜单
        var LIST_INQUIRY = "shop/advert/list/inquiry"

        //收货地址-删除
        var ADDRESS_DELETE = "shop/address/delete"

        //收货地址-维护
        var ADDRESS_MAINTENANCE = "shop/address/maintenance"

        //收货地址-添加
        var ADDRESS_ADDITION = "shop/address/addition"


        //收货地址列表
        var ADDRESS_LIST = "shop/address/list/inquiry"

        //授权绑定
        var AUTH_BIND = "shop/customer/authBind"

        //获取登陆和注册验证码
        var VERIFICATION_CODE = "shop/send/verificationCode"

        //客户登录
        var CUSTOMER_LOGIN = "shop/customer/login"

        /*************키값***************************************************************/
        //店铺id
        var SHOP_NO = "shop_no"

        /*************키값***************************************************************/
        //url键值対
        val PARAMS = "params"
        /**
         * Like PARAMS, these are read-only but not const, so each JVM read calls a companion
         * getter. All five values share the "params" prefix and differ only in their suffix.
         */
        val PARAMS_OTHER = "params_other"
        val PARAMS_VALUE = "params_value"
        val PARAMS_FOUR = "params_four"
        val PARAMS_FIVE = "params_five"

        /********************************************************************************************/
        //登录と注册
        val IS_LOGIN = "is_Login"
        //总调度账号
        var SHOP_MAIN_NO = "shop_main_no"
        //是否是vip店铺
        var IS_STORE = "is_store"
        /**
         * IS_STORE above and IS_VIP are vars, so reassigning either changes the string that every
         * later reader gets. STORE_LEVEL below is a val and cannot be reassigned.
         */
        var IS_VIP = "is_vip"
        val STORE_LEVEL = "store_level"
        /*******************************微信****************************************************************/
        @get:JvmName("wechatIdProperty")
        val WECHAT_ID = "wechat_Id"
        fun getWECHAT_ID() = WECHAT_ID
        @get:JvmName("sexProperty")
        val SEX = "sex"
        fun getSEX() = SEX
        //app id
        val APPID = "YOUR_WECHAT_APP_ID"
        //小程序推广
        val WX_APPGH_DUG = "YOUR_MINI_PROGRAM_DEBUG_ID"

        //微信支付onAppId
        val WX_PAY_APPID = "YOUR_WECHAT_APP_ID"

        //微信id
        val WX_PAY_ORIGINAL_ID = "YOUR_WECHAT_ORIGINAL_ID"
        /**
         * APPID and WX_PAY_APPID hold identical strings but are separate vals, so code that
         * compares against one does not depend on the other.
         */
        val WX_APPGH = "YOUR_MINI_PROGRAM_ID"
        /*******************************微信****************************************************************/

        /*******************存储全局变量*******************************************************************/
        val HISTORY_SEARCH = "history_search"
        /**
         * AD_IMG, IS_AD and HISTORY_SEARCH above are fixed lower-case strings. Because they are
         * vals, no caller can reassign them, unlike the vars in the blocks above.
         */
        val AD_IMG = "ad_img"
        val IS_AD = "is_ad"

        /**
         * Unlike the lower-case values around it, this value repeats the property name in upper
         * case. A lookup that spells the key in lower case will not match it.
         */
        val DEALER_NAME = "DEALER_NAME"

        /*******************条款************************************************************************/
        val USER_AGREEMENT get() = page("/shop/registration.html")
        /**
         * This getter is built on each read, like USER_AGREEMENT above. Both paths start with "/",
         * so they replace the whole path of the base, and neither one lands under REQUEST_URL's
         * "/v1/". With a base path of "/api/", for example, the result is the same host with the
         * path "/shop/privacy.html".
         */
        val PRIVACY_POLICY get() = page("/shop/privacy.html")

        /*******************活动规则************************************************************************/
        val  ACTIVITY_RULES_TEST get() = page("/#/activityRules")
        /**
         * Only the part before "#" is requested from the host. "/activityRules" is a fragment
         * route handled in the loaded page. Both pages share their host with REQUEST_URL (the host
         * of HttpRequest.baseUrl), so both open the same page here. Nothing in this file chooses
         * between the two, so the caller decides which one is opened.
         */
        val  ACTIVITY_RULES get() = page("/#/activityRules")
    }
}
