package com.velmero.farmer.views.activities.main

import com.velmero.farmer.data.model.Banner
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

/**
 * Pairs the home view and presenter: getBanner and getUserInfo requests finish in the view's
 * showBanners and showUserInfo callbacks.
 */
interface MainContract {

    interface View: MvpView {

        fun showBanners(banners: MutableList<Banner>)

        fun showUserInfo(userInfo: UserResponse.UserInfo?)

    }

    interface Present : MvpPresenter<View> {
        fun getBanner()

        fun getUserInfo()
    }
}
