/*
 * Pairs a view that supplies an image key and path and hears the upload result with a presenter
 * that fetches a token and uploads the image.
 */
package com.velmero.farmer.views.activities.auth.second

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface SecondAuthContract {

    interface View : MvpView {

        fun uploadFail()

        fun uploadImageSuccess()

        fun getImageKey():String?

        fun getImagePath():String?

    }

    interface Present : MvpPresenter<View> {

        fun getQiNiuIdToken()

        fun uploadImage2QiNiu()

    }

}
