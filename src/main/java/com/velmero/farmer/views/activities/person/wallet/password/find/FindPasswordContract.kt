/*
 * Defines the find-password screen contract: the view supplies the secret, the code and both
 * password fields and receives success callbacks, while the presenter sends the code and submits
 * the change.
 */
package com.velmero.farmer.views.activities.person.wallet.password.find

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface FindPasswordContract {
    interface View : MvpView {
        fun sendCodeSuccess()
        fun changeSuccess()
        fun getSecret(): String?
        fun getCode(): String?
        fun getNewPwd(): String?
        fun getConfirmPwd(): String?
    }

    interface Present : MvpPresenter<View> {
        fun sendCode()
        fun doChangePwd()
    }
}
