/*
 * Presenter that passes the repository and both schedulers to BasePresenter and implements the
 * contract, adding no behaviour of its own.
 */
package com.velmero.farmer.views.activities.person.store.add

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class AddGoodsPresent(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
): BasePresenter<AddGoodsContract.View>(repository, main, io),AddGoodsContract.Present {
}
