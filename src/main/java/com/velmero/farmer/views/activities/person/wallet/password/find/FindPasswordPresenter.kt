/*
 * Drives password recovery through two separate requests. sendCode asks the repository for a
 * verification code using the view's secret. doChangePwd validates the form and submits the reset
 * with the view's token. Both send successes to checkCode and failures to showDefaultError, and
 * dealResult tells them apart only by response type.
 */
package com.velmero.farmer.views.activities.person.wallet.password.find

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CodeResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class FindPasswordPresenter(repository: AppRepository,
                            main: Scheduler,
                            io: Scheduler) :
        BasePresenter<FindPasswordContract.View>(repository, main, io),
        FindPasswordContract.Present {

    override fun doChangePwd() {
        val code = mvpView?.getCode()
        // isNullOrEmpty smart-casts code to String here, which lets it go into the String map
        // below without another null check.
        if (code.isNullOrEmpty()) {
            mvpView?.showToast("请输入验证码")
            return
        }
        val newPwd = mvpView?.getNewPwd()
        if (newPwd.isNullOrEmpty()) {
            mvpView?.showToast("请输入新密码")
            return
        }
        // Checks stop at the first failure, so only one toast shows; a five-character new password
        // is rejected here before the confirmation field is even read.
        if (newPwd.length < 6) {
            mvpView?.showToast("输入密码不能小于6位")
            return
        }

        val confirmPwd = mvpView?.getConfirmPwd()
        if (confirmPwd.isNullOrEmpty()) {
            mvpView?.showToast("请再次输入新密码")
            return
        }

        if (newPwd != confirmPwd) {
            mvpView?.showToast("两次密码输入不一致，请重新输入")
            return
        }


        val params = HashMap<String, String>()
        params["VerificationCode"] = code
        params["NewPwd"] = newPwd
        params["CustomerType"] = "1"

        mvpView?.showLoading()
        addDisposable(repository.reSetPwd(mvpView?.getToken(), params)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }) {
                    showDefaultError()
                })
    }

    override fun sendCode() {
        mvpView?.showLoading()
        addDisposable(repository.sendCode(mvpView?.getSecret(), "2")
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }) {
                    showDefaultError()
                })
    }

    override fun dealResult(response: BaseResponse<*>) {
        // A CodeResponse means the code was sent; any other response type is reported as a
        // completed password change.
        if (response is CodeResponse) {
            mvpView?.sendCodeSuccess()
        } else {
            mvpView?.changeSuccess()
        }
    }
}
