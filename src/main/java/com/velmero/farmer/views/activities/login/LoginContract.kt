/*
 * Contract for phone login by verification code: the view supplies phone, code, encrypted phone
 * and agreement state and is told when the code is sent, login succeeds and the user info arrives.
 */
package com.velmero.farmer.views.activities.login

import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface LoginContract {
    interface View : MvpView {
        fun getPhone(): String?
        fun getCode(): String?
        /** The phone RSA-encrypted with the server's public key. */
        fun getSecret(): String?
        /** 1 when the agreement is ticked. */
        fun getAgreeType(): Int
        fun sendCodeSuccess(isNew: Boolean)
        fun loginSuccess(token: String)
        fun showUserInfo(userInfo: UserResponse.UserInfo?)
    }

    interface Present : MvpPresenter<View> {
        fun sendCode()
        fun login()
    }
}
