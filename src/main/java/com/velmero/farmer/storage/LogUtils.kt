/*
 * Writes info and debug log lines, logging a null message as an empty string.
 */
package com.velmero.farmer.storage

import android.util.Log

object LogUtils {
    fun log(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "")
    }
}
