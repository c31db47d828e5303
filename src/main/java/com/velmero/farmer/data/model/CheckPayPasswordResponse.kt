/*
 * An answer whose data holds isPassword, which defaults to false.
 */
package com.velmero.farmer.data.model

class CheckPayPasswordResponse : BaseResponse<CheckPayPasswordResponse.PayPassword>() {
    class PayPassword(val isPassword: Boolean = false)
}
