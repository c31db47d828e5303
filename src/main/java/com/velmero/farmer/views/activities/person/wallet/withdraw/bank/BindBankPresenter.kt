/*
 * Validates the card-binding form read from the view, then submits it with the view's token
 * through the repository on the io scheduler, observing results on the main scheduler. Both
 * requests hand their response to checkCode, and dealResult tells the two response kinds apart by
 * type. Each subscription is registered with addDisposable.
 */
package com.velmero.farmer.views.activities.person.wallet.withdraw.bank

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CheckPayPasswordResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import java.util.HashMap

class BindBankPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BasePresenter<BindBankContract.View>(repository, main, io), BindBankContract.Present {

    /**
     * Fields are checked in order: name, ID, card, phone, then password. The first failure shows
     * its message and returns, so no request is sent.
     */
    override fun bindCard() {
        var realName = view?.getRealName()
        if (realName.isNullOrBlank()) {
            view?.showError("请输入正确的姓名")
            return
        }
        var idCard = view?.getIDCard()
        if (idCard.isNullOrBlank()) {
            view?.showError("请输入正确的身份证号")
            return
        }
        var bankCard = view?.getBankCard()
        if (bankCard.isNullOrBlank()) {
            view?.showError("请输入正确的卡号")
            return
        }
        var phone = view?.getPhone()
        if (phone.isNullOrBlank()) {
            view?.showError("请输入正确的手机号")
            return
        }
        val payPwd = view?.getPayPwd()
        // Only null or empty is rejected here, so a password made only of spaces passes, and this
        // check reports through a toast instead of showError.
        if (payPwd.isNullOrEmpty()) {
            view?.showToast("请先输入密码")
            return
        }
        // The earlier null-or-blank checks smart-cast these nullable locals, letting them be put
        // as non-null strings.
        val params = HashMap<String, String>().apply {
            put("RealName", realName)
            put("NumberId", idCard)
            put("BankCardNo", bankCard)
            put("Phone", phone)
            put("PayPwd", payPwd)
        }
        view?.showLoading()
        val addDisposable =
            repository.addBankCard(view?.getToken(), params)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe(
                        Consumer {
                            checkCode(it)
                        },
                        Consumer {
                            showDefaultError()
                        }
                    )
        addDisposable(addDisposable)
    }

    /**
     * Runs without any form validation. The result comes back through checkCode, like the bind
     * request.
     */
    override fun checkPayPassword() {
        val checkDisposable =
            repository.checkPayPassword(view?.getToken())
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe(
                        Consumer {
                            checkCode(it)
                        },
                        Consumer {
                            showDefaultError()
                        }
                    )
        addDisposable(checkDisposable)

    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is CheckPayPasswordResponse) {
            // A missing data object or isPassword value counts as false.
            view?.showPayPasswordType(response.data?.isPassword ?: false)
        } else {
            // Any response that is not a CheckPayPasswordResponse, such as the add-card result, is
            // taken as bind success.
            view?.showSuccess()
        }
    }
}
