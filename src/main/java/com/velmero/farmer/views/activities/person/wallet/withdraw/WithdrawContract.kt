/*
 * Pairs a presenter and view for a withdrawal screen: the view hands the entered amount and
 * password text to the presenter, and the presenter sends back card, password-state and error
 * results through view callbacks.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw

import com.velmero.farmer.data.model.BankCardListResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface WithdrawContract {

    interface Present : MvpPresenter<View> {

        fun checkPayPassword()

        fun deleteBankCard()

        fun applyWithdraw()

        fun queryBankCardList()

    }

    interface View : MvpView {

        fun getMoney(): String?

        fun getPayPwd(): String?

        fun showDialog()

        fun refreshBankCard(type: Int, bank: BankCardListResponse.Bank?)

        fun deleteBankSuccess()

        fun showPayPasswordType(isSetPwd: Boolean)

        fun showPwdError(msg: String?)

    }

}
