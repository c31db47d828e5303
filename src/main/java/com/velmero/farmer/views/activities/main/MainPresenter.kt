/*
 * Loads the home banners and the current user's info for MainContract.View, running each request
 * on the io scheduler and observing it on the main scheduler. Successful responses go to checkCode
 * from BasePresenter and errors go to showDefaultError. dealResult sorts a response by its type
 * into the matching view callback.
 */
package com.velmero.farmer.views.activities.main

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.Banner
import com.velmero.farmer.data.model.BannerResponse
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class MainPresenter(repository: AppRepository,
                    main: Scheduler, io: Scheduler) :
        BasePresenter<MainContract.View>(repository, main, io), MainContract.Present {

    /**
     * 获取首页轮播图
     */
    override fun getBanner() {
        view?.showLoadingDialog()
        // Observing on mainScheduler keeps the later view calls on the UI thread.
        addDisposable(repository.getBanner("1").observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                }))
    }

    override fun getUserInfo() {
        view?.showLoadingDialog()
        // The token is read from the view when the call is made; with no view attached, null is
        // passed.
        this.addDisposable(repository.getUserInfo(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ baseResponse -> this.checkCode(baseResponse) },
                        { this.showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is UserResponse) {
            // The data is passed on even when null; showUserInfo ignores null.
            view?.showUserInfo(response.data)
        } else if (response is BannerResponse) {
            // A null banner list is skipped, so the carousel keeps whatever it already shows.
            val result = response.data as MutableList<Banner>?
            if (result != null) {
                view?.showBanners(result)
            }
        }
    }
}
