/*
 * Fetches the app version on the io scheduler and, on the main scheduler, passes the response
 * through checkCode to dealResult. dealResult shows the version only when its data is non-null,
 * and failures show the default error.
 */
package com.velmero.farmer.views.activities.splash

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.VersionResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class SplashPresent(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<SplashContract.View>(repository, main, io), SplashContract.Present {

    override fun checkVersion() {
        addDisposable(repository.getVersion().observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        (response as VersionResponse).data?.let { view?.showVersion(it) }
    }
}
