/*
 * Loads product pages for a list screen through the shared recycler presenter and delists a single
 * product. The token and product id are read from the attached view at call time. A delete runs on
 * the io scheduler and reports back on the main one. The reply is handed to checkCode, and
 * dealOtherResult tells the view the delete worked.
 */
package com.velmero.farmer.views.activities.count

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.views.base.BaseRecyclerPresent
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

class CountPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BaseRecyclerPresent<ProductListResponse.Product, ProductListResponse, CountContract.View>(repository, main, io),
        CountContract.Present {
    private var mType: Int = 0
    override fun requestData(map: MutableMap<String, String?>): Observable<ProductListResponse>? {
        return repository.getProductList(mView?.getToken(), map)
    }

    override fun delProduct() {
        mView?.showLoadingDialog()
        // A failed request shows the default error instead of reaching checkCode.
        val disposable: Disposable = repository.delProduct(mView?.getToken(), mView?.getProductId())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ it: BaseResponse<Any> ->
                    checkCode(it)
                }, { showDefaultError() })
        // Registered alongside the presenter's other subscriptions through addDisposable.
        addDisposable(disposable)
    }

    /**
     * A successful delist (any answer that is not a page) reloads the list.
     */
    override fun dealOtherResult(response: BaseResponse<*>) {
        mView?.delSuccess()
    }
}
