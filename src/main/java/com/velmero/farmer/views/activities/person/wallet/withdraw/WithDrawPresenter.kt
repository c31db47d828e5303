/*
 * Runs the withdraw screen: it loads the bound bank card, checks whether a pay password is set,
 * submits withdrawals and deletes the card. Three flags and the cached card id carry state between
 * these calls and dealResult. A withdrawal is refused until a card list with a card has arrived.
 * One tried before the card id is known is replayed when the list comes in.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BankCardListResponse
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CheckPayPasswordResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class WithDrawPresenter(repository: AppRepository,
                        main: Scheduler,
                        io : Scheduler):BasePresenter<WithdrawContract.View>(repository,main,io),WithdrawContract.Present{

    /**
     * Set true when a delete succeeds and false when a withdraw succeeds, so dealResult can tell
     * which request produced a response that is neither a card list nor a pay-password check.
     */
    private var isCardDeleted = false
    /**
     * Marks a withdraw attempt made before the card id was known; the next non-empty card list
     * re-runs applyWithdraw once.
     */
    private var isWithdrawPending = false
    /**
     * True only while the latest card list held at least one card; applyWithdraw refuses to run
     * while it is false.
     */
    private var isBindCard = false

    /**
     * Id of the first card in the last non-empty list, sent by both the withdraw and the delete
     * requests.
     */
    private var mBankCardId:String? = null

    /**
     * Asks whether a pay password is set; the answer arrives as a CheckPayPasswordResponse.
     */
    override fun checkPayPassword() {
        addDisposable(repository.checkPayPassword(mvpView?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                },{
                    showDefaultError()
                }))
    }

    override fun applyWithdraw() {
        val money = mvpView?.getMoney()
        if (money.isNullOrBlank()){
            mvpView?.showToast("请输入提现金额")
            return
        }

        // Amount, bound card and card id are checked before the pay password is read, so a missing
        // id defers the request without any toast.
        if (!isBindCard){
            mvpView?.showToast("请先绑定银行卡")
            return
        }

        var bankCardId = mBankCardId

        if (bankCardId.isNullOrBlank()){
            // retried from dealResult once a bank card list with a card arrives
            isWithdrawPending = true
            return
        }
        val payPwd = mvpView?.getPayPwd()
        if (payPwd.isNullOrEmpty()) {
            mvpView?.showPwdError("请先输入密码")
            return
        }

        val hashMap = HashMap<String,String>()
        hashMap["money"] = money
        hashMap["bankCardId"] = bankCardId
        hashMap["payPwd"] = payPwd

        mvpView?.showLoading()
        // subscribeOn moves the upstream request onto the io scheduler whatever its position,
        // while observeOn, placed first, delivers the result on the main scheduler.
        addDisposable(repository.applyWithdraw(mvpView?.getToken(), hashMap)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    // Cleared before checkCode so that this response cannot take the delete branch
                    // in dealResult.
                    isCardDeleted = false
                    checkCode(it)
                }, {
                    showDefaultError()
                }))

    }

    override fun queryBankCardList() {
        mvpView?.showLoading()
        addDisposable(repository.getBankCardList(mvpView?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                }))
    }

    override fun deleteBankCard() {
        val bankCardId = mBankCardId
        if (bankCardId.isNullOrBlank()) {
            mvpView?.showToast("未获取到银行卡信息")
            return
        }
        val payPwd = mvpView?.getPayPwd()
        if (payPwd.isNullOrEmpty()) {
            mvpView?.showPwdError("请先输入密码")
            return
        }
        val hashMap = HashMap<String, String>()
        hashMap["Id"] = bankCardId
        hashMap["PayPwd"] = payPwd
        mvpView?.showLoading()
        addDisposable(repository.deleteBankCard(mvpView?.getToken(), hashMap)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    // Set before checkCode so that if dealResult reaches its else branch, it
                    // reports a deletion.
                    isCardDeleted = true
                    checkCode(it)
                }, {
                    showDefaultError()
                }))

    }


    override fun dealResult(response: BaseResponse<*>) {
        // The base handling runs before the screen-specific branches below.
        super.dealResult(response)
        when (response) {
            is BankCardListResponse -> {
                // An empty or missing list marks no card bound and refreshes the view with state 1
                // and no card; otherwise only the first card is used, with state 0.
                if (response.data?.list.isNullOrEmpty()) {
                    isBindCard = false
                    mvpView?.refreshBankCard(1, null)
                } else {
                    isBindCard = true
                    mBankCardId = response.data?.list?.get(0)?.id.toString()
                    mvpView?.refreshBankCard(0, response.data?.list?.get(0))
                    // The flag is cleared before calling applyWithdraw, so a missing id cannot
                    // loop back here.
                    if (isWithdrawPending) {
                        isWithdrawPending = false
                        applyWithdraw()
                    }
                }
            }

            is CheckPayPasswordResponse -> {
                // Missing data or a missing flag counts as no password set.
                mvpView?.showPayPasswordType(response.data?.isPassword ?: false)
            }

            else -> {
                // After a delete, both flags are reset and the view is told; any other response
                // opens the dialog.
                if (isCardDeleted) {
                    isCardDeleted = false
                    isBindCard = false
                    mvpView?.deleteBankSuccess()
                } else {
                    mvpView?.showDialog()
                }
            }
        }
    }

}
