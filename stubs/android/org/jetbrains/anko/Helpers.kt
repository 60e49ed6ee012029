// Stand-in for Anko Commons (org.jetbrains.anko:anko-commons), which the Maven registry does not serve.
// The app calls only Context.runOnUiThread { }: as in Anko, the block runs at once on the main thread,
// else it is posted to the main Looper, with the Context as its receiver.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}
