/*
 * Hides the soft keyboard from the given view's window, or from the activity's focused view when
 * no view is passed; without an activity nothing happens.
 */
package com.velmero.farmer.storage

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputUtils {
    fun hideKeyboard(view: View?, activity: Activity?) {
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow((view ?: activity?.currentFocus)?.windowToken, 0)
    }
}
