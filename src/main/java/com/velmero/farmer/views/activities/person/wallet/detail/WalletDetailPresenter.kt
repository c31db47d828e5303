/*
 * Supplies the fetch step for the wallet detail list: it adds a fixed customer type to the request
 * parameters and asks the repository for the data.
 */
package com.velmero.farmer.views.activities.person.wallet.detail

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.WalletDetailResponse
import com.velmero.farmer.views.base.BaseRecyclerPresent
import io.reactivex.Observable
import io.reactivex.Scheduler

class WalletDetailPresenter(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler): BaseRecyclerPresent<WalletDetailResponse.ChangeDetail,
        WalletDetailResponse,WalletDetailContract.View>(repository,main,io),
        WalletDetailContract.Present{
    override fun requestData(map: MutableMap<String, String?>): Observable<WalletDetailResponse>? {
        // Writes into the caller's map, replacing any CustomerType already present.
        map["CustomerType"] = "2"
        // The token comes from the attached view; with no view attached, null is sent as the
        // token.
        return repository.getWalletDetail(view?.getToken(),map)
    }

}
