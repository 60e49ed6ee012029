package com.evnovo.jxih

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.wb.myapp.tools.HttpRequest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
