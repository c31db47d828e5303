/*
 * Paged list presenter that keeps the current page, asks the subclass for one page through
 * requestData and hands the list to the view. onLoadData builds the page and pagesize arguments,
 * subscribes on the io scheduler and observes on main. checkCode then routes successes to
 * dealResult, which advances the page and calls showResult; non-list responses go to
 * dealOtherResult.
 */
package com.velmero.farmer.views.base

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseListResponse
import com.velmero.farmer.data.model.BaseResponse
import io.reactivex.Observable
import io.reactivex.Scheduler

abstract class BaseRecyclerPresent<A, B : BaseListResponse<A>, T : BaseRecyclerContract.View<A>>(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler)
    : BasePresenter<T>(repository, main, io), BaseRecyclerContract.Presenter<T> {
    abstract fun requestData(map: MutableMap<String, String?>): Observable<B>?

    private var page = 1
    private var pageSize = 10

    override fun onLoadData() {
        // load type 2 continues with the next page, anything else starts over
        if (view?.getLoadType() != 2) {
            page = 1
        }

        val args = HashMap<String, String?>()
        args["page"] = page.toString()
        args["pagesize"] = pageSize.toString()
        view?.showLoading()
        val disposable = requestData(args)
                ?.subscribeOn(ioScheduler)
                ?.observeOn(mainScheduler)
                ?.subscribe({ checkCode(it) }, { showDefaultError() })
        // requestData must return non-null here, otherwise !! throws.
        addDisposable(disposable!!)
    }

    override fun dealResult(response: BaseResponse<*>) {
        super.dealResult(response)
        if (response is BaseListResponse<*>) {
            // The page advances only when more data exists. For example, page 1 not at its end
            // becomes 2, so a following load with type 2 requests page 2.
            if (response.data != null && !response.data.isEnd) {
                page++
            }
            view?.showResult(response.data?.list as? MutableList<A>, response.data?.isEnd ?: true)
        } else {
            dealOtherResult(response)
        }
    }

    open fun dealOtherResult(response: BaseResponse<*>) {

    }

}
