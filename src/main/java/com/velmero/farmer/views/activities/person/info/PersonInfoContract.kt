/*
 * Contract for the personal-info editor: the view supplies nickname, birthday, image path and
 * upload key and is told of saved changes, loaded user info and finished uploads.
 */
package com.velmero.farmer.views.activities.person.info

import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface PersonInfoContract {
    interface View : MvpView {
        fun getNickName(): String?
        /** yyyy-MM-dd */
        fun getBirthDay(): String?
        fun changeSuccess()
        fun showUserInfo(info: UserResponse.UserInfo?)
        fun getImagePath(): String?
        fun getKey(): String
        fun uploadImageSuccess()
    }

    interface Present : MvpPresenter<View> {
        fun loadUserInfo()
        fun savePersonInfo()
        fun uploadImage()
    }
}
