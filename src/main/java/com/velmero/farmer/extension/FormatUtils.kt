/*
 * String and Double helpers for checking and reformatting dates and rounding to two decimals. The
 * date helpers never throw: on bad input they return a status code or the original string.
 */
package com.velmero.farmer.extension

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The date after the first '-' has its dots removed and is compared as a yyyyMMdd integer with
 * today. It returns 1 if that date is today or later, 0 if it is earlier, and 2 if the string has
 * no '-' or cannot be parsed.
 */
fun String.isValidSignDate(): Int {
    var isValid = 0
    try {
        val signDateOld = this.split("-")
        var oldSignDateStr = signDateOld[1]
        oldSignDateStr = oldSignDateStr.replace(".", "")
        val now = Date()
        val newSignDate = SimpleDateFormat("yyyyMMdd")
        val newSignDateStr = newSignDate.format(now)
        isValid = if (Integer.parseInt(oldSignDateStr) >= Integer.parseInt(newSignDateStr)) {
            1
        } else {
            0
        }
    } catch (e: Exception) {
        e.printStackTrace()
        isValid = 2
    }
    return isValid

}

fun String.formate2YMD(): String {
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // parse reads only a leading yyyy-MM-dd, so trailing time text is dropped.
        return sdf.format(sdf.parse(this))
    } catch (ignored: Exception) {
    }
    return this
}

fun String.formate2YMDHMS(): String {
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sdf.parse(this))
    } catch (ignored: Exception) {
    }
    return this
}

fun Double.keepDouble2Dot(): Double {
    // valueOf rounds the decimal text of the double, so 2.345 becomes 2.35 rather than 2.34.
    return BigDecimal.valueOf(this).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
}
