/*
 * Looks up scanned products and places orders, merging every lookup into one cart grouped by shop.
 * Both requests pass their answer through checkCode to the shared dealResult. isOrder, set by
 * whichever request ran last, tells dealResult which kind of answer it has received.
 */
package com.velmero.farmer.views.activities.scan

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.ScanCartGroup
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class ScanPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<ScanContract.View>(repository, main, io), ScanContract.Present {
    // The cart the screen shows (its own list once shown); each scan adds to it.
    private val cart = ArrayList<MultiItemEntity>()
    private var isOrder = false

    override fun queryProduct() {
        isOrder = false
        view?.showLoading()
        addDisposable(repository.queryProduct(view?.getToken(), view?.getScanResult()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun placeOrder() {
        isOrder = true
        view?.showLoading()
        addDisposable(repository.placeOrder(view?.getToken(), view?.getJsonData()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    @Suppress("UNCHECKED_CAST")
    override fun dealResult(response: BaseResponse<*>) {
        if (isOrder) {
            view?.showPlaceOrderSuccess(response.data as List<String>?)
            return
        }
        // Null data merges nothing. A new shop group gets its products as subitems and joins the
        // cart; for a shop already shown, only products whose id it lacks are appended. Example: a
        // shop holds products 1 and 2, a scan returns 2 and 3, and only 3 is added.
        for (group in (response.data as List<ScanCartGroup>?).orEmpty()) {
            val shown = cart.filterIsInstance<ScanCartGroup>().find { it.shopId == group.shopId }
            if (shown == null) {
                group.setSubItems(group.products)
                cart.add(group)
            } else {
                group.products?.filter { p -> shown.subItems.none { it.id == p.id } }?.let { shown.subItems.addAll(it) }
            }
        }
        // The cart is never cleared here, so the empty state appears only while no group has been
        // merged.
        if (cart.isEmpty()) view?.refreshEmpty(true) else view?.showProductList(cart)
    }
}
