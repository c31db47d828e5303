/*
 * Uploads the licence photo in two calls: getQiNiuIdToken fetches a token for the licence bucket,
 * and dealResult stores it and starts uploadImage2QiNiu with the view's key and path. Either step
 * failing reports uploadFail.
 */
package com.velmero.farmer.views.activities.auth.second

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class SecondAuthPresent(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<SecondAuthContract.View>(repository, main, io), SecondAuthContract.Present {

    /**
     * Kept from the last token reply; uploadImage2QiNiu uses whatever is stored here.
     */
    private var mUpToken: String? = null

    /** Asks for a licence-bucket upload token; the upload follows once it arrives. */
    override fun getQiNiuIdToken() {
        view?.showLoading()
        addDisposable(repository.getQiNiuToken(view?.getToken(), Constants.QiNiuToken.QINIU_YINGYE)
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, false) }, { view?.uploadFail() }))
    }

    override fun uploadImage2QiNiu() {
        addDisposable(repository.uploadQiNiu(mUpToken, view?.getImageKey(), view?.getImagePath())
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ view?.uploadImageSuccess() }, { view?.uploadFail() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        mUpToken = response.data as String?
        uploadImage2QiNiu()
    }
}
