/*
 * Download callbacks reporting progress as an Int, a possibly null result file, or failure.
 */
package com.evnovo.jxih.iml

import java.io.File

interface OnDownloadListener {
    fun onSuccess(file: File?)
    fun onProgress(progress: Int)
    fun onFail()
}
