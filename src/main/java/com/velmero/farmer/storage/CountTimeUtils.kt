/*
 * Runs named countdown timers that report each remaining second through EventBus, with at most one
 * timer per event type at a time. The shared companion maps hold the running events and their
 * optional code tokens, keyed by event.type. startNormalCountDownTime fills the maps, and the
 * timer's onFinish or the remove functions empty them again.
 */
package com.velmero.farmer.storage

import android.os.CountDownTimer
import com.velmero.farmer.data.model.event.TimeTaskEvent
import org.greenrobot.eventbus.EventBus

class CountTimeUtils {
    //用于记录多个倒计时
    companion object {
        private val TAG = "CountTimeUtils"
        /**
         * Both maps are shared by every instance. codeTokens holds an entry only for timers
         * started with a non-blank token.
         */
        var times = HashMap<String?, TimeTaskEvent>()  //1K A  2K B  3K C
        var codeTokens = HashMap<String?, String?>()   //1K a   2K b

        //删除倒计时
        fun remove(key: String) {
            times[key]?.timer?.cancel()
            times.remove(key)
            codeTokens.remove(key)
        }

        //删除多组倒计时
        @JvmStatic
        fun remove(keys: Array<String>) {
            // An empty array does nothing.
            if (keys.size > 0) {
                for (key in keys) {
                    times[key]?.timer?.cancel()
                    times.remove(key)
                    codeTokens.remove(key)
                }
            }

        }

        //删除全部倒计时
        fun removeAll() {
            for (key in times.keys) {
                // Cancelled timers do not call onFinish, so listeners never get a final post with
                // count 0 for these keys.
                times[key]?.timer?.cancel()
            }
            times.clear()
            codeTokens.clear()
        }
    }

    //开始倒计时
    fun startNormalCountDownTime(time: Long, event: TimeTaskEvent, codeToken: String?) {
        // A second start for a type that is still running is ignored, even if it has a different
        // time or token.
        if (times.containsKey(event.type)) {
            return
        }
        times.put(event.type, event)
        if (!codeToken.isNullOrBlank()) {
            codeTokens.put(event.type, codeToken)
        }
        // time is in seconds. For example, time 60 gives 60000 ms with 1000 ms ticks, and a tick
        // at 59400 ms left posts count 59 through integer division.
        val timer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                event.count = millisUntilFinished / 1000
                EventBus.getDefault().post(event)
                LogUtils.d(TAG, "onTick  " + millisUntilFinished / 1000)
            }

            // Posts count 0 and then frees the type so it can be started again.
            override fun onFinish() {
                event.count = 0
                EventBus.getDefault().post(event)
                times.remove(event.type)
                codeTokens.remove(event.type)
                LogUtils.d(TAG, "onFinish -- 倒计时结束")
            }
        }
        timer.start()
        event.timer = timer
    }
}
