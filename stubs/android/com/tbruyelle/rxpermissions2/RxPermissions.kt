// Stand-in for RxPermissions 2 (com.github.tbruyelle:rxpermissions), which the Maven registry does not
// serve. request(...) answers, as an io.reactivex Observable from the served RxJava 2, whether every
// named permission is granted, read with ContextCompat.checkSelfPermission at subscription time; it
// shows no system permission dialog.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.fromCallable {
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }
}
