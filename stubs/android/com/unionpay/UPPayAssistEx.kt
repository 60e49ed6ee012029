// Stand-in for UnionPay's UPPayAssistEx (vendor jar), which the Maven registry does not serve. Payment is
// a service this build cannot reach: the only call the app makes, checkWalletInstalled, answers that the
// UnionPay wallet app is not installed.
package com.unionpay

import android.content.Context

object UPPayAssistEx {
    @JvmStatic
    fun checkWalletInstalled(@Suppress("UNUSED_PARAMETER") context: Context?): Boolean = false
}
