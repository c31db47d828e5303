/*
 * Runs both wallet requests on the IO scheduler and observes them on the main scheduler. Each
 * response goes to checkCode, and each subscription is kept through addDisposable.
 */
package com.velmero.farmer.views.activities.person.wallet

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CheckPayPasswordResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class WalletPresenter(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
): BasePresenter<WalletContract.View>(repository, main, io),WalletContract.Present {
    override fun checkPayPassword() {
        // Only the pay-password check shows the loading dialog. The user-info refresh on each
        // resume runs without it.
        view?.showLoadingDialog()
        // If the view is null, the token argument is null.
        val checkPayPasById = repository.checkPayPassword(view?.getToken())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe (
                {checkCode(it)}
            ) {showDefaultError()}

        addDisposable(checkPayPasById)
    }

    override fun getUserInfo() {
        val getUserInfo = repository.getUserInfo(view?.getToken())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe (
                {checkCode(it)}
            ) {showDefaultError()}

        addDisposable(getUserInfo)
    }

    /**
     * Both requests feed the same handler, so the response's runtime type picks the view callback.
     */
    override fun dealResult(response: BaseResponse<*>) {
        if (response is UserResponse){
            view?.showUserInfo(response.data)
        }else if (response is CheckPayPasswordResponse){
            // Missing data or a missing flag counts as not set; for example, null data gives
            // showPayPasswordType(false).
            view?.showPayPasswordType(response.data?.isPassword ?: false)
        }
    }
}
