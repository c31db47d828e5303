/*
 * Supplies the base recycler presenter with the one request it needs, which fetches logistics data
 * from the app repository.
 */
package com.velmero.farmer.views.activities.logistics

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.LogisticsResponse
import com.velmero.farmer.views.base.BaseRecyclerPresent
import io.reactivex.Observable
import io.reactivex.Scheduler

class LogisticsPresenter(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler
) : BaseRecyclerPresent<LogisticsResponse.LogisticsInfo, LogisticsResponse, LogisticsContract.View>(repository, main, io),
        LogisticsContract.Present{
    private var mType: Int = 0
    /**
     * Passes the caller's map on unchanged to repository.getLogistics and returns that Observable
     * as is, applying no schedulers here. The map's values may be null.
     */
    override fun requestData(map: MutableMap<String, String?>): Observable<LogisticsResponse>? {
        return repository.getLogistics(map)
    }

}
