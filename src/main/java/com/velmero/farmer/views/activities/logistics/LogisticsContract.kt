/*
 * Ties the generic recycler contract to LogisticsInfo rows, so the screen and presenter share one
 * typed pair of interfaces.
 */
package com.velmero.farmer.views.activities.logistics

import com.velmero.farmer.data.model.LogisticsResponse
import com.velmero.farmer.views.base.BaseRecyclerContract

interface LogisticsContract {
    interface View : BaseRecyclerContract.View<LogisticsResponse.LogisticsInfo>
    interface Present : BaseRecyclerContract.Presenter<View>
}
