package com.evnovo.jxih.bean

/**
 * 运费规则数据
 */
class AreaBean {
    var province: String? = null//省份列表
    var city: String? = null//city:上海市 城市列表
    /**
     * Kept as a String, so the codes must be compared as text: "001" is not the same as "1".
     */
    var typeCalculation: String? = null//typeCalculation:001 计算方式 (001:按件数,002:体积计算,003:重量计算)
    var baseUnit: Double = 0.0//baseUnit:3 基数
    var baseUnitVal: Double = 0.0//baseUnitVal:12  基数价格
    var increaseUnit: Double = 0.0//increaseUnit:10  递增单元(首继单元设置为1的，不能设置大于1的值)
    var increaseUnitVal: Double = 0.0//increaseUnitVal:1  递增单价
}
