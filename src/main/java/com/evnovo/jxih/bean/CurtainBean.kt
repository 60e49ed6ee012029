package com.evnovo.jxih.bean

/**
 * @des
 *  "skipType": 1, //跳转方式 1：H5 2：链接推荐产品（产品）3、融资贷款，4、不跳转6、 店铺/品牌专区
    "skipValue": "animation/5028a83e085b48dcb7ea3d7653e4f0dd", //H5时候要跳转的地址链接
    "codImg": "group1/dfb01c339cce82c2d84f6fcd8c353bd7.jpg" //推广活动图片链接
 */
class CurtainBean {
    var skipType: Int = 0
    /**
     * Its meaning depends on skipType. Per the class note, it is the H5 link when skipType is 1.
     */
    var skipValue: String? = null
    var codImg: String? = null
}
