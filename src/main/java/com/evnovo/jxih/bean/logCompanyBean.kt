package com.evnovo.jxih.bean

import java.io.Serializable

/**
 * 物流公司. Serializable, since LogisticsCompanyActivity returns it as an extra.
 */
class logCompanyBean : Serializable {
    var orgCode: String? = null //公司编码
    var orgName: String? = null //公司名称
}
