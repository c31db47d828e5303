package com.velmero.farmer.data.model

/**
 * Every answer of the shop server: a status code (Constants.ResponseCode), a message and the data.
 */
open class BaseResponse<T> {
    /**
     * Each of these stays null when the answer leaves it out.
     */
    val status: String? = null
    val message: String? = null
    val data: T? = null
}
