/*
 * Submits a shipment confirmation: confirmSend reads the tracking number and order id from the
 * view and sends them with the view's token. The request runs on the io scheduler, and its result
 * is handled on the main scheduler.
 */
package com.velmero.farmer.views.activities.order.send

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.HashMap

/**
 * 确认发货
 */
class ConfirmSendProductPresenter(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler
) : BasePresenter<ConfirmSendProductContract.View>(repository, main, io),
        ConfirmSendProductContract.Present {

    override fun confirmSend() {
        // Only the tracking number is checked; a null or empty order id is still sent.
        if (view?.getNum().isNullOrEmpty()) {
            view?.showToast("为获取到快递单号")
        } else {
            val map: MutableMap<String, String?> = HashMap()
            // Request keys are "ExpressNo" for the tracking number and "OrderNo" for the order id.
            map["ExpressNo"] = view?.getNum()
            map["OrderNo"] = view?.getOrderId()
            view?.showLoadingDialog()
            val subscribe = repository.confirmSend(view?.getToken(), map)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        checkCode(it)
                    },{
                        // Any stream error, network failure included, shows the default error
                        // instead of a result.
                        showDefaultError()
                    })
            addDisposable(subscribe)
        }


    }

    /**
     * Reads nothing from the response and only tells the view the shipment succeeded.
     */
    override fun dealResult(response: BaseResponse<*>) {
        view?.showSuccess()
    }

}
