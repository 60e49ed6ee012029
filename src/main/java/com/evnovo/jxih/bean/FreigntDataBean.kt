/*
 * Holds a named template with integer base and increase unit fields, one nested limit-area record,
 * and a list of area entries repeating those four fields.
 */
package com.evnovo.jxih.bean

class FreigntDataBean {
    var typeCalculation: String? = null
    var templateName: String? = null
    var baseUnit: Int = 0
    var baseUnitVal: Int = 0
    var increaseUnit: Int = 0
    var increaseUnitVal: Int = 0
    var limitArea: LimitAreaBean? = null
    /**
     * Null until assigned; each entry keeps the unit fields as Double, unlike the Int fields
     * above.
     */
    var areaFareList: MutableList<AreaFareListBean>? = null


    class LimitAreaBean {
        var recordNo: String? = null
        var provinceRegional: String? = null
    }

    class AreaFareListBean {
        var recordNo: String? = null
        var limitArea: String? = null
        var baseUnit: Double = 0.0
        var baseUnitVal: Double = 0.0
        var increaseUnit: Double = 0.0
        var increaseUnitVal: Double = 0.0
    }
}
