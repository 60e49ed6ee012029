package com.evnovo.jxih.bean

import java.io.Serializable

/**
 * 银行. Serializable, since SelectBankActivity returns it as an extra.
 */
class BankBean : Serializable {
    var name: String? = null //银行名称
    var type: String? = null //银行类型 (sent as cardType)
    var bankImg: String? = null //图标
}
