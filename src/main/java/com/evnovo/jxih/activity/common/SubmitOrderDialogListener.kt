/*
 * Implements OnDialogListener with an empty callback, so dialog events passed to it do nothing.
 */
package com.evnovo.jxih.activity.common

import com.evnovo.jxih.iml.OnDialogListener

class SubmitOrderDialogListener : OnDialogListener {

    override fun onDialogListener(position: Int, data1: Any?, data2: Any?) {

    }
}
