/*
 * Withdrawal screen. Each onResume asks the presenter for the pay password state;
 * showPayPasswordType stores it and loads the bank card list, which refreshBankCard shows either
 * as the bound card or as a link to bind one. Withdrawing and deleting the card both go through
 * askWithPwd, which first runs the request with no password. When the presenter answers through
 * showPwdError, a dialog collects the password and runs the same request again, with getPayPwd now
 * returning it.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw

import android.content.Intent
import android.view.View
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.BankCardListResponse
import com.velmero.farmer.views.activities.person.wallet.withdraw.bank.BindBankActivity
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_withdraw_layout.*

class WithdrawActivity : BackBaseActivity<WithdrawContract.View, WithDrawPresenter>(), WithdrawContract.View {

    // Stays false until showPayPasswordType first answers, and while it is false showPwdError
    // opens the set-password screen instead of asking.
    private var isSetPwd = false
    private var mPayPwd: String? = null
    // the request that asked for the pay password, run again once it is entered
    private var mPwdAction: (() -> Unit)? = null

    override fun initData() {
        super.initData()
        setTitleAndColor("提现")
        withdraw_btn?.setOnClickListener { askWithPwd { presenter?.applyWithdraw() } }
        withdraw_card_delete?.setOnClickListener { askWithPwd { presenter?.deleteBankCard() } }
        withdraw_bind_txt?.setOnClickListener { startActivity(Intent(this, BindBankActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the password state and the card list refresh
        // after a card is bound or a password is set on another screen.
        presenter?.checkPayPassword()
    }

    private fun askWithPwd(action: () -> Unit) {
        // Cleared on every tap, so a password typed for an earlier request is never sent with a
        // new one.
        mPayPwd = null
        mPwdAction = action
        action()
    }

    override fun getLayoutID(): Int = R.layout.activity_withdraw_layout

    override fun getChildPresent(): WithDrawPresenter =
            WithDrawPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun getMoney(): String? = withdraw_money_edit?.text?.toString()

    override fun getPayPwd(): String? = mPayPwd

    override fun showDialog() {
        withdraw_money_edit?.setText("")
        showToast("提现申请已提交")
    }

    override fun refreshBankCard(type: Int, bank: BankCardListResponse.Bank?) {
        // Type 0 shows the card row and hides the bind link, and any other type does the reverse.
        // A null bank clears the name and number.
        withdraw_card_layout?.visibility = if (type == 0) View.VISIBLE else View.GONE
        withdraw_bind_txt?.visibility = if (type == 0) View.GONE else View.VISIBLE
        withdraw_card_name?.text = bank?.realName
        withdraw_card_no?.text = bank?.bankCardNo
    }

    override fun deleteBankSuccess() {
        showToast("银行卡已删除")
        presenter?.queryBankCardList()
    }

    // the card list loads once the pay password state is known
    override fun showPayPasswordType(isSetPwd: Boolean) {
        this.isSetPwd = isSetPwd
        presenter?.queryBankCardList()
    }

    /** The pay password is missing: asks for it (or, with none set yet, opens the screen that sets it). */
    override fun showPwdError(msg: String?) {
        if (!isSetPwd) {
            Router.Navigator.toPayPassword(this, null)
            return
        }
        val builder = CustomDialogFragment.Builder()
        val dialog = builder.create()
        builder.setTitle(msg ?: "").setShowEditText().setNegativeButton("取消")
                .setPositiveButton("确定") {
                    mPayPwd = dialog.editText
                    mPwdAction?.invoke()
                }
        dialog.show(supportFragmentManager, "pay_pwd")
    }
}
