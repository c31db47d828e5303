/*
 * Loads the order list for the fragment's order type and sends a shipment confirmation for the
 * order the view last selected. Both calls pass the view's token to the repository. A result
 * handled by dealOtherResult tells the view to reload.
 */
package com.velmero.farmer.views.fragments.order

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.OrderListResponse
import com.velmero.farmer.views.base.BaseRecyclerPresent
import io.reactivex.Observable
import io.reactivex.Scheduler
import java.util.HashMap

class OrderPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :BaseRecyclerPresent<OrderListResponse.OrderListInfo,OrderListResponse,OrderContract.View>(repository,main,io),OrderContract.Present{
    private var mType = 0

    /**
     * Adds OrderType to the request map before querying; with no view attached, the value is null.
     */
    override fun requestData(map: MutableMap<String, String?>): Observable<OrderListResponse>? {
        map["OrderType"] = view?.getOrderType()
        return repository.getOrderList(view?.getToken(),map)
    }

    override fun confirmSend() {
        val map = HashMap<String,String?>()
        map["OrderNo"] = view?.getOrderId()
        view?.showLoadingDialog()
        // Runs on the io scheduler and delivers on main; any error shows the default error. The
        // disposable is kept so it can be cleared with the others.
        val disposable = repository.confirmSend(view?.getToken(),map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ this.checkCode(it) }, { this.showDefaultError() })
        addDisposable(disposable)
    }

    /**
     * Any response routed here counts as success, and the view reloads its list.
     */
    override fun dealOtherResult(response: BaseResponse<*>) {
        view?.showSuccess()
    }
}
