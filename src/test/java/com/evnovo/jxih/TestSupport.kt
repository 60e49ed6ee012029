package com.evnovo.jxih

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.evnovo.jxih.activity.common.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.wb.myapp.tools.HttpRequest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream

/** The stand-in server for this test sandbox, started once, and helpers to act as a user. */
object TestSupport {
    val server: StubServer by lazy {
        StubServer.verbose = false
        StubServer.start(0).also { HttpRequest.baseUrl = it.baseUrl() }
    }

    /** Runs the main looper until [done] holds: replies arrive on OkHttp threads. */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Starts an activity as Android would (created, started, resumed, visible). */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Starts the activity an intent names. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Starts the screen [from] started next, checking it is [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = awaitStarted(from, cls.simpleName)
        assertEquals(cls.name, intent.component!!.className)
        return open(intent)
    }

    /** Opens the screen [from] started for a result, lets [act] drive it, and hands its result back. */
    fun <T : Activity> forResult(from: Activity, cls: Class<T>, act: (T) -> Unit) {
        var started: ShadowActivity.IntentForResult? = null
        waitFor(cls.simpleName) { started = shadowOf(from).nextStartedActivityForResult; started != null }
        assertEquals(cls.name, started!!.intent.component!!.className)
        val child: T = open(started!!.intent)
        act(child)
        waitFor("${cls.simpleName} to finish") { child.isFinishing }
        shadowOf(from).receiveResult(started!!.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Waits for the next activity [from] starts and returns its intent. */
    fun awaitStarted(from: Activity, what: String = "the next screen"): Intent {
        var next: Intent? = null
        waitFor(what) { next = nextStarted(from); next != null }
        return next!!
    }

    /**
     * Logs in through LoginActivity as a user would: accepts the privacy dialog, asks for an SMS
     * code, types the code the server issued and taps login. Returns the intent for MainActivity.
     */
    fun login(phone: String): Intent {
        val login = launch(LoginActivity::class.java)
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agreeBtn)?.performClick()
        login.findViewById<CheckBox>(R.id.agreeCheck).isChecked = true
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        val before = server.lastSmsCode(phone)
        login.findViewById<Button>(R.id.tvGetCode).performClick()
        waitFor("the SMS code") { server.lastSmsCode(phone).let { it != null && it != before } }
        login.findViewById<EditText>(R.id.etCode).setText(server.lastSmsCode(phone))
        login.findViewById<Button>(R.id.loginBtn).performClick()
        return awaitStarted(login, "login")
    }

    /** Taps [v] as a user can: only when it is on screen. */
    fun tap(v: View) {
        assertTrue("a tapped view is not shown", v.isShown)
        v.performClick()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun clearToasts() = ShadowToast.reset()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Writes the activity's window as a PNG under target/screens/. */
    fun screenshot(activity: Activity, name: String): File {
        val root: View = activity.window.decorView
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screens.dir") ?: "target/screens").apply { mkdirs() }
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
