package com.velmero.farmer.extension

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * This rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
fun Context.dip2px(dpValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.getVersionName(): String {
    return packageManager.getPackageInfo(packageName, 0).versionName
}

@SuppressLint("WifiManagerLeak", "MissingPermission")
fun Context.getDevicesIMEI(): String {
    val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    try {
        val deviceId = tm.deviceId
        if (deviceId.isNullOrBlank()) {
            tm.deviceId
        }
    } catch (e: Throwable) {
    }

    // The device id is only read; the Wi-Fi MAC address without colons is returned, or the Android
    // id where Wi-Fi gives none or only the placeholder 02:00:00:00:00:00 that every device shows.
    val wm = getSystemService(Context.WIFI_SERVICE) as WifiManager
    val info = wm.connectionInfo
    val mac = info?.macAddress?.replace(":", "")
    return if (mac.isNullOrEmpty() || mac == "020000000000") Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty() else mac
}

fun Context.getVersionCode(): Int {
    return packageManager.getPackageInfo(packageName, 0).versionCode
}
