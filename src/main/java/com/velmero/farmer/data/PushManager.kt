package com.velmero.farmer.data

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * Registers this device with the push service under the user's phone.
 */
class PushManager private constructor() {
    /** type: what the alias names (2 the merchant's phone); enabled false sends nothing. */
    class Params {
        var type: Int = 0
        var phone: String? = null
        var enabled: Boolean = false
    }

    /**
     * Nothing is registered when params is disabled or the phone is null or empty. sequence comes
     * back in the push service's callback to match this call.
     */
    fun send(context: Context, sequence: Int, params: Params) {
        if (params.enabled && !params.phone.isNullOrEmpty()) {
            JPushInterface.setAlias(context, sequence, params.phone)
        }
    }

    companion object {
        /**
         * This one instance is created eagerly when the companion loads.
         */
        private val instance = PushManager()

        fun getInstance() = instance
    }
}
