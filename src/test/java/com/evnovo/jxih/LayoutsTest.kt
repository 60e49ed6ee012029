/*
 * Inflates every XML file in src/main/res/layout into a throwaway FrameLayout parent under
 * AppTheme, finding each id by reflection on R.layout. It collects every failure and asserts once,
 * so one run lists all broken layouts with their innermost cause.
 */
package com.evnovo.jxih

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every layout of the app inflates under the app's theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // The path is relative to the test's working directory; if the directory is missing,
        // list() returns null and the !! throws.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failures = names.mapNotNull { name ->
            val id = R.layout::class.java.getField(name).getInt(null)
            try {
                // The parent supplies layout params while attachToRoot false keeps the view out of
                // it.
                inflater.inflate(id, FrameLayout(context), false)
                null
            } catch (e: Exception) {
                "$name: ${generateSequence<Throwable>(e) { it.cause }.last()}"
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
