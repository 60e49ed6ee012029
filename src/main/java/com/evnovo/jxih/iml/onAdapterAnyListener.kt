/*
 * Single callback reporting an adapter view click with its position and three untyped values.
 */
package com.evnovo.jxih.iml

interface onAdapterAnyListener {
    fun onAdapterViewClick(postion: Int, data1: Any?, data2: Any?, data3: Any?)
}
