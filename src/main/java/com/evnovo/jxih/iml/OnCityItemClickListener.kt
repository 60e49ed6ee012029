package com.evnovo.jxih.iml

import com.evnovo.jxih.bean.city.CityBean
import com.evnovo.jxih.bean.city.DistrictBean
import com.evnovo.jxih.bean.city.ProvinceBean

/**
 * City picker result. Both callbacks do nothing by default, so callers override only what they use.
 */
abstract class OnCityItemClickListener {
    /**
     * The chosen province, city and district; a level the picker does not show is null.
     */
    open fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
    }

    /**
     * The picker was closed without a choice.
     */
    open fun onCancel() {
    }
}
