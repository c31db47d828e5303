/*
 * Pairs a presenter and view for binding a bank card: the view supplies identity, phone, card and
 * password text as nullable strings, and the presenter answers with password state or success.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw.bank

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface BindBankContract {

    interface View : MvpView {

        fun getRealName(): String?

        fun getIDCard(): String?
        
        fun getPhone(): String?

        fun getBankCard(): String?

        fun getPayPwd(): String?

        fun showPayPasswordType(isSetPwd: Boolean)

        fun showSuccess()
    }

    interface Present : MvpPresenter<View> {

        fun bindCard()

        fun checkPayPassword()
    }
}
