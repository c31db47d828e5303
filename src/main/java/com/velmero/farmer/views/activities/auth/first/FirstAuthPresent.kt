/*
 * Collects the first verification step. Each ID-card photo is uploaded to QiNiu under a fresh key,
 * and getAuthInfo builds an AuthInfo only once the name, an 18-character ID number and both photo
 * keys are present. uploadImage asks for an upload token; dealResult then uploads the view's image
 * and files the key as front or back. The two keys are the only state kept between calls.
 */
package com.velmero.farmer.views.activities.auth.first

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.UUID

class FirstAuthPresent(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<FirstAuthContract.View>(repository, main, io), FirstAuthContract.Present {

    /**
     * Set only after a successful upload; a retake replaces the key for that side.
     */
    private var mFrontKey: String? = null
    private var mBackKey: String? = null

    override fun getAuthInfo(): AuthInfo? {
        val name = view?.getRealName()
        val idCard = view?.getIdCard()
        when {
            name.isNullOrBlank() -> view?.showError(Constants.Err.REAL_NAME_INVALIDE)
            idCard.isNullOrBlank() -> view?.showError(Constants.Err.ID_CARD_EMPTY)
            // Example: a 17-character number passes the blank check and stops here; only the
            // length is checked, not the characters.
            idCard.length != 18 -> view?.showError(Constants.Err.ID_CARD_INVALIDE)
            mFrontKey == null -> view?.showError("请上传身份证正面照片")
            mBackKey == null -> view?.showError("请上传身份证反面照片")
            else -> return AuthInfo().apply {
                realName = name
                this.idCard = idCard
                idFrontKey = mFrontKey
                idBackKey = mBackKey
            }
        }
        return null
    }

    override fun uploadImage() {
        view?.showLoading()
        addDisposable(repository.getQiNiuToken(view?.getToken(), Constants.QiNiuToken.QINIU_ID)
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, false) }, { view?.uploadFail() }))
    }

    /** The upload token arrived: uploads the photo and files its key under the side being taken. */
    override fun dealResult(response: BaseResponse<*>) {
        // The side is read when the token arrives, not when the upload ends, so the key goes to
        // the side shown at that moment; any side other than 0, null included, is filed as the
        // back.
        val side = view?.getCardSide()
        val key = "id_" + UUID.randomUUID()
        addDisposable(repository.uploadQiNiu(response.data as String?, key, view?.getImagePath())
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe({
                    if (side == 0) mFrontKey = key else mBackKey = key
                    view?.uploadImageSuccess()
                }, { view?.uploadFail() }))
    }
}
