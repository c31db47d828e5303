/*
 * Bank card binding form: the presenter's bindCard reads the real name, ID card, phone, card
 * number and pay password through the getters. On opening, the pay password state is checked, and
 * showPayPasswordType sends the user to set a password when none exists. On success the screen
 * closes, and WithdrawActivity's onResume then reloads the card list.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw.bank

import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bind_bank_layout.*

class BindBankActivity : BackBaseActivity<BindBankContract.View, BindBankPresenter>(), BindBankContract.View {

    override fun initData() {
        super.initData()
        setTitleAndColor("绑定银行卡")
        bind_btn?.setOnClickListener { presenter?.bindCard() }
        presenter?.checkPayPassword()
    }

    override fun getLayoutID(): Int = R.layout.activity_bind_bank_layout

    override fun getChildPresent(): BindBankPresenter =
            BindBankPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun getRealName(): String? = bind_name_edit?.text?.toString()

    override fun getIDCard(): String? = bind_id_edit?.text?.toString()

    override fun getPhone(): String? = bind_phone_edit?.text?.toString()

    override fun getBankCard(): String? = bind_card_edit?.text?.toString()

    override fun getPayPwd(): String? = bind_pwd_edit?.text?.toString()

    /** Binding asks for the pay password: with none set yet, the screen that sets it opens first. */
    override fun showPayPasswordType(isSetPwd: Boolean) {
        // When a password is already set nothing happens here, and the form's own pay password
        // field is used.
        if (!isSetPwd) Router.Navigator.toPayPassword(this, null)
    }

    override fun showSuccess() {
        showToast("绑定成功")
        finish()
    }
}
