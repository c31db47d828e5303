/*
 * Factory that builds a StringPreference from a context, key name and default value.
 */
package com.velmero.farmer.extension

import android.content.Context

object PreferenceDelegates {
    fun stringPreference(context: Context, name: String, defaultValue: String): StringPreference {
        return StringPreference(context, name, defaultValue)
    }
}
