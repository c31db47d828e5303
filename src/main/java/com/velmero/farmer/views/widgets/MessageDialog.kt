/*
 * The message sits in a centred TextView with white text on the toast background and pixel
 * padding. show() posts a dismissal 1.5 s later on the window's view, and the isShowing check
 * skips a dialog that has already closed by then.
 */
package com.velmero.farmer.views.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.velmero.farmer.R

/**
 * A short message in a small dialog that closes by itself.
 */
class MessageDialog(context: Context?, private val message: String) : Dialog(context, R.style.custom_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(context)
        text.text = message
        text.gravity = Gravity.CENTER
        text.setTextColor(context.resources.getColor(R.color.white))
        text.setBackgroundResource(R.drawable.toast_bg)
        text.setPadding(40, 24, 40, 24)
        setContentView(text)
    }

    override fun show() {
        super.show()
        window?.decorView?.postDelayed({ if (isShowing) dismiss() }, 1500)
    }
}
