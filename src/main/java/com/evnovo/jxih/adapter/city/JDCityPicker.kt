package com.evnovo.jxih.adapter.city

import android.content.Context
import com.evnovo.jxih.dialog.CityPickerDialog
import com.evnovo.jxih.iml.OnCityItemClickListener

/**
 * JD-style region picker: init with a context, optionally set a config and a listener, then
 * showCityPicker opens the bottom sheet (CityPickerDialog).
 */
class JDCityPicker {
    private var context: Context? = null
    private var config: JDCityConfig = JDCityConfig.Builder().build()
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context) {
        this.context = context
    }

    fun setConfig(config: JDCityConfig?) {
        if (config != null) this.config = config
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener?) {
        this.listener = listener
    }

    /** Does nothing until init has been called. */
    fun showCityPicker() {
        val ctx = context ?: return
        CityPickerDialog(ctx).apply {
            showType = config.showType
            setOnCityItemClickListener(listener)
        }.show()
    }
}
