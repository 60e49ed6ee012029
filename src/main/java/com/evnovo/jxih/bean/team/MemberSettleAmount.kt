/*
 * Per-member stock and member, presell and activity settle amounts, all defaulting to 0.0.
 */
package com.evnovo.jxih.bean.team

class MemberSettleAmount {
    var customerNickname: String? = null
    var totalStock: Double = 0.0
    var photoUrl: String? = null
    var memberSettleAmount: Double = 0.0
    var presellSettleAmount: Double = 0.0
    var activitySettleAmount: Double = 0.0
}
