// Stand-in for Luban's OnCompressListener (top.zibin:Luban), which the Maven registry does not serve.
// Luban calls it on the main thread: onStart before a file is compressed, then onSuccess with the
// compressed file or onError with the failure.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
