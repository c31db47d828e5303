/*
 * Contract between the first verification screen and its presenter: the view supplies name, ID
 * number, card side and photo path, and the presenter uploads photos and builds the checked
 * AuthInfo.
 */
package com.velmero.farmer.views.activities.auth.first

import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface FirstAuthContract {
    interface View : MvpView {
        /** 0 front, 1 back */
        fun getCardSide(): Int
        fun getRealName(): String?
        fun getIdCard(): String?
        fun getImagePath(): String?
        fun uploadImageSuccess()
        fun uploadFail()
    }

    interface Present : MvpPresenter<View> {
        /** The checked form, or null after showing what is missing. */
        fun getAuthInfo(): AuthInfo?
        fun uploadImage()
    }
}
