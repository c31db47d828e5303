/*
 * Checks the address taken from the view and sends it, with the view's token, through the
 * repository on the io scheduler. The response is handled on the main scheduler and passed to
 * checkCode. dealResult only calls showSuccess when the response is a UserResponse.
 */
package com.velmero.farmer.views.activities.person.address

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class AddressPresenter(repository: AppRepository,
                       main: Scheduler,
                       io: Scheduler)
    : BasePresenter<AddressContract.View>(repository,
        main,
        io),
        AddressContract.Present {

    override fun changeAddress() {
        val address = view?.getAddress()
        // A null or whitespace-only address stops here with an error message, before the loading
        // dialog or any request.
        if (address.isNullOrBlank()) {
            view?.showError("请先填写默认地址");
            return
        }
        view?.showLoadingDialog();
        // Any failure goes to showDefaultError, and the throwable itself is not inspected.
        val disposable = repository.changeAddress(view?.getToken(), address)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ baseResponse ->
                    checkCode(baseResponse)
                },
                        { throwable ->
                            showDefaultError()
                        });
        addDisposable(disposable);
    }

    override fun dealResult(response: BaseResponse<*>) {
        // Any other response type is ignored, so the view stays in edit mode.
        when (response) {
            is UserResponse -> {
                view?.showSuccess()
            }
        }
    }
}
