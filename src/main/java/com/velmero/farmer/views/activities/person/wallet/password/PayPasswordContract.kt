/*
 * View and presenter contract for the pay-password screen: the view supplies the field text and
 * the set-or-change mode, and the presenter submits.
 */
package com.velmero.farmer.views.activities.person.wallet.password

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface PayPasswordContract{
    interface View: MvpView {
        fun changeSuccess()
        fun hasSetPwd():Boolean
        fun getOldPwd(): String?
        fun getNewPwd(): String?
        fun getConfirmPwd(): String?
    }
    interface Present:MvpPresenter<View> {
        fun doChangePwd()
    }
}
