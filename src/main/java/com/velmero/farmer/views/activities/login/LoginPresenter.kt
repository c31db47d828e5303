/*
 * Runs phone login in steps: sendCode asks for a code and learns whether the phone is new, login
 * sends phone and code, and a token reply triggers loginSuccess and then a user-info request. All
 * replies arrive in dealResult and are told apart by response type. isNew links the steps, so a
 * new user must tick the agreement before logging in.
 */
package com.velmero.farmer.views.activities.login

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CodeResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class LoginPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<LoginContract.View>(repository, main, io), LoginContract.Present {
    // Set when the server says the phone has no account yet: the agreement must be ticked.
    private var isNew = false

    override fun sendCode() {
        // Only the plain phone is checked for blank; the request itself sends the encrypted form
        // from getSecret.
        if (view?.getPhone().isNullOrBlank()) {
            view?.showError(Constants.Err.PHONE_NULL)
            return
        }
        view?.showLoading()
        addDisposable(repository.sendCode(view?.getSecret(), "1").observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun login() {
        val phone = view?.getPhone()
        val code = view?.getCode()
        when {
            phone.isNullOrBlank() -> view?.showError(Constants.Err.PHONE_NULL)
            code.isNullOrBlank() -> view?.showError(Constants.Err.VERIFY_CODE_NULL)
            // isNew stays false until a code reply says otherwise, so logging in without first
            // sending a code skips this check.
            isNew && view?.getAgreeType() != 1 -> view?.showError("请先阅读并同意《用户注册协议》")
            else -> {
                view?.showLoading()
                addDisposable(repository.login(phone, code).observeOn(mainScheduler).subscribeOn(ioScheduler)
                        .subscribe({ checkCode(it) }, { showDefaultError() }))
            }
        }
    }

    private fun getUserInfo(token: String) {
        view?.showLoading()
        // The token is sent with a Bearer prefix here.
        addDisposable(repository.getUserInfo("Bearer $token").observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        when (response) {
            is CodeResponse -> {
                isNew = response.data ?: false
                view?.sendCodeSuccess(isNew)
            }
            is UserResponse -> view?.showUserInfo(response.data)
            else -> {
                // Any reply that is neither a code nor a user reply is taken as the login reply,
                // with the token as its data; a null or blank token shows LOGIN_FAIL.
                val token = response.data as String?
                if (token.isNullOrBlank()) {
                    view?.showError(Constants.Err.LOGIN_FAIL)
                } else {
                    view?.loginSuccess(token)
                    getUserInfo(token)
                }
            }
        }
    }
}
