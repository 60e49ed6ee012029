package com.evnovo.jxih.adapter.city

/**
 * Options of JDCityPicker. showType decides the last level picked.
 */
class JDCityConfig private constructor(builder: Builder) {

    var showType: ShowType = builder.showType

    enum class ShowType {
        /** Province and city. */
        PRO_CITY,

        /** Province, city and district. */
        PRO_CITY_DIS
    }

    class Builder {
        internal var showType = ShowType.PRO_CITY_DIS

        fun build() = JDCityConfig(this)
    }
}
