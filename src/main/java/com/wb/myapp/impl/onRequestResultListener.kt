package com.wb.myapp.impl

import com.alibaba.fastjson.JSONObject

/**
 * HttpRequest's reply callback. Methods are called on OkHttp worker threads.
 */
interface onRequestResultListener {
    /** transactionStatus.errorCode == "0": body is the whole reply. */
    fun requestSuccess(action: String, body: JSONObject?)

    /** Network, HTTP or parse failure. */
    fun requestFault(action: String, mistake: String)

    /** Any other errorCode: error is transactionStatus.replyText. */
    fun requestFailureData(action: String, error: String?)
}
