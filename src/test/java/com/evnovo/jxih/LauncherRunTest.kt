package com.evnovo.jxih

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.evnovo.jxih.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.evnovo.jxih.activity.common.LoginActivity
import com.evnovo.jxih.activity.common.WelcomeActivity
import com.evnovo.jxih.iml.MyParms
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The host's part: starts the manifest's launcher activity, follows the activities it starts,
 * acts as a user where a screen waits for one (logs in with the SMS code the server issued),
 * and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherRunTest {
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        assertEquals(cls.name, intent?.component?.className ?: cls.name)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun launcherLogsInAndOpensMain() {
        val server = TestSupport.server
        val welcome = start(WelcomeActivity::class.java)
        TestSupport.screenshot(welcome, "welcome")
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)

        val login = start(LoginActivity::class.java, TestSupport.nextStarted(welcome))
        TestSupport.screenshot(login, "login-privacy")
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.agreeBtn).performClick()
        login.findViewById<CheckBox>(R.id.agreeCheck).isChecked = true
        login.findViewById<EditText>(R.id.etPhone).setText("13822223333")
        login.findViewById<Button>(R.id.tvGetCode).performClick()
        TestSupport.waitFor("the SMS code") { server.lastSmsCode("13822223333") != null }
        login.findViewById<EditText>(R.id.etCode).setText(server.lastSmsCode("13822223333"))
        TestSupport.screenshot(login, "login-filled")
        login.findViewById<Button>(R.id.loginBtn).performClick()

        val main = start(MainActivity::class.java, TestSupport.awaitStarted(login, "login"))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The home tab has drawn when it has asked for the profile (after the home page) and the hot products.
        TestSupport.waitFor("the home tab") {
            server.calls().containsAll(listOf(MyParms.DETAIL_INFO, MyParms.GETHOT_PRODUCT))
        }
        TestSupport.screenshot(main, "main")

        // The user taps each other tab of the bottom navigation.
        val tabs = main.findViewById<BottomNavigationView>(R.id.naviBtn)
        listOf(Triple(R.id.navi_two, MyParms.CATEGORY_LIST, "05-tab-category"),
            Triple(R.id.navi_three, MyParms.SHOPHOME_DETAIL, "06-tab-market"),
            Triple(R.id.navi_four, MyParms.CART_NEW, "07-tab-cart"),
            Triple(R.id.navi_five, MyParms.SHOP_ADVERT, "08-tab-me")).forEach { (tab, action, name) ->
            tabs.findViewById<View>(tab).performClick()
            TestSupport.waitFor(action) { server.calls().contains(action) }
            Thread.sleep(300)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertEquals(tab, tabs.selectedItemId)
            TestSupport.screenshot(main, name)
        }
    }
}
