/*
 * Reports the active connection as a small code read from the system connectivity service.
 */
package com.velmero.farmer.storage

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {
    /** 0 no network, 1 wifi, 2 any other network. */
    fun getNetworkType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return when {
            // A null context, a missing manager or no active network all end here as 0, and so
            // does a network that exists but is not connected.
            info == null || !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI -> 1
            else -> 2
        }
    }
}
