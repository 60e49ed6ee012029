/*
 * Drives the app under Robolectric the way outside parties reach it: JPush broadcasts a tapped
 * notification whose JSON extra picks a screen, and WeChat's SDK channel delivers a share answer
 * to WXEntryActivity. notificationOpened sends the broadcast and returns whatever start it caused,
 * follow checks that start's class and launches it, and wechatAnswersShare builds a response
 * bundle as if sent from WeChat's package. The web-page test chains these: a pushed page opens
 * MyWebActivity, its JavaScript bridge asks for a share, and each answer's toast and page callback
 * are checked. A last test checks the manifest wiring of the JPush receivers, service and WeChat
 * entry activity, and that JgReceiver's callbacks log.
 */
package com.evnovo.jxih.push

import android.app.Activity
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.common.ClassificationActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.PreviewImageActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.activity.team.MyTeamActivity
import com.evnovo.jxih.iml.AndroidInterface
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.jiguang.JgReceiver
import com.evnovo.jxih.jiguang.JgService
import com.evnovo.jxih.jiguang.MyReceiver
import com.evnovo.jxih.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** A push notification opened from the tray, and WeChat answering a share. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushWechatTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** JPush telling the app a notification was tapped, with the extras the server pushed. */
    private fun notificationOpened(extras: String?): Intent? {
        // The category is the app's package, the same category the receiver queries in
        // jpushPartsAreRegisteredAndCallbacksLog filter on; the extra is passed as given, so null
        // and text that is not JSON reach the receiver unchanged.
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName)
            .putExtra("cn.jpush.android.EXTRA", extras))
        TestSupport.waitFor("the broadcast") { true }
        // Pops the next activity start Robolectric recorded, so null means the receiver started
        // nothing.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Checks that the intent targets cls before launching it, so a wrong destination fails here
     * rather than later; a null intent fails the assertion too.
     */
    private fun <T : Activity> follow(intent: Intent?, cls: Class<T>): T {
        assertEquals(cls.name, intent?.component?.className)
        return TestSupport.launch(cls, intent)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** WeChat answering a share as the SDK delivers it: MMessageActV2 from WeChat's package to WXEntryActivity. */
    private fun wechatAnswersShare(errCode: Int): WXEntryActivity {
        val resp = SendMessageToWX.Resp().apply { this.errCode = errCode; transaction = "text" + errCode }
        val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // Only the package name is overridden, so the SDK channel sees the sender as WeChat while
        // every other call goes to the application.
        val wechat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        // send returns true once it has handed the message on; the resulting start of
        // WXEntryActivity is then read from the recorded starts.
        assertTrue(MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + MyParms.APPID
            bundle = extras
        }))
        val entry = follow(shadowOf(app).nextStartedActivity, WXEntryActivity::class.java)
        // WXEntryActivity finishes after handling the response, so once it is finishing its toast
        // and any page callback have been produced.
        TestSupport.waitFor("WXEntryActivity to close") { entry.isFinishing }
        return entry
    }

    @Test
    fun openedNotificationsOpenTheirScreens() {
        // Signed out: a web page push needs the user id, so nothing opens; a broken extra is ignored.
        val page = TestSupport.server.baseUrl() + "h5/invite"
        assertNull(notificationOpened("{\"skipType\":5,\"skipValue\":\"$page\"}"))
        assertNull(notificationOpened("not json"))
        assertNull(notificationOpened(null))

        TestSupport.login("13917000001")
        val userId = TestSupport.server.customerNo("13917000001")
        val product = notificationOpened("{\"skipType\":3,\"skipValue\":\"SPU3003\"}")
        // The start comes from the receiver's non-activity context, so it must carry
        // FLAG_ACTIVITY_NEW_TASK; the mask isolates that bit whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, product!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val d = follow(product, PublicProductsDetailsActivity::class.java)
        // Waits for both the detail bean and a non-empty image list, so the price below is read
        // after the product answer has been applied.
        TestSupport.waitFor("the product") { d.goodsDetailsBean != null && d.imageList!!.isNotEmpty() }
        assertEquals("SPU3003", d.spuNo)
        assertEquals("39.90", text(d, R.id.tvJmoney))
        TestSupport.screenshot(d, "push-product")

        // Picture preview, categories and team open from the tray too.
        assertEquals(listOf(PreviewImageActivity::class.java.name, ClassificationActivity::class.java.name, MyTeamActivity::class.java.name),
            listOf(18, 19, 21).map { notificationOpened("{\"skipType\":$it,\"skipValue\":\"$page\"}")?.component?.className })

        // The pushed link already has a query, so the user id is appended with & rather than ?:
        // .../h5/invite?from=push becomes ...?from=push&userId=<customer number>.
        val web = follow(notificationOpened("{\"skipType\":5,\"skipValue\":\"$page?from=push\"}"), MyWebActivity::class.java)
        assertEquals("$page?from=push&userId=$userId", web.intent.getStringExtra(MyParms.PARAMS))
        // Checks that the WebView actually loaded the extended URL, not only that the intent
        // carried it.
        assertEquals("$page?from=push&userId=$userId", shadowOf(web.mAgentWeb!!.webCreator.webView).lastLoadedUrl)
    }

    @Test
    fun aSharedPageHearsWechatsAnswer() {
        TestSupport.login("13917000002")
        val page = TestSupport.server.baseUrl() + "h5/share"
        val web = follow(notificationOpened("{\"skipType\":5,\"skipValue\":\"$page\"}"), MyWebActivity::class.java)
        val webView: WebView = web.mAgentWeb!!.webCreator.webView
        // The object the page sees under the name android; calling it directly acts as the page's
        // JavaScript would.
        val bridge = shadowOf(webView).getJavascriptInterface("android") as AndroidInterface

        // The page asks to share without a link: the screen says so and shares nothing.
        TestSupport.clearToasts()
        bridge.jsPullUpMethod("toShare", "")
        TestSupport.waitFor("a toast") { TestSupport.lastToast() != null }
        assertEquals("服务繁忙", TestSupport.lastToast())

        // The page shares a text: the served SDK sends it to WeChat, which is then made to answer.
        bridge.jsPullUpMethod("shareTxt", "邀请好友一起来逛")
        TestSupport.waitFor("the share request") { true }
        val toWechat = shadowOf(app).nextStartedActivity
        // The share request is recorded as a start addressed to WeChat's package, carrying the
        // shared text in the SDK's text-object extra.
        assertEquals("com.tencent.mm", toWechat.component?.packageName)
        assertEquals("邀请好友一起来逛", toWechat.getStringExtra("_wxtextobject_text"))
        wechatAnswersShare(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("分享取消", TestSupport.lastToast())
        // Cancel and failure only toast; the page hears back only on success, through
        // handleCommission('0') evaluated in the WebView.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        wechatAnswersShare(BaseResp.ErrCode.ERR_SENT_FAILED)
        assertEquals("分享失败", TestSupport.lastToast())
        wechatAnswersShare(BaseResp.ErrCode.ERR_OK)
        assertEquals("分享成功", TestSupport.lastToast())
        assertEquals("handleCommission('0')", shadowOf(webView).lastEvaluatedJavascript)
        assertTrue(web.findViewById<View>(R.id.ivBack).isShown)
    }

    @Test
    fun jpushPartsAreRegisteredAndCallbacksLog() {
        val pm = app.packageManager
        // Receivers inside the app's package that match an action with the package category,
        // listed by class name.
        fun receivers(action: String) =
            pm.queryBroadcastReceivers(Intent(action).addCategory(app.packageName).setPackage(app.packageName), 0)
                .map { it.activityInfo.name }
        // Each of the five JPush actions must resolve to MyReceiver alone; any second matching
        // receiver would make the list differ.
        for (action in listOf("REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED", "CONNECTION")) {
            assertEquals(listOf(MyReceiver::class.java.name), receivers("cn.jpush.android.intent.$action"))
        }
        assertEquals(listOf(JgReceiver::class.java.name), receivers("cn.jpush.android.intent.RECEIVE_MESSAGE"))
        assertEquals(JgService::class.java.name,
            pm.resolveService(Intent("cn.jiguang.user.service.action").setPackage(app.packageName), 0)!!.serviceInfo.name)
        // WeChat starts this activity from its own process, which requires it to be exported.
        val wx = pm.getActivityInfo(ComponentName(app.packageName, app.packageName + ".wxapi.WXEntryActivity"), 0)
        assertTrue(wx.exported)

        // The callbacks are called directly on a new instance and their output read back through
        // ShadowLog, which records Log calls as tag and message.
        val jg = JgReceiver()
        jg.onRegister(app, "reg17")
        jg.onConnected(app, true)
        jg.onMessage(app, cn.jpush.android.api.CustomMessage().apply { message = "hello" })
        val logged = ShadowLog.getLogs().map { it.tag + ":" + it.msg }
        assertTrue(logged.toString(), logged.containsAll(listOf("onRegister:reg17", "onConnected:true")))
        // The message line is matched loosely, since only its prefix and the message text are
        // fixed.
        assertTrue(logged.any { it.startsWith("onMessage:") && it.contains("hello") })
    }
}
