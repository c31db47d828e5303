/*
 * Defines the contract between the profile screen and its presenter: the presenter fetches user
 * info and uploads images, reading the image type, path and key back from the View.
 */
package com.velmero.farmer.views.activities.person

import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface PersonContract {


    interface View : MvpView {
        fun showUserInfo(userInfo: UserResponse.UserInfo?)
        /**
         * 选图的类型
         */
        fun getType(): Int

        fun getImagePath(): String?

        fun getKey(): String

        fun uploadImageSuccess()
    }

    interface Present : MvpPresenter<View> {
        //获取用户信息
        fun getUserInfo()

        //获取上传的token
        fun getQiNiuHeadToken()

        //上传图片到七牛
        fun uploadImage2Qiniu()

        fun refreshHeadImage()
    }
}
