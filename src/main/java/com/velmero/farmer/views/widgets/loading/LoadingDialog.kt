/*
 * Shows only a ProgressBar. Touches outside do not close it, but the default cancelable setting
 * still lets Back dismiss it.
 */
package com.velmero.farmer.views.widgets.loading

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import com.velmero.farmer.R

/**
 * A spinner shown while a request runs.
 */
class LoadingDialog(context: Context?) : Dialog(context, R.style.custom_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
