package com.evnovo.jxih.bean

/**
 * LiveEventBus "data" message: type 1 carries the WeChat auth code.
 */
class LiveBean(var type: Int = 0, var data: Any? = null)
