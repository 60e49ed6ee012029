/*
 * Runs the app's start-up paths under Robolectric against the test server: the splash and launch
 * ad, SMS, password and WeChat logins, phone binding, the main screen's tabs, the home list, the
 * update download and the one-time notices. Screens are built through open, which records each
 * ActivityController in opened; close and the @After hook shut them down so later tests do not
 * receive their events. Results are read from shared preferences through sp, from toasts through
 * toastOf, from dialogs Robolectric has shown, and from server call counts. WeChat is simulated by
 * wechatAnswers, which sends a SendAuth response through the SDK's channel as if from WeChat's
 * package.
 */
package com.evnovo.jxih.start

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.calvato.mylibrary.tools.SPUtils
import com.evnovo.jxih.R
import com.evnovo.jxih.TestSupport
import com.evnovo.jxih.activity.MainActivity
import com.evnovo.jxih.activity.common.AdActivity
import com.evnovo.jxih.activity.common.BindPhoneActivity
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.activity.common.MyWebActivity
import com.evnovo.jxih.activity.common.WeChatAuthorizationActivity
import com.evnovo.jxih.activity.common.WelcomeActivity
import com.evnovo.jxih.activity.deatils.PublicProductsDetailsActivity
import com.evnovo.jxih.dialog.FestivalDialog
import com.evnovo.jxih.dialog.PrivacyPolicyDialog
import com.evnovo.jxih.dialog.UpdateDialog
import com.evnovo.jxih.dialog.vip.VipSmallDialog
import com.evnovo.jxih.dialog.vip.VipSuccessDialog
import com.evnovo.jxih.fragment.MyFragment
import com.evnovo.jxih.fragment.SurprisedFragment
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.wxapi.WXEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.security.Permission
import java.util.zip.ZipFile
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/** The splash, the three ways to log in, the main screen and its home tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val server get() = TestSupport.server
    private val app get() = RuntimeEnvironment.getApplication()

    // ------------------------------------------------------------------ helpers

    private fun sp(key: String, def: Any): Any? = SPUtils.spUtils.get(app, key, def)

    /** Screens this test opened; destroyed at its end so their event-bus observers don't hear the next test. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * The controller is recorded before setup runs, so a screen whose setup throws is still shut
     * down at the end of the test.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    /**
     * Each lifecycle step runs on its own, so a step that throws on a half-started screen does not
     * stop the later ones; only a failing destroy is printed.
     */
    private fun shutDown(c: ActivityController<out Activity>) {
        runCatching { c.pause() }
        runCatching { c.stop() }
        runCatching { c.destroy() }.onFailure { it.printStackTrace() }
    }

    /** Lets replies still on their way reach the screen before it is closed. */
    private fun close(activity: Activity) {
        // Real time passes first so replies on background threads can post their results; idle
        // then runs them before the screen is torn down.
        Thread.sleep(500)
        idle()
        // Matched by identity and removed from opened, so closeAll does not shut the same screen
        // down a second time.
        opened.filter { it.get() === activity }.forEach { shutDown(it); opened.remove(it) }
    }

    @After
    fun closeAll() = opened.reversed().forEach { shutDown(it) }

    private fun <T : Activity> follow(intent: Intent, cls: Class<T>): T {
        // Fails on a wrong destination before building it; an intent without a component gives a
        // null class name and fails too.
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent)
    }

    /** Lets posted (also delayed) work on the main thread run. */
    private fun idle(ms: Long = 300) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The login screen with the privacy dialog agreed to and the agreement box ticked. */
    private fun openLogin(): LoginActivity {
        val login = open(LoginActivity::class.java)
        // The latest dialog is the privacy dialog LoginActivity shows on opening, as
        // privacyDialogAndAgreementLinksOpenTheWebPages checks.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()
        login.findViewById<CheckBox>(R.id.agreeCheck).isChecked = true
        return login
    }

    /** Taps [view] and returns the toast it leads to (shown at once or after the server answers). */
    private fun toastOf(view: View): String {
        // Clearing first keeps an earlier toast from satisfying the wait.
        TestSupport.clearToasts()
        view.performClick()
        TestSupport.waitFor("a toast") { TestSupport.lastToast() != null }
        return TestSupport.lastToast()!!
    }

    /**
     * The most recently shown dialog of that class that is still showing, or null.
     */
    private fun <T : Dialog> showing(cls: Class<T>): T? =
        ShadowDialog.getShownDialogs().lastOrNull { cls.isInstance(it) && it.isShowing }?.let { cls.cast(it) }

    /** Dialogs of [cls] that [owner] has shown (showing or since closed). */
    private fun dialogsOf(owner: Activity, cls: Class<out Dialog>) =
        ShadowDialog.getShownDialogs().filter { cls.isInstance(it) && (it.context as ContextWrapper).baseContext === owner }

    private fun <T : Dialog> awaitDialog(cls: Class<T>): T {
        // The dialog is looked up again after the wait because the condition's result is not kept.
        TestSupport.waitFor(cls.simpleName) { showing(cls) != null }
        return showing(cls)!!
    }

    /** MainActivity after its home tab has loaded the page and the first hot-product page. */
    private fun openMain(intent: Intent): Pair<MainActivity, SurprisedFragment> {
        val main = follow(intent, MainActivity::class.java)
        // single() fails unless the main screen holds exactly one SurprisedFragment.
        val home = main.supportFragmentManager.fragments.filterIsInstance<SurprisedFragment>().single()
        // The page counts as loaded once seven tabs exist and at least one hot product has
        // arrived; openMain returns only then.
        TestSupport.waitFor("the home page") { home.tabBeanList.size == 7 && home.productList.isNotEmpty() }
        return main to home
    }

    /**
     * Counts recorded server requests for that action, so a test can compare before and after a
     * step.
     */
    private fun callsOf(action: String) = server.calls().count { it == action }

    /** WeChat answering SendAuth as the SDK delivers it: MMessageActV2 from WeChat's package to WXEntryActivity. */
    private fun wechatAnswers(code: String) {
        // An OK response carrying code; the code is the only value the tests vary.
        val resp = SendAuth.Resp().apply { this.code = code; errCode = BaseResp.ErrCode.ERR_OK; state = "wechat_dsy" }
        val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        val wechat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + MyParms.APPID
            bundle = extras
        }
        assertTrue(MMessageActV2.send(wechat, args))
        // send only records a start of WXEntryActivity; Robolectric does not launch started
        // activities by itself, so it is launched here.
        val entry = follow(shadowOf(app).nextStartedActivity, WXEntryActivity::class.java)
        // WXEntryActivity finishes after handling the response; what that starts is awaited by the
        // caller.
        TestSupport.waitFor("WXEntryActivity to close") { entry.isFinishing }
    }

    // ------------------------------------------------------------------ one test a job

    @Test
    fun splashGoesToTheStoredAdAndTheAdSkipsToMain() {
        val (main, _) = openMain(TestSupport.login("13905000001"))
        // The market tab stores the launch ad (LAUNCH_CONFIG) for the next start.
        main.findViewById<BottomNavigationView>(R.id.naviBtn).selectedItemId = R.id.navi_three
        // IS_AD true marks an ad as stored, which sends the next splash to AdActivity below.
        TestSupport.waitFor("the launch ad") { sp(MyParms.IS_AD, false) == true }
        main.finish()
        // Drains the starts main recorded, so they are not mistaken for starts in later checks.
        while (TestSupport.nextStarted(main) != null) Unit

        // Back on the splash leaves the app: nothing opens after it is gone.
        val left = open(WelcomeActivity::class.java)
        left.onBackPressed()
        close(left)
        // Five seconds of looper time cover any delayed start the splash posted; none may follow
        // after back.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertNull(TestSupport.nextStarted(left))

        val welcome = open(WelcomeActivity::class.java)
        // The splash finishes and starts the ad screen within five seconds of looper time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(welcome.isFinishing)
        val ad = follow(TestSupport.nextStarted(welcome)!!, AdActivity::class.java)
        TestSupport.waitFor("the ad image") { ad.findViewById<android.widget.ImageView>(R.id.ivAd).drawable != null }
        // One second into the countdown the skip label shows a remaining count from 1 to 3.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(text(ad, R.id.tvSkp), text(ad, R.id.tvSkp).matches(Regex("跳过[1-3]")))
        TestSupport.screenshot(ad, "ad")
        ad.findViewById<View>(R.id.tvSkp).performClick()
        // Skip finishes the ad at once and opens MainActivity.
        assertTrue(ad.isFinishing)
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted(ad)!!.component!!.className)

        // Back on the ad leaves the app too.
        val again = open(WelcomeActivity::class.java)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val adLeft = follow(TestSupport.nextStarted(again)!!, AdActivity::class.java)
        // Back on the ad, as back on the splash, must leave no start behind after five seconds.
        adLeft.onBackPressed()
        close(adLeft)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertNull(TestSupport.nextStarted(adLeft))
    }

    @Test
    fun smsLoginStoresTheAccountAndOpensMain() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.etPhone).setText("13905000002")
        login.findViewById<Button>(R.id.tvGetCode).performClick()
        // The code is read back from the test server's record of sent SMS.
        TestSupport.waitFor("the SMS code") { server.lastSmsCode("13905000002") != null }
        // The button label turns into digits followed by s while the countdown runs.
        TestSupport.waitFor("the countdown") { text(login, R.id.tvGetCode).matches(Regex("\\d+s")) }
        // Tapping during the countdown only toasts.
        assertEquals("请稍后再获取", toastOf(login.findViewById(R.id.tvGetCode)))
        login.findViewById<EditText>(R.id.etCode).setText(server.lastSmsCode("13905000002"))
        login.findViewById<View>(R.id.loginBtn).performClick()
        follow(TestSupport.awaitStarted(login, "login"), MainActivity::class.java)
        // A successful login stores the server's token, customer number and mobile and sets
        // IS_LOGIN; IS_STORE is read with default true, so false proves it was written.
        assertEquals(server.token("13905000002"), sp("authorization_berear", ""))
        assertEquals(server.customerNo("13905000002"), sp("userId", ""))
        assertEquals("13905000002", sp("customerMobile", ""))
        assertEquals(true, sp(MyParms.IS_LOGIN, false))
        assertEquals(false, sp(MyParms.IS_STORE, true))
        assertTrue(login.isFinishing)
    }

    @Test
    fun passwordLoginUsesTheAccountsPassword() {
        server.setPassword("13905000003", "pass1234")
        val login = openLogin()
        // Switching to password login relabels both fields and hides the code button.
        login.findViewById<View>(R.id.tvSwitchLogin).performClick()
        assertEquals("账号", text(login, R.id.tvPhoneFlag))
        assertEquals("密码", text(login, R.id.tvCodeFlag))
        assertEquals(View.GONE, login.findViewById<View>(R.id.tvGetCode).visibility)
        login.findViewById<EditText>(R.id.etPhone).setText("13905000003")
        login.findViewById<EditText>(R.id.etCode).setText("pass9999")
        // A wrong password is refused with the server's message as a toast.
        assertEquals("账号或密码错误", toastOf(login.findViewById(R.id.loginBtn)))
        login.findViewById<EditText>(R.id.etCode).setText("pass1234")
        login.findViewById<View>(R.id.loginBtn).performClick()
        follow(TestSupport.awaitStarted(login, "login"), MainActivity::class.java)
        assertEquals(server.token("13905000003"), sp("authorization_berear", ""))
        // Password login also stores the nickname.
        assertEquals(server.nickname("13905000003"), sp("customerNickname", ""))
    }

    @Test
    fun privacyDialogAndAgreementLinksOpenTheWebPages() {
        val login = open(LoginActivity::class.java)
        val dialog = showing(PrivacyPolicyDialog::class.java)!!
        // Two links in the dialog and two on the login screen; each tap must start MyWebActivity
        // with the matching page address in PARAMS.
        val pages = listOf(
            dialog.findViewById<View>(R.id.tvUserAgreement), dialog.findViewById(R.id.tvPrivacyPolicy),
            login.findViewById(R.id.tvUseXy), login.findViewById(R.id.tvPolicy)
        ).map { view ->
            view.performClick()
            follow(TestSupport.nextStarted(login)!!, MyWebActivity::class.java).intent.getStringExtra(MyParms.PARAMS)
        }
        assertEquals(listOf(MyParms.USER_AGREEMENT, MyParms.PRIVACY_POLICY, MyParms.USER_AGREEMENT, MyParms.PRIVACY_POLICY), pages)
        // Following the links leaves the dialog open; only agreeing closes it.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.agreeBtn).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun wechatLoginBindsAPhoneThenSignsInDirectly() {
        var login = openLogin()
        // Count taken before the tap, compared below to show that the tap sent no login request.
        val logins = callsOf(MyParms.CUSTOMER_LOGIN)
        login.findViewById<View>(R.id.wxBtn).performClick()
        // No WeChat app here: the SDK's sendReq declines, so nothing opens and nothing is posted.
        idle(1000)
        assertNull(TestSupport.nextStarted(login))
        assertEquals(logins, callsOf(MyParms.CUSTOMER_LOGIN))

        // A new identity has no bound phone, so its answer leads to BindPhoneActivity.
        wechatAnswers("wxcode501")
        val bind = follow(TestSupport.awaitStarted(login, "the bind screen"), BindPhoneActivity::class.java)
        // The WeChat code reaches the bind screen prefixed with wx_, for example wx_wxcode501.
        assertEquals("wx_wxcode501", bind.intent.getStringExtra(MyParms.PARAMS_OTHER))
        bind.findViewById<EditText>(R.id.etPhone).setText("13905000004")
        bind.findViewById<View>(R.id.codeBtn).performClick()
        TestSupport.waitFor("the SMS code") { server.lastSmsCode("13905000004") != null }
        bind.findViewById<EditText>(R.id.etCode).setText(server.lastSmsCode("13905000004"))
        bind.findViewById<View>(R.id.sureBtn).performClick()
        follow(TestSupport.awaitStarted(bind, "main"), MainActivity::class.java)
        assertEquals(server.token("13905000004"), sp("authorization_berear", ""))
        assertEquals("13905000004", sp("customerMobile", ""))

        // The same WeChat identity now signs straight in.
        login = openLogin()
        wechatAnswers("wxcode501")
        follow(TestSupport.awaitStarted(login, "main"), MainActivity::class.java)
        assertEquals(server.customerNo("13905000004"), sp("userId", ""))
    }

    @Test
    fun accountNeedingWechatIsAuthorizedThenOpensMain() {
        server.requireWechat("13905000005")
        // An account that requires WeChat does not open MainActivity at login; the authorization
        // screen gets the phone and IS_LOGIN stays false.
        val auth = follow(TestSupport.login("13905000005"), WeChatAuthorizationActivity::class.java)
        assertEquals("13905000005", auth.intent.getStringExtra(MyParms.PARAMS))
        assertEquals(false, sp(MyParms.IS_LOGIN, false))
        auth.findViewById<View>(R.id.wxAuthorBtn).performClick()
        // AUTHOR_TYPE is a static in MyParms, so the value set by the tap persists into
        // WXEntryActivity's handling and into later tests.
        assertEquals(2, MyParms.AUTHOR_TYPE)
        // Answering completes the pending login, after which the token is stored and IS_LOGIN is
        // true.
        wechatAnswers("wxcode505")
        follow(TestSupport.awaitStarted(auth, "main"), MainActivity::class.java)
        assertEquals(server.token("13905000005"), sp("authorization_berear", ""))
        assertEquals(true, sp(MyParms.IS_LOGIN, false))
    }

    @Test
    fun mainShowsTheUserMenuSwitchesTabsSetsTheAliasAndExitsOnTwoBacks() {
        val (main, _) = openMain(TestSupport.login("13905000006"))
        val navi = main.findViewById<BottomNavigationView>(R.id.naviBtn)
        // Titles read in menu order from the bottom navigation.
        assertEquals(listOf("首页", "分类", "集市", "购物车", "我的"), (0 until navi.menu.size()).map { navi.menu.getItem(it).title.toString() })
        // A non-empty invite code means the profile answer has been applied, so the alias is
        // checked after it.
        TestSupport.waitFor("the profile") { sp("invite", "") != "" }
        // The JPush alias is read from a private static field by reflection; it must equal the
        // customer number.
        val alias = JPushInterface::class.java.getDeclaredField("alias").apply { isAccessible = true }.get(null)
        assertEquals(server.customerNo("13905000006"), alias)
        navi.selectedItemId = R.id.navi_five
        idle()
        val me = main.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        assertTrue(me.isVisible)
        // The profile tab hides llIndexTiger.
        assertEquals(View.GONE, main.findViewById<View>(R.id.llIndexTiger).visibility)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        TestSupport.clearToasts()
        // The first back is consumed and only toasts.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次返回键退出", TestSupport.lastToast())
        var exited: Int? = null
        // A SecurityManager turns System.exit into a SecurityException: checkPermission allows
        // everything else, and checkExit records the status before throwing, so the test JVM keeps
        // running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exited = status
                throw SecurityException("exit")
            }
        })
        try {
            // The second back calls System.exit; the SecurityException it causes is swallowed.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        } catch (e: SecurityException) {
        } finally {
            // Removed in finally so later tests run without it whatever the call did.
            System.setSecurityManager(null)
        }
        assertEquals(0, exited)
    }

    @Test
    fun homeTabLoadsSectionsPagesProductsOffersTheUpdateAndOpensAProduct() {
        // A release on the server makes the home tab offer UpdateDialog showing its notes.
        server.addRelease("1.8.0", 70, false, "新增会员专区")
        val (main, home) = openMain(TestSupport.login("13905000007"))
        val update = awaitDialog(UpdateDialog::class.java)
        assertEquals("新增会员专区", update.findViewById<TextView>(R.id.tvContent).text.toString())
        update.findViewById<View>(R.id.tvCancel).performClick()
        // The first three section tabs, three banners and a first product page of ten.
        assertEquals(listOf("手机数码", "家用电器", "食品生鲜"), home.tabBeanList.take(3).map { it.tabStr })
        assertEquals(3, home.bannerList!!.size)
        assertEquals(10, home.productList.size)
        TestSupport.screenshot(main, "home")

        val refresh = home.requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.sRefresh)
        // Pages hold 10, 10 and 3 products, so the list grows to 20 then 23; a fourth load toasts
        // that there are no more and pageNum stays 3.
        home.onLoadMore(refresh)
        TestSupport.waitFor("page 2") { home.productList.size == 20 }
        home.onLoadMore(refresh)
        TestSupport.waitFor("page 3") { home.productList.size == 23 }
        TestSupport.clearToasts()
        home.onLoadMore(refresh)
        TestSupport.waitFor("the end of the list") { TestSupport.lastToast() == "没有更多商品了" }
        assertEquals(3, home.pageNum)
        val homes = callsOf(MyParms.GETHOME_DATA)
        home.onRefresh(refresh)
        // Refresh requests the home data again and resets the list to the first page of ten.
        TestSupport.waitFor("the refreshed list") { callsOf(MyParms.GETHOME_DATA) > homes && home.productList.size == 10 }

        val list = home.requireView().findViewById<RecyclerView>(R.id.rvList)
        // Measuring and laying out the list at 1080 by 4000 makes the RecyclerView bind rows, so a
        // holder for position 1 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rlLay).performClick()
        // A row tap may start other screens first; starts are skipped until the product detail
        // appears, and running out of starts fails the test.
        while (true) {
            val next = TestSupport.nextStarted(main) ?: throw AssertionError("no product screen")
            if (next.component?.className == PublicProductsDetailsActivity::class.java.name) {
                // The detail screen receives the second product's spuNo.
                assertEquals(home.productList[1].spuNo, next.getStringExtra(MyParms.PARAMS))
                break
            }
        }
    }

    @Test
    fun updateNowDownloadsTheReleaseAndStartsItsInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)   // as on a phone
        server.addRelease("1.8.0", 70, false, "新增会员专区")
        val (main, _) = openMain(TestSupport.login("13905000012"))
        val update = awaitDialog(UpdateDialog::class.java)
        // Tapping tvNow must end in an ACTION_VIEW start with the package-archive type.
        TestSupport.tap(update.findViewById(R.id.tvNow))
        var install: Intent? = null
        // The lambda keeps the first ACTION_VIEW start it sees; other starts are dropped and a
        // later null does not erase it.
        TestSupport.waitFor("the installer") { install = TestSupport.nextStarted(main)?.takeIf { it.action == Intent.ACTION_VIEW } ?: install; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The dialog shows full progress once the installer has been started.
        assertEquals("100%", update.findViewById<TextView>(R.id.tvProgress).text.toString())
        // The installer's URI names the downloaded file in externalCacheDir; it must be non-empty
        // and open as a zip containing release.txt.
        val file = File(main.externalCacheDir, install!!.data!!.lastPathSegment!!)
        assertTrue(file.length() > 0 && ZipFile(file).use { it.getEntry("release.txt") != null })
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    fun loginFieldsAreCheckedAndRefusalsShowTheServersText() {
        val login = open(LoginActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreeBtn).performClick()
        val getCode = login.findViewById<View>(R.id.tvGetCode)
        val loginBtn = login.findViewById<View>(R.id.loginBtn)
        val phone = login.findViewById<EditText>(R.id.etPhone)
        val code = login.findViewById<EditText>(R.id.etCode)
        // Before the agreement box is ticked, both getting a code and WeChat login refuse with the
        // same toast.
        assertEquals("请先同意《用户协议》和《隐私权政策》", toastOf(getCode))
        assertEquals("请先同意《用户协议》和《隐私权政策》", toastOf(login.findViewById(R.id.wxBtn)))
        login.findViewById<CheckBox>(R.id.agreeCheck).isChecked = true
        // Checks then run in order: phone empty, phone too short (seven digits), code empty, no
        // code requested yet, wrong code.
        assertEquals("请输入手机号", toastOf(getCode))
        assertEquals("电话号码不能为空", toastOf(loginBtn))
        phone.setText("1390500")
        assertEquals("手机号码有误", toastOf(getCode))
        assertEquals("电话号码填写错误", toastOf(loginBtn))
        phone.setText("13905000008")
        assertEquals("验证码不能为空", toastOf(loginBtn))
        code.setText("123456")
        assertEquals("请先获取验证码", toastOf(loginBtn))
        getCode.performClick()
        TestSupport.waitFor("the SMS code") { server.lastSmsCode("13905000008") != null }
        // Picks a code that differs from the one sent: 111111 if 000000 was sent, otherwise
        // 000000.
        code.setText(if (server.lastSmsCode("13905000008") == "000000") "111111" else "000000")
        assertEquals("验证码错误", toastOf(loginBtn))
        assertNull(TestSupport.nextStarted(login))
        // No token is stored after any of the refusals.
        assertEquals("", sp("authorization_berear", ""))

        login.findViewById<View>(R.id.tvSwitchLogin).performClick()
        // In password mode five characters are too short; six pass that check and reach the
        // server, which refuses this account.
        code.setText("12345")
        assertEquals("密码太短", toastOf(loginBtn))
        code.setText("123456")
        assertEquals("账号不存在，请使用验证码登录", toastOf(loginBtn))
    }

    @Test
    fun bindPhoneRefusesAWrongCodeAndAPhoneBoundToAnotherWechat() {
        // The first account is bound to WeChat through the authorization flow, with wxcode509.
        server.requireWechat("13905000009")
        val auth = follow(TestSupport.login("13905000009"), WeChatAuthorizationActivity::class.java)
        auth.findViewById<View>(R.id.wxAuthorBtn).performClick()
        wechatAnswers("wxcode509")
        follow(TestSupport.awaitStarted(auth, "main"), MainActivity::class.java)

        // Set back to 1 because the authorization step above left the static at 2.
        MyParms.AUTHOR_TYPE = 1
        val login = openLogin()
        wechatAnswers("wxcode510")
        val bind = follow(TestSupport.awaitStarted(login, "the bind screen"), BindPhoneActivity::class.java)
        val sure = bind.findViewById<View>(R.id.sureBtn)
        // The bind screen checks the phone first, then the code, then the code against the one
        // sent.
        assertEquals("请输入电话号码", toastOf(sure))
        bind.findViewById<EditText>(R.id.etPhone).setText("13905000010")
        assertEquals("请输入验证码", toastOf(sure))
        bind.findViewById<View>(R.id.codeBtn).performClick()
        TestSupport.waitFor("the SMS code") { server.lastSmsCode("13905000010") != null }
        bind.findViewById<EditText>(R.id.etCode).setText(if (server.lastSmsCode("13905000010") == "000000") "111111" else "000000")
        assertEquals("验证码错误", toastOf(sure))
        // The phone already bound to wxcode509's identity is refused for this second identity.
        bind.findViewById<EditText>(R.id.etPhone).setText("13905000009")
        bind.findViewById<EditText>(R.id.etCode).setText("123456")
        assertEquals("该手机号已绑定其他微信", toastOf(sure))
        // Drains every start the bind screen recorded; none may be MainActivity.
        val started = generateSequence { TestSupport.nextStarted(bind) }.map { it.component?.className }.toList()
        assertFalse(started.toString(), started.contains(MainActivity::class.java.name))
    }

    @Test
    fun storeOwnerSeesTheUpgradeNoticeThenTheBigMemberNoticeOnceAndTheFestivalPopup() {
        server.makeStoreOwner("13905000011")
        val intent = TestSupport.login("13905000011")
        // The store flag is written by login, before MainActivity opens.
        assertEquals(true, sp(MyParms.IS_STORE, false))
        val (main, _) = openMain(intent)
        val navi = main.findViewById<BottomNavigationView>(R.id.naviBtn)
        // For a store owner the second tab is relabelled.
        assertEquals("店铺", navi.menu.getItem(1).title.toString())
        TestSupport.waitFor("the profile") { sp("invite", "") != "" }
        // The upgrade notice's button closes the notice on the server, recorded as prompt 4, and
        // switches to the profile tab.
        awaitDialog(VipSmallDialog::class.java).findViewById<View>(R.id.upgradeBtn).performClick()
        TestSupport.waitFor("the closed notice") { server.closedPrompts("13905000011").contains(4) }
        idle()
        assertEquals(R.id.navi_five, navi.selectedItemId)
        close(main)

        // Next start: the profile says the big membership is open; its notice shows once.
        val (main2, _) = openMain(Intent(app, MainActivity::class.java))
        // On the next start the big-member notice appears, exactly once, and the small upgrade
        // notice does not.
        TestSupport.waitFor("the big-member notice") { dialogsOf(main2, VipSuccessDialog::class.java).isNotEmpty() }
        assertEquals(0, dialogsOf(main2, VipSmallDialog::class.java).size)
        val notices = dialogsOf(main2, VipSuccessDialog::class.java)
        assertEquals(1, notices.size)
        notices[0].findViewById<View>(R.id.tvGo).performClick()
        // Its button closes it on the server, recorded as prompt 5.
        TestSupport.waitFor("the closed big-member notice") { server.closedPrompts("13905000011").contains(5) }
        close(main2)
        val profiles = callsOf(MyParms.DETAIL_INFO)
        val main3 = openMain(Intent(app, MainActivity::class.java)).first
        // Waits for a newer profile request, so the third start has seen the server's state before
        // the check that no notice shows.
        TestSupport.waitFor("the profile") { callsOf(MyParms.DETAIL_INFO) > profiles }
        idle()
        assertEquals(0, dialogsOf(main3, VipSuccessDialog::class.java).size)
        close(main3)

        // On queen's day the home page announces the own-brand cash coupon until it is closed.
        val now = LocalDate.now()
        // The next March 7 on or after today: a date after March 7 moves to next year, one on or
        // before it stays in this year.
        val year = if (now.monthValue > 3 || (now.monthValue == 3 && now.dayOfMonth > 7)) now.year + 1 else now.year
        // Noon local time on that day.
        val noon = LocalDate.of(year, 3, 7).atStartOfDay(ZoneId.systemDefault()).plusHours(12)
        // Advances the server's clock by the gap between now and that noon, so the server answers
        // as on that day.
        server.advanceClock(noon.toInstant().toEpochMilli() - System.currentTimeMillis())
        val main4 = openMain(Intent(app, MainActivity::class.java)).first
        TestSupport.waitFor("the festival popup") { dialogsOf(main4, FestivalDialog::class.java).isNotEmpty() }
        val festival = dialogsOf(main4, FestivalDialog::class.java).single()
        // The popup names the own-brand cash coupon and its amount.
        assertTrue(festival.findViewById<TextView>(R.id.tvMoney).text.toString().contains("20.0元自有品牌现金券"))
        festival.findViewById<View>(R.id.tvCancel).performClick()
        // Cancelling closes the popup on the server, recorded as prompt 7, so the next start shows
        // none.
        TestSupport.waitFor("the closed popup") { server.closedPrompts("13905000011").contains(7) }
        close(main4)
        val main5 = openMain(Intent(app, MainActivity::class.java)).first
        idle()
        assertEquals(0, dialogsOf(main5, FestivalDialog::class.java).size)
    }
}
