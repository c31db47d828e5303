/*
 * Works as a Kotlin property delegate; a read returns defaultValue when nothing is stored under
 * name.
 */
package com.velmero.farmer.extension

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String kept in the app's shared preferences under name.
 */
class StringPreference(context: Context, private val name: String, private val defaultValue: String) : ReadWriteProperty<Any?, String> {
    /**
     * The file is named after the package, so every instance shares one file and is told apart
     * only by name.
     */
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = preferences.getString(name, defaultValue) ?: defaultValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = preferences.edit().putString(name, value).apply()
}
