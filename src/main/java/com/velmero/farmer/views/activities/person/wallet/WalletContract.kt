/*
 * Callbacks the wallet presenter uses to push the pay-password state and user info to the screen,
 * plus the two requests the screen triggers.
 */
package com.velmero.farmer.views.activities.person.wallet

import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface WalletContract {

    interface View: MvpView{

        fun showPayPasswordType(isSetPwd:Boolean)
        fun showUserInfo(userInfo: UserResponse.UserInfo?)
    }

    interface Present:MvpPresenter<View>{
        //查询是否设置支付密码
        fun checkPayPassword()
        //获取用户信息
        fun getUserInfo()
    }
}
