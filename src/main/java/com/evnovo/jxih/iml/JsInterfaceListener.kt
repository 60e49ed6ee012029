/*
 * Callback contract for receiving a method name and its parameter string from H5 pages.
 */
package com.evnovo.jxih.iml

interface JsInterfaceListener {
    //接收h5传来的数据
    fun jsPullUpMethod(method: String, params: String)
}
