/*
 * Loads and saves the user's profile and uploads a new avatar. The avatar path is a chain:
 * uploadImage fetches an upload token, and dealResult hands the token (the String data) to upload.
 * upload sends the image under the view's key and then saves that key as "avatar". Every request's
 * answer lands in the one dealResult, and savingAvatar tells an avatar save apart from a profile
 * save.
 */
package com.velmero.mall.views.activities.person.info

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.activities.person.info.PersonInfoContract
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class PersonInfoPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<PersonInfoContract.View>(repository, main, io), PersonInfoContract.Present {
    // True while the uploaded avatar is being saved, so its answer is told apart from savePersonInfo's.
    private var savingAvatar = false

    override fun loadUserInfo() {
        view?.showLoading()
        addDisposable(repository.getUserInfo(view?.getToken()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun savePersonInfo() {
        savingAvatar = false
        save(mapOf("nikeName" to view?.getNickName(), "birthday" to view?.getBirthDay()))
    }

    override fun uploadImage() {
        // A null or empty image path stops here with an error, before any loading indicator shows.
        if (view?.getImagePath().isNullOrEmpty()) {
            view?.showError(Constants.Err.UPLOAD_HEAD_PATH_NULL)
            return
        }
        view?.showLoading()
        // Here checkCode gets false as its second argument, unlike in the other requests.
        addDisposable(repository.getQiNiuToken(view?.getToken(), Constants.QiNiuToken.QINIU_HEADER).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, false) }, { showDefaultError() }))
    }

    private fun upload(upToken: String) {
        val key = view?.getKey()
        addDisposable(repository.uploadQiNiu(upToken, key, view?.getImagePath()).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({
                    savingAvatar = true
                    save(mapOf("avatar" to key))
                }, { showDefaultError(Constants.Err.UPLOAD_HEAD_FAIL) }))
    }

    private fun save(map: Map<String, String?>) {
        view?.showLoading()
        addDisposable(repository.saveUserInfo(view?.getToken(), map).observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        // The branches are tried in order: a UserResponse is profile data, String data is taken as
        // the upload token, and any other answer is a save, reported by savingAvatar.
        when {
            response is UserResponse -> view?.showUserInfo(response.data)
            response.data is String -> upload(response.data)
            savingAvatar -> view?.uploadImageSuccess()
            else -> view?.changeSuccess()
        }
    }
}
