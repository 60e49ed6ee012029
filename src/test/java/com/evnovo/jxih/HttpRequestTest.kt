/*
 * Sends requests through the HttpRequest singleton and records which of the three
 * onRequestResultListener callbacks answers, checking both the success path and the failure path.
 * post blocks by pumping the main looper through TestSupport.waitFor until any callback has fired.
 * One test takes an SMS code through CUSTOMER_LOGIN, first with a wrong code and then with the
 * issued one. The other points baseUrl at a closed port and also GETs a page that is not JSON,
 * expecting requestFault each time.
 */
package com.evnovo.jxih

import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** HttpRequest's requests against the stand-in server: success and failure callbacks. */
@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    /**
     * Each callback stores its value, and done is true once any of them has. A null failure text
     * is stored as "" so that such a reply still ends the wait.
     */
    private class Recorder : onRequestResultListener {
        var success: JSONObject? = null
        var failure: String? = null
        var fault: String? = null
        override fun requestSuccess(action: String, body: JSONObject?) { success = body }
        override fun requestFault(action: String, mistake: String) { fault = mistake }
        override fun requestFailureData(action: String, error: String?) { failure = error ?: "" }
        fun done() = success != null || failure != null || fault != null
    }

    /**
     * The Robolectric application, used as the Context for every request.
     */
    private val context = RuntimeEnvironment.getApplication()

    private fun post(action: String, body: Map<String, Any?>): Recorder {
        val recorder = Recorder()
        HttpRequest.getHttpRequest().postJsonRequest(context, action, body, recorder)
        // Times out after TestSupport's default 10 s with an AssertionError naming the action.
        TestSupport.waitFor(action) { recorder.done() }
        return recorder
    }

    @Test
    fun issuedCodeLogsInAndWrongCodeIsRefused() {
        // The first read of server starts it and sets HttpRequest.baseUrl to it, so later posts
        // reach it.
        val server = TestSupport.server
        val session = PublicTools.getTools().getMap(context)
        val sent = post(MyParms.VERIFICATION_CODE, mapOf("mobile" to "13811112222", "sendType" to 1, "sessionContext" to session))
        assertEquals("0", sent.success?.getJSONObject("transactionStatus")?.getString("errorCode"))
        val code = server.lastSmsCode("13811112222")
        assertNotNull(code)

        // The next number, kept within six digits. Example: 999999 gives 0, which %06d writes as
        // "000000", so the code sent always differs from the issued one.
        val wrong = (code!!.toInt() + 1) % 1000000
        val refused = post(MyParms.CUSTOMER_LOGIN, mapOf("loginType" to "1", "verificationCode" to "%06d".format(wrong),
            "phoneNumber" to "13811112222", "sessionContext" to session))
        assertEquals("验证码错误", refused.failure)

        val login = post(MyParms.CUSTOMER_LOGIN, mapOf("loginType" to "1", "verificationCode" to code,
            "phoneNumber" to "13811112222", "sessionContext" to session))
        // The login body's token must equal the one the server holds for that phone.
        assertEquals(server.token("13811112222"), login.success?.getString("token"))
    }

    @Test
    fun unreachableServerIsAFault() {
        // baseUrl is shared by every request, so it is restored in finally even when the assertion
        // fails.
        val saved = HttpRequest.baseUrl
        HttpRequest.baseUrl = "http://127.0.0.1:1/app/"
        try {
            val r = post(MyParms.VERIFICATION_CODE, mapOf("mobile" to "13811112222"))
            assertNotNull(r.fault)
        } finally {
            HttpRequest.baseUrl = saved
        }
        // A GET by full address: a page that is not JSON is a fault too, and so is no server.
        for (url in listOf("http://127.0.0.1:${TestSupport.server.port()}/h5/lotto.html", "http://127.0.0.1:1/app/")) {
            // A fresh Recorder per address, so a callback left over from the first address cannot
            // satisfy the second.
            val r = Recorder()
            HttpRequest.getHttpRequest().getAppointRequest(context, url, null, r)
            TestSupport.waitFor(url) { r.done() }
            assertNotNull(r.fault)
        }
    }
}
