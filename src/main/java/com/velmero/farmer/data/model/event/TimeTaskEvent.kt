package com.velmero.farmer.data.model.event

import android.os.CountDownTimer

/**
 * A running countdown, posted on each tick; type tells whose countdown it is.
 */
class TimeTaskEvent {
    /**
     * timer is carried along so a receiver can cancel the countdown that posted it.
     */
    var type: String? = null
    var count: Long = 0
    var timer: CountDownTimer? = null
}
