/*
 * Wraps one private SharedPreferences file as a process-wide key-value store for strings,
 * booleans, ints and longs, keyed by the constants below. The file is opened once, when the object
 * is first used, and every write goes through apply, which returns before the change reaches disk.
 */
package com.velmero.farmer.utils

import android.content.Context
import android.content.SharedPreferences
import com.velmero.farmer.application.MyApplication

object SPUtils {
    private var sharedPreferences: SharedPreferences? = null
    private val APP_NAME = "com.velmero.farmer"

    const val TOKEN = "token"
    const val REFRESH_TOKEN = "refresh_token"
    const val PHONE = "phone"
    const val NAME = "name"
    const val USER_ID = "user_id"
    const val QRCODE = "qr_code"
    const val ADDRESS = "address"
    const val NEED_UPDATE = "need_update"
    const val SELECT_NEXT_UPDATE = "next_update"
    const val LAST_VERSION = "last_version"
    const val HAS_FIRST_RUN = "has_first_run"
    const val STORE_NAME = "StoreName"
    const val REAL_NAME = "real_name"
    const val AUTH_STATE = "auth_state"

    init {
        // The !! means that first touching SPUtils before MyApplication.instance is set throws
        // NullPointerException, and the object fails to initialize.
        sharedPreferences =
            MyApplication.instance!!.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE)
    }

    fun getValue(key: String): String? {
        // A missing key yields an empty string, so callers cannot tell an absent key from a stored
        // empty one without calling contains.
        return sharedPreferences?.getString(key, "")
    }

    fun getBoolValue(key: String): Boolean? {
        return sharedPreferences?.getBoolean(key, false)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return sharedPreferences?.getBoolean(key, defaultValue)
    }

    fun getLong(key: String): Long? {
        return sharedPreferences?.getLong(key, 0)
    }

    fun getIntValue(key: String): Int? {
        return sharedPreferences?.getInt(key, 0)
    }

    fun getIntValue(key: String, deft: Int): Int? {
        return sharedPreferences?.getInt(key, deft)
    }

    /**
     * A null value is stored as false, so the key then exists instead of being removed.
     */
    fun setValue(key: String, value: Boolean?) {
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(key, value ?: false)
        editor?.apply()
    }

    fun setValue(key: String, value: String) {
        val editor = sharedPreferences?.edit()
        editor?.putString(key, value)
        editor?.apply()
    }

    fun setValue(key: String, value: Int) {
        val editor = sharedPreferences?.edit()
        editor?.putInt(key, value)
        editor?.apply()
    }

    fun setValue(key: String, value: Long) {
        val editor = sharedPreferences?.edit()
        editor?.putLong(key, value)
        editor?.apply()
    }

    fun remove(key: String) {
        val editor = sharedPreferences?.edit()
        editor?.remove(key)
        editor?.apply()
    }

    /**
     * Removes every key in this file, including TOKEN, REFRESH_TOKEN and HAS_FIRST_RUN.
     */
    fun clear() {
        val editor = sharedPreferences?.edit()
        editor?.clear()
        editor?.apply()
    }

    /**
     * As an operator, this lets callers write key in SPUtils.
     */
    operator fun contains(key: String): Boolean {
        return sharedPreferences?.contains(key) ?: false
    }
}
