/*
 * Loads the user info and uploads an avatar or shop image: uploadImage2Qiniu checks the path, a
 * token is fetched for the bucket of the chosen type, the file is uploaded under the view's key,
 * and saveUserInfo stores that key in the matching field. Replies come back through dealResult,
 * which then reloads the user info.
 */
package com.velmero.farmer.views.activities.person

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class PersonPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<PersonContract.View>(repository, main, io), PersonContract.Present {
    // The QiNiu key of the image being uploaded, and the type (0 avatar, 1 shop image) it was picked for.
    private var key: String? = null
    private var type = 0

    override fun getUserInfo() {
        view?.showLoading()
        addDisposable(repository.getUserInfo(view?.getToken()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun getQiNiuHeadToken() {
        // The type is fixed here, at token time, so a later change on the screen does not change
        // the bucket or field used for this upload; any value but 0 counts as a shop image.
        type = view?.getType() ?: 0
        val bucket = if (type == 0) Constants.QiNiuToken.QINIU_HEADER else Constants.QiNiuToken.QINIU_YINGYE
        view?.showLoading()
        addDisposable(repository.getQiNiuToken(view?.getToken(), bucket).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, false) }, { showDefaultError() }))
    }

    override fun uploadImage2Qiniu() {
        if (view?.getImagePath().isNullOrEmpty()) {
            view?.showError(Constants.Err.UPLOAD_HEAD_PATH_NULL)
            return
        }
        getQiNiuHeadToken()
    }

    private fun upload(upToken: String) {
        key = view?.getKey()
        addDisposable(repository.uploadQiNiu(upToken, key, view?.getImagePath()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ refreshHeadImage() }, { showDefaultError(Constants.Err.UPLOAD_HEAD_FAIL) }))
    }

    override fun refreshHeadImage() {
        // Example: type 0 with key k sends avatar = k; type 1 sends shopImage = k.
        val map = mapOf((if (type == 0) "avatar" else "shopImage") to key)
        addDisposable(repository.saveUserInfo(view?.getToken(), map).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        when {
            response is UserResponse -> view?.showUserInfo(response.data)
            // A reply with String data is taken as the upload token, so the save reply is
            // recognised only when its data is not a String.
            response.data is String -> upload(response.data)
            else -> {
                // Reached by the save reply; the user info is then reloaded to show the new image.
                view?.uploadImageSuccess()
                getUserInfo()
            }
        }
    }
}
