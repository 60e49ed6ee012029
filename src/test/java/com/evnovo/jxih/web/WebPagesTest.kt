/*
 * Opens the app's web screens from the places that link to them (login agreements, coupon rules,
 * the prize list) and plays both the engine's and the page's part. Each step pairs load, which
 * fetches the current page, with js, which makes a bridge call. Results are read from the next
 * started intent, the last evaluated JavaScript, toasts and dialogs. Started screens are only
 * recorded, so open builds each target screen from the intent just checked. api and alipayRecord
 * create orders and payments on the server directly, so the pay calls refer to real records. A
 * closing table of malformed bridge calls checks that each one shows a message and starts nothing.
 */
package com.evnovo.jxih.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.TestSupport.clearToasts
import com.evnovo.jxih.TestSupport.lastToast
import com.evnovo.jxih.TestSupport.nextStarted
import com.evnovo.jxih.TestSupport.server
import com.evnovo.jxih.TestSupport.waitFor
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.activity.common.LotteryRecordActivity
import com.evnovo.jxih.activity.common.MySecondWebActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.PaymentResultsActivity
import com.evnovo.jxih.activity.common.SubmitOrderActivity
import com.evnovo.jxih.activity.coupon.FreeCouponActivity
import com.evnovo.jxih.activity.deatils.LogisticsDetailsActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.store.IdCardActivity
import com.evnovo.jxih.activity.team.RankingListActivity
import com.evnovo.jxih.dialog.ShareDialog
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.iml.AndroidInterface
import com.evnovo.jxih.iml.MyParms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * The web screens (MyWebActivity, MySecondWebActivity) open pages the stand-in server
 * serves on 127.0.0.1. Robolectric's WebView loads nothing and runs no script, so [load] does the
 * engine's part (fetches the page, enters it in the history, reports its title) and [js] calls the
 * bridge object the screen added under "android" as the page's script would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebPagesTest {
    /** The server (and so HttpRequest.baseUrl, which the page addresses come from) before any screen opens. */
    @Before
    fun startServer() {
        // The returned port is unused; the call is made only for its effect.
        server.port()
    }

    /**
     * The screen puts its WebView as the first child of R.id.view.
     */
    private fun webView(a: Activity): WebView = a.findViewById<ViewGroup>(R.id.view).getChildAt(0) as WebView

    /** The engine's part of a page load: GETs the page last asked for, records it, reports its title. */
    private fun load(a: Activity): String {
        val web = webView(a)
        val url = shadowOf(web).lastLoadedUrl
        val c = URL(url).openConnection() as HttpURLConnection
        // The URL is also the assertion message, so a failing fetch names its page.
        assertEquals(url, 200, c.responseCode)
        val html = c.inputStream.readBytes().toString(Charsets.UTF_8)
        // Adds a history entry to the WebView's shadow; the back-button test depends on these
        // entries.
        shadowOf(web).pushEntryToHistory(url)
        // Takes the first <title>…</title> on a single line; a page without one makes the !!
        // throw.
        shadowOf(web).webChromeClient.onReceivedTitle(web, Regex("<title>(.*)</title>").find(html)!!.groupValues[1])
        return html
    }

    /** The user taps the page's link [text]: the WebView asks the screen's client to load it. */
    private fun tapLink(a: Activity, html: String, text: String) {
        // text goes into the pattern unescaped, so it must match the anchor's text exactly and
        // contain no regex characters.
        val href = Regex("<a href=\"([^\"]*)\">$text</a>").find(html)!!.groupValues[1]
        val web = webView(a)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, URI(shadowOf(web).lastLoadedUrl).resolve(href).toString())
    }

    /** The page's script calls android.jsPullUpMethod(method, params). */
    private fun js(a: Activity, method: String, params: String) {
        (shadowOf(webView(a)).getJavascriptInterface("android") as AndroidInterface).jsPullUpMethod(method, params)
        // Idling runs whatever the bridge posted to the main thread, such as starting a screen or
        // evaluating JavaScript, before the test checks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tvTitle).text.toString()

    /**
     * Null until the screen has evaluated some JavaScript.
     */
    private fun lastJs(a: Activity): String? = shadowOf(webView(a)).lastEvaluatedJavascript

    private fun <T : Activity> started(from: Activity, cls: Class<T>): Intent {
        // Takes the next recorded start, failing if there is none or if it targets another class.
        val intent = nextStarted(from)!!
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> {
        assertEquals(cls.name, intent.component?.className)
        // setup takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun page(path: String) = "http://127.0.0.1:${server.port()}/$path"

    /**
     * Posts JSON with the phone's token, as in the wallet tests, and parses the reply.
     */
    private fun api(phone: String, action: String, body: Map<String, Any?>): JSONObject {
        val c = URL(server.baseUrl() + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("authorization_berear", server.token(phone))
        c.outputStream.use { it.write(JSON.toJSONString(body).toByteArray()) }
        return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
    }

    /** What a pay page's script does on the server: an unpaid order of two lines and an Alipay payment of it. */
    private fun alipayRecord(phone: String): JSONObject {
        val addressNo = api(phone, MyParms.ADDRESS_ADDITION, mapOf(
            "contactPerson" to "李雷", "mobile" to phone, "addressProvince" to "上海市", "addressCity" to "上海市",
            "addressDistrict" to "徐汇区", "addressStreet" to "徐家汇街道", "addressDetail" to "宜山路700号", "addressDefault" to 1,
        )).getJSONObject("data").getString("addressNo")
        // sn gets a new value from System.nanoTime on every call, so repeated calls never send the
        // same one.
        val orderNo = api(phone, MyParms.CUSTOMER_ORDER, mapOf("addressNo" to addressNo, "sn" to System.nanoTime().toString(),
            "productList" to listOf(mapOf("specsNo" to "SKU300301", "num" to 1), mapOf("specsNo" to "SKU600101", "num" to 2)))).getString("orderNo")
        // payType 3 matches the toPay calls below. orderNo is added to the returned data so a test
        // can later mark that order paid.
        return api(phone, MyParms.PAY_APPLY, mapOf("businessNo" to orderNo, "payType" to 3)).getJSONObject("data")
            .fluentPut("orderNo", orderNo)
    }

    /** Logs in, opens the Me tab's 会员福利 entry (the free-coupon page) and its rules link: the rules web page. */
    private fun rulesPage(phone: String): ActivityController<MyWebActivity> {
        val main = TestSupport.launch(MainActivity::class.java, TestSupport.login(phone))
        main.findViewById<View>(R.id.navi_five).performClick()
        var rv: RecyclerView? = null
        // The service list fills in asynchronously, so the wait polls until some row reads 会员福利.
        // Rows are bound through row(), so no layout pass is needed.
        waitFor("the 会员福利 entry") {
            rv = main.supportFragmentManager.fragments.firstOrNull { it is MyFragment }?.view?.findViewById(R.id.rvServiceList)
            rv?.adapter?.let { ad -> (0 until ad.itemCount).any { row(rv!!, it).findViewById<TextView>(R.id.tvMenu).text == "会员福利" } } == true
        }
        val pos = (0 until rv!!.adapter!!.itemCount).first { row(rv!!, it).findViewById<TextView>(R.id.tvMenu).text == "会员福利" }
        row(rv!!, pos).findViewById<View>(R.id.llLay).performClick()
        // awaitStarted returns the intent the click recorded, which open checks and launches.
        val coupons = open(FreeCouponActivity::class.java, TestSupport.awaitStarted(main, "the free coupons")).get()
        coupons.findViewById<View>(R.id.tvActRule).performClick()
        return open(MyWebActivity::class.java, started(coupons, MyWebActivity::class.java))
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        @Suppress("UNCHECKED_CAST")
        val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder is created and bound on every call, so nothing depends on the list having
        // been laid out. The unchecked cast lets onBindViewHolder take it.
        val vh = ad.onCreateViewHolder(rv, ad.getItemViewType(pos))
        ad.onBindViewHolder(vh, pos)
        return vh.itemView
    }

    @Test
    fun agreementPagesShowTitlesFollowLinksGoBackAndAnswerThePage() {
        val login = TestSupport.launch(LoginActivity::class.java)
        // The agreement dialog may or may not be showing at launch; the safe calls tap it only if
        // it is.
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agreeBtn)?.performClick()
        login.findViewById<View>(R.id.tvUseXy).performClick()
        val web = open(MyWebActivity::class.java, started(login, MyWebActivity::class.java)).get()
        assertEquals(page("shop/registration.html"), shadowOf(webView(web)).lastLoadedUrl)
        val html = load(web)
        assertEquals("用户协议", title(web))
        tapLink(web, html, "隐私政策")
        assertEquals(page("shop/privacy.html"), shadowOf(webView(web)).lastLoadedUrl)
        load(web)
        assertEquals("隐私政策", title(web))
        // The screenshot waits until the title bar has a width.
        waitFor("the title laid out") { web.findViewById<View>(R.id.tvTitle).width > 0 }
        TestSupport.screenshot(web, "web-privacy")
        // The page asks whether WeChat is installed (pay type 1): none here.
        js(web, "isInstallApp", "1")
        // The bridge answers by evaluating isInstall('<json>'); the JSON between the quotes is
        // parsed.
        val answer = Regex("isInstall\\('(.*)'\\)").find(lastJs(web)!!)!!.groupValues[1]
        assertEquals(listOf("1", "0"), JSON.parseObject(answer).let { listOf(it.getString("payType"), it.getString("isInstall")) })
        // Back goes through the page history first, then closes the screen.
        web.findViewById<View>(R.id.ivBack).performClick()
        // With two pages in the history, the first press goes back inside the WebView and leaves
        // the screen open.
        assertEquals(1, shadowOf(webView(web)).goBackInvocations)
        assertFalse(web.isFinishing)
        // The second press closes the screen.
        web.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun rulesPageBridgeOpensScreensSharesAndPays() {
        val phone = "13916000001"
        val ctl = rulesPage(phone)
        val web = ctl.get()
        // The rules page is a route at the server root.
        assertEquals(page("#/activityRules"), shadowOf(webView(web)).lastLoadedUrl)
        load(web)
        assertEquals("活动规则", title(web))
        js(web, "details", "{\"spuNo\":\"SPU300301\"}")
        // The spuNo from the page reaches the product screen as PARAMS.
        assertEquals("SPU300301", started(web, PublicProductsDetailsActivity::class.java).getStringExtra(MyParms.PARAMS))
        js(web, "toSeeLogistics", "{\"expressOrg\":\"顺丰速运\",\"expressNo\":\"SF1001\"}")
        started(web, LogisticsDetailsActivity::class.java).let {
            assertEquals(listOf("顺丰速运", "SF1001"), listOf(it.getStringExtra(MyParms.PARAMS), it.getStringExtra(MyParms.PARAMS_OTHER)))
        }
        js(web, "toTargetActivity", "{\"toType\":\"2\"}")
        // toType "2" opens the ranking screen with PARAMS_VALUE set to 1.
        assertEquals(1, started(web, RankingListActivity::class.java).getIntExtra(MyParms.PARAMS_VALUE, 0))
        js(web, "toSubOrder", "{\"orderList\":[{\"specsNo\":\"SKU300301\",\"num\":1}],\"couponId\":\"\"}")
        started(web, SubmitOrderActivity::class.java).let {
            assertEquals(2, it.getIntExtra(MyParms.PARAMS_OTHER, 0))
            assertEquals("SKU300301", JSON.parseArray(it.getStringExtra(MyParms.PARAMS)).getJSONObject(0).getString("specsNo"))
        }
        // Real name: the ID-card screen, and the page is told when it returns.
        js(web, "toRealName", "{\"customerInfoStatus\":3}")
        val idCard = started(web, IdCardActivity::class.java)
        // Returning RESULT_OK from the ID-card screen makes the web screen evaluate
        // handleRealName('0') in the page.
        shadowOf(web).receiveResult(idCard, Activity.RESULT_OK, null)
        assertEquals("handleRealName('0')", lastJs(web))
        // toShare's parameter is a JSON string literal that holds the URL.
        js(web, "toShare", "\"${page("h5/lotto.html")}\"")
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // The poster the page drew, as base64: decoded and handed to the WeChat SDK (no WeChat app here).
        val poster = ByteArrayOutputStream().also {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        clearToasts()
        // The poster arrives as a data URL with unwrapped base64; no toast means the decode and
        // hand-off showed no error message.
        js(web, "toSharePost", "data:image/png;base64," + Base64.encodeToString(poster.toByteArray(), Base64.NO_WRAP))
        assertNull(lastToast())
        // Pay through Alipay (isJump 0): the stand-in hands off to the Alipay app; back on the page it checks the result itself.
        val pay = alipayRecord(phone)
        js(web, "toPay", JSON.toJSONString(mapOf("payType" to 3, "payParams" to pay.getString("appPayRequest"),
            "payRecordNo" to pay.getString("payRecordNo"), "isJump" to 0)))
        // The payment leaves the app through an alipays: URI.
        assertEquals("alipays", nextStarted(web)!!.data!!.scheme)
        // Pausing and resuming, as coming back from the payment app would, makes the screen ask
        // the page to check the result itself.
        ctl.pause().resume()
        assertEquals("handleCheckResult()", lastJs(web))
        js(web, "toMain", "")
        started(web, MainActivity::class.java)
        assertTrue(web.isFinishing)
    }

    @Test
    fun secondPagePaysAndShowsTheResult() {
        val phone = "13916000002"
        val web = rulesPage(phone).get()
        load(web)
        // A type-5 link (ClickToTarget adds the userId): the prize list's "go to the lottery" for someone with no prize.
        val prizes = TestSupport.launch(LotteryRecordActivity::class.java)
        waitFor("the empty prize list") { prizes.findViewById<View>(R.id.llEmptyLay).visibility == View.VISIBLE }
        prizes.findViewById<View>(R.id.tvToLuck).performClick()
        val lotto = open(MyWebActivity::class.java, started(prizes, MyWebActivity::class.java)).get()
        // The userId query carries the user's customer number.
        assertEquals(page("h5/lotto.html?userId=" + server.customerNo(phone)), shadowOf(webView(lotto)).lastLoadedUrl)
        assertTrue(load(lotto).contains(server.nickname(phone) + "，您好"))
        assertEquals("幸运抽奖", title(lotto))
        // h5 to h5: the member page opens in the second-level screen.
        js(web, "toH5Jump", page("h5/member/open?userId=" + server.customerNo(phone)))
        val second = open(MySecondWebActivity::class.java, started(web, MySecondWebActivity::class.java))
        val html = load(second.get())
        assertEquals("开通会员", title(second.get()))
        assertTrue(html.contains(server.nickname(phone) + "，您好"))
        // It pays (isJump 1): back from the Alipay hand-off, the result screen asks the server.
        val pay = alipayRecord(phone)
        js(second.get(), "toPay", JSON.toJSONString(mapOf("payType" to 3, "payParams" to pay.getString("appPayRequest"),
            "payRecordNo" to pay.getString("payRecordNo"), "isJump" to 1)))
        assertEquals("alipays", nextStarted(second.get())!!.data!!.scheme)
        // With isJump 1, resuming starts the payment result screen and finishes the web screen.
        second.pause().resume()
        val resultIntent = started(second.get(), PaymentResultsActivity::class.java)
        assertEquals(pay.getString("payRecordNo"), resultIntent.getStringExtra(MyParms.PARAMS))
        assertTrue(second.get().isFinishing)
        val result = TestSupport.launch(PaymentResultsActivity::class.java, resultIntent)
        // Nothing has been paid yet, so the result query shows 查询超时.
        waitFor("the unpaid result") { result.findViewById<TextView>(R.id.tvPayResult).text == "查询超时" }
        // Marking the order paid and tapping tvTipResult queries again and shows success.
        assertTrue(server.markPaid(pay.getString("orderNo")))
        result.findViewById<View>(R.id.tvTipResult).performClick()
        waitFor("the paid result") { result.findViewById<TextView>(R.id.tvPayResult).text == "支付成功" }
        // A pay page opened from the first screen with h5ToH5PayJump, then the second page goes home.
        js(web, "h5ToH5PayJump", JSON.toJSONString(mapOf("url" to page("h5/member/open"), "payRecordNo" to pay.getString("payRecordNo"), "isJump" to 1)))
        // The URL from h5ToH5PayJump is loaded in a new second-level screen.
        val third = open(MySecondWebActivity::class.java, started(web, MySecondWebActivity::class.java)).get()
        assertEquals(page("h5/member/open"), shadowOf(webView(third)).lastLoadedUrl)
        js(third, "toMain", "")
        started(third, MainActivity::class.java)
        assertTrue(third.isFinishing)
    }

    @Test
    fun badBridgeCallsShowTheirMessages() {
        val login = TestSupport.launch(LoginActivity::class.java)
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agreeBtn)?.performClick()
        login.findViewById<View>(R.id.tvPolicy).performClick()
        val web = open(MyWebActivity::class.java, started(login, MyWebActivity::class.java)).get()
        // A second screen is opened directly with USER_AGREEMENT as PARAMS, which loads the user
        // agreement page.
        val second = open(MySecondWebActivity::class.java,
            Intent(web, MySecondWebActivity::class.java).putExtra(MyParms.PARAMS, MyParms.USER_AGREEMENT)).get()
        load(second)
        assertEquals("用户协议", title(second))
        // Each case gives the screen, bridge method and parameter, paired with the toast that call
        // must show.
        val cases = listOf(
            Triple(web, "toPay", "{\"payType\":3,\"payParams\":\"x\"}") to "请稍后再试！",          // no payRecordNo
            Triple(web, "toPay", "not json") to "请稍后再试！",
            Triple(web, "toPay", "{\"payType\":5,\"payParams\":\"1\",\"payRecordNo\":\"P1\"}") to "云闪付支付暂不可用，请选择其他支付方式",
            Triple(web, "toSeeLogistics", "{\"expressOrg\":\"顺丰速运\"}") to "请稍后再试！",
            Triple(web, "toShare", "\"\"") to "服务繁忙",
            Triple(web, "details", "[") to "服务繁忙",
            Triple(web, "toSubOrder", "") to "请稍后再试！",
            Triple(web, "h5ToH5PayJump", "{\"payRecordNo\":\"P1\"}") to "请稍后再试！",        // no url
            Triple(second, "toRealName", "{\"customerInfoStatus\":4}") to "请稍后再试！",      // no signUrl
            Triple(second, "toPay", "{\"payType\":0,\"payParams\":\"x\",\"payRecordNo\":\"P1\"}") to "请稍后再试！",
        )
        // Toasts are cleared before each call, so every assertion sees only that call's message.
        // The assertion message names the call, and no screen may be started.
        for ((call, message) in cases) {
            clearToasts()
            js(call.first, call.second, call.third)
            assertEquals(call.second + " " + call.third, message, lastToast())
            assertNull(nextStarted(call.first))
        }
        // A page the server does not have.
        assertEquals(404, (URL(page("h5/none.html")).openConnection() as HttpURLConnection).responseCode)
    }
}
